/*
 * Builds the car status list from one CarEntity. Position 0 holds the car-info row when modelName
 * is set. The next row is the service/oil row when a service or an oil distance is present
 * together with its state. The remaining rows are info items, currently only a VIN row that copies
 * the VIN to the clipboard on click. The position helpers compute this layout from the entity each
 * time they are called, so it follows the current mCarEntity without any separate index state.
 */
package cz.quatano.android.oneapp.mycar.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.holder.status.CarInfoItem;
import cz.quatano.android.oneapp.mycar.holder.status.InfoItem;
import cz.quatano.android.oneapp.mycar.holder.status.ServiceOilItem;
import cz.quatano.android.oneapp.mycar.model.CarInfoItemModel;

import java.util.ArrayList;

import timber.log.Timber;

public class CarStatusAdapter extends RecyclerView.Adapter {

    private static final int TYPE_CAR_INFO = 0;
    private static final int TYPE_SERVICE_OIL = 1;
    private static final int TYPE_INFO = 2;

    /**
     * This list is final and is cleared, not replaced, in setCarEntity.
     */
    private final ArrayList<CarInfoItemModel> mInfoItems;
    private final Context mContext;
    private CarEntity mCarEntity;

    public CarStatusAdapter(Context context) {
        mContext = context;
        mInfoItems = new ArrayList<>();
    }

    /** {@inheritDoc} **/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_CAR_INFO:
                return new CarInfoItem(parent.getContext(), parent);
            case TYPE_SERVICE_OIL:
                return new ServiceOilItem(parent.getContext(), parent);
            case TYPE_INFO:
                return new InfoItem(parent.getContext(), parent);
        }
        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    /** {@inheritDoc} **/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CarInfoItem) {
            ((CarInfoItem) holder).bind(mCarEntity);
        } else if (holder instanceof ServiceOilItem) {
            ((ServiceOilItem) holder).bind(mCarEntity);
        } else if (holder instanceof InfoItem) {
            // Info rows start after the header rows. For example, with both headers present,
            // position 2 maps to mInfoItems.get(2 - 2) = mInfoItems.get(0).
            CarInfoItemModel itemModel = mInfoItems.get(position - getNonInfoCount());
            ((InfoItem) holder).bind(itemModel);
        } else {
            Timber.e("Unknown holder type %s", holder.getClass().getName());
        }
    }

    /** {@inheritDoc} **/
    @Override
    public int getItemViewType(int position) {
        // Rows at or past the header count are info rows, whatever the headers are.
        if (position >= getNonInfoCount()) {
            return TYPE_INFO;
        }
        if (getCarInfoPosition() != null && getCarInfoPosition() == position) {
            return TYPE_CAR_INFO;
        }
        // A header position that is not the car-info row can only be the service/oil row.
        return TYPE_SERVICE_OIL;
    }

    /** {@inheritDoc} **/
    @Override
    public int getItemCount() {
        return getNonInfoCount() + (mInfoItems == null ? 0 : mInfoItems.size());
    }

    @Nullable
    private Integer getCarInfoPosition() {
        // Returns null, not -1, when there is no car-info row, so callers must null-check before
        // comparing.
        return mCarEntity != null && mCarEntity.modelName != null ? 0 : null;
    }

    private Integer getServiceOilPosition() {
        // Either complete pair enables the row. It sits at 1 when the car-info row is present and
        // at 0 otherwise. Null means neither the service pair nor the oil pair is complete.
        return (mCarEntity != null && (
                mCarEntity.serviceCheckDistance != null
                        && mCarEntity.serviceCheckDistanceState != null
                        ||
                        mCarEntity.oilCheckDistance != null
                                && mCarEntity.oilCheckDistanceState != null
                ))
                        ? getCarInfoPosition() != null ? 1 : 0
                        : null;
    }

    /**
     * Counts the header rows present, from 0 to 2, and is used to offset the info rows in binding,
     * typing and counting.
     */
    private int getNonInfoCount() {
        int offset = 0;
        if (getCarInfoPosition() != null) {
            offset++;
        }
        if (getServiceOilPosition() != null) {
            offset++;
        }
        return offset;
    }

    /**
     * Set car data to be displayed in this view.
     *
     * @param carEntity Car entity to be shown.
     */
    public void setCarEntity(CarEntity carEntity) {
        // The entity must not be null, because its vin is read right after.
        this.mCarEntity = carEntity;

        mInfoItems.clear();
        if (mCarEntity.vin != null) {
            mInfoItems.add(new CarInfoItemModel(R.drawable.ic_vin, mContext.getString(R.string.mycar_vin),
                    mCarEntity.vin, v -> {
                // The listener reads mCarEntity when clicked, so it copies the VIN of whichever
                // entity is current at that time. It uses the text-only
                // android.text.ClipboardManager.
                ClipboardManager clipboard = (ClipboardManager)mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(mCarEntity.vin);
                    Toast.makeText(mContext,
                            R.string.mycar_vin_in_clipboard,
                            Toast.LENGTH_SHORT).show();
                }
            }));
        }
        // This triggers a full refresh, because a new entity can add or remove header rows and
        // change every position.
        notifyDataSetChanged();
    }
}
