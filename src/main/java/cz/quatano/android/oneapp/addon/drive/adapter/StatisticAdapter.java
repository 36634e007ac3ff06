/*
 * Shows statistic models in a RecyclerView as header or row items, chosen from each model's view
 * type. Each holder is bound with the model cast to the class its holder binds, so a model's view
 * type must agree with its class.
 */
package cz.quatano.android.oneapp.addon.drive.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.holder.StatisticHeaderHolder;
import cz.quatano.android.oneapp.addon.drive.holder.StatisticRowHolder;
import cz.quatano.android.oneapp.addon.drive.model.BaseStatisticModel;
import cz.quatano.android.oneapp.addon.drive.model.StatisticHeaderModel;
import cz.quatano.android.oneapp.addon.drive.model.StatisticRowModel;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

public class StatisticAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * Held by reference, not copied; a null list counts as empty in getItemCount.
     */
    List<BaseStatisticModel> statistics;
    LayoutInflater inflater;

    public StatisticAdapter(@NonNull Context ctx, @NonNull List<BaseStatisticModel> statistics) {
        inflater = LayoutInflater.from(ctx);
        this.statistics = statistics;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 creates a header; 0 and any unknown type produce a row.
        switch (i) {
            case 1:
                return new StatisticHeaderHolder(
                        inflater.inflate(R.layout.drive_item_statistic_header, viewGroup, false)
                );
            case 0:
            default:
                return new StatisticRowHolder(
                        inflater.inflate(R.layout.drive_item_statistic_row, viewGroup, false)
                );
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, int i) {
        // The model is cast to the type its holder binds, so a header holder needs a
        // StatisticHeaderModel at that position; rows get no divider handling here.
        if (baseHolder instanceof StatisticHeaderHolder)
            ((StatisticHeaderHolder) baseHolder).bind((StatisticHeaderModel) statistics.get(i));
        if (baseHolder instanceof StatisticRowHolder)
            ((StatisticRowHolder) baseHolder).bind((StatisticRowModel) statistics.get(i));
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the model; any value other than 1 creates a row holder.
        return statistics.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return statistics == null ? 0 : statistics.size();
    }
}
