/*
 * Single-row section holding one delete button for the car given through setCarEntity; with no car
 * set it has zero rows. A tap passes the stored car to the callback given to the constructor.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.ButtonViewHolder;

import rx.functions.Action1;

/**
 * This section includes only delete car button.
 */

public class DeleteCarSection extends SectionAdapter {


    @NonNull
    private final Action1<CarEntity> mDeleteCar;

    /**
     * Read when the button is tapped, not when it is bound, so the callback gets the car from the
     * latest setCarEntity.
     */
    @Nullable
    private CarEntity mCarEntity;


    public DeleteCarSection(@NonNull Action1<CarEntity> deleteCar) {
        mDeleteCar = deleteCar;
    }

    @Override
    public String getSectionTitle() {
        // Supplies null rather than a title string for this section.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ButtonViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delete car button
        if (holder instanceof ButtonViewHolder) {
            ((ButtonViewHolder) holder).bind(holder.itemView.getContext().getString(R.string.setting_delete_car), (v) -> {
                mDeleteCar.call(mCarEntity);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null hides the button entirely; any car gives exactly one row.
        return mCarEntity != null ? 1 : 0;
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Set car to be removed if requested.
     *
     * @param carEntity {@link CarEntity} to be removed if requested.
     */
    public void setCarEntity(CarEntity carEntity) {
        mCarEntity = carEntity;
        // Refreshes so the row appears or disappears as getItemCount moves between 0 and 1.
        notifyDatasetChanged();
    }
}
