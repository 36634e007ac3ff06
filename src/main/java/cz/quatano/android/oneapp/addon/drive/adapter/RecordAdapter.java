/*
 * Shows a list of record models in a RecyclerView, choosing a view pager holder or a plain row
 * holder from each model's view type. Each holder is bound with the model cast to the class it
 * expects, and row holders hide their divider on the last item.
 */
package cz.quatano.android.oneapp.addon.drive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.holder.RecordRowHolder;
import cz.quatano.android.oneapp.addon.drive.holder.RecordViewPagerHolder;
import cz.quatano.android.oneapp.addon.drive.model.BaseRecordModel;
import cz.quatano.android.oneapp.addon.drive.model.RecordRowModel;
import cz.quatano.android.oneapp.addon.drive.model.RecordViewPagerModel;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * Held by reference, not copied; a null list counts as empty in getItemCount.
     */
    List<BaseRecordModel> records;
    LayoutInflater inflater;

    public RecordAdapter(@NonNull Context ctx, @NonNull List<BaseRecordModel> records) {
        inflater = LayoutInflater.from(ctx);
        this.records = records;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 1 inflates the view pager layout; 0 and any other value fall back to a row.
        switch (i) {
            case 1:
                return new RecordViewPagerHolder(
                        inflater.inflate(R.layout.drive_item_record_viewpager, viewGroup, false)
                );
            case 0:
            default:
                return new RecordRowHolder(
                        inflater.inflate(R.layout.drive_item_record_row, viewGroup, false)
                );
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, int i) {
        if (baseHolder instanceof RecordViewPagerHolder) {
            ((RecordViewPagerHolder) baseHolder).bind((RecordViewPagerModel) records.get(i));
        }
        if (baseHolder instanceof RecordRowHolder) {
            ((RecordRowHolder) baseHolder).bind((RecordRowModel) records.get(i));
            ((RecordRowHolder) baseHolder).setupVisibilityOfDivider(isDividerVisible(i));
        }
    }

    /**
     * Every row except the last shows a divider; with 4 items, positions 0 to 2 show it.
     */
    private boolean isDividerVisible(int i) {
        return i < getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        return records.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }
}
