/*
 * RecyclerView adapter that shows a list of settings models. It picks a holder by the model's
 * type, creating a RadioGroupHolder for check-item models, and hands each valid model to its
 * holder's bindView. Models arrive either one at a time through addItem, which signals a single
 * insertion, or as a whole list through setModels, which replaces the list and redraws every row.
 */
package cz.quatano.android.oneapp.addon.settings.auto.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.settings.auto.adapter.holder.RadioGroupHolder;
import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.ui.adapter.holder.BaseSettingsModelHolder;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<BaseSettingsModelHolder> {
    /**
     * Starts empty, so getItemCount is zero until models are added or set.
     */
    private List<ASettingsModel> items = new ArrayList<>();
    private Context context;

    private static final int VIEW_TYPE_RADIO_TWO_OPTIONS = 0;

    public SettingsAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public BaseSettingsModelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_RADIO_TWO_OPTIONS:
                View view = RadioGroupHolder.inflateView(context);
                return new RadioGroupHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseSettingsModelHolder holder, int position) {
        ASettingsModel item = items.get(position);
        // Null or invalid models are skipped, so bindView is not called and the holder keeps
        // whatever it showed before.
        if (item == null || !item.isValid())
            return;

        holder.bindView(item);
    }

    @Override
    public int getItemViewType(int position) {
        ASettingsModel item = items.get(position);
        switch (item.getType()) {
            case CHECK_ITEM:
                return VIEW_TYPE_RADIO_TWO_OPTIONS;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(ASettingsModel item) {
        // The item is appended, so it is inserted at the index of the current size.
        int position = items.size();
        items.add(item);
        notifyItemInserted(position);
    }

    public void setModels(List<ASettingsModel> items) {
        // The given list is kept by reference rather than copied, so later changes to it reach the
        // adapter without any notify call.
        this.items = items;
        this.notifyDataSetChanged();
    }
}
