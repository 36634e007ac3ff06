/*
 * Shows the car section in one of four forms, chosen from the car list: a loading row while the
 * list is null, an empty row for an empty list, one row per car when there are several cars, and,
 * for a single car, a fuel price row for each recognized engine followed by a car name row.
 * setData replaces the state and notifies the base adapter. getItemViewType, getItemCount and
 * onBindViewHolder all derive the layout from that same state, so they must stay in agreement.
 * Taps go to the three callbacks passed to the constructor.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeAppUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.SingleRowViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.StaticViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.TwoRowsViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.CarCostModel;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.FuelPriceSignal;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Action3;

/**
 * Car section with cars information.
 */

public class CarSectionAdapter extends SectionAdapter {

    /**
     * getItemViewTypes lists all four values so the base adapter knows them, and
     * onCreateViewHolder maps each one to its holder.
     */
    private static final int TYPE_EMPTY = -1;
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_SINGLE_CAR = 1;
    private static final int TYPE_MULTIPLE_CAR = 2;

    @NonNull
    private final Action1<CarEntity> mOpenDetail;
    @NonNull
    private final Action1<CarEntity> mChangeName;
    /**
     * Called with the single car, the current fuel prices (which may be null) and true for the
     * primary engine or false for the secondary.
     */
    @NonNull
    private final Action3<CarEntity, FuelPriceEntity, Boolean> mEditFuelPrice;
    @NonNull
    private final Context mContext;

    /**
     * Null means not yet loaded and shows the loading row; an empty list shows the empty row.
     */
    @Nullable
    private List<CarEntity> mCarEntities;
    @Nullable
    private FuelPriceEntity mFuelPriceEntity;

    public CarSectionAdapter(@NonNull Context context,
                             @NonNull Action1<CarEntity> openDetail,
                             @NonNull Action1<CarEntity> changeName,
                             @NonNull Action3<CarEntity, FuelPriceEntity, Boolean> editFuelPrice) {
        mContext = context;
        mOpenDetail = openDetail;
        mChangeName = changeName;
        mEditFuelPrice = editFuelPrice;
        mCarEntities = null;
        mFuelPriceEntity = null;
    }

    @Override
    public String getSectionTitle() {
        // With exactly one car, the heading is that car's own name instead of the generic cars
        // title.
        if (mCarEntities != null && mCarEntities.size() == 1) {
            return mCarEntities.get(0).getUserReadableCarName();
        }
        return mContext.getString(R.string.setting_cars);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY:
                return new StaticViewHolder(parent, R.layout.settings_app_empty_cars_item);
            case TYPE_LOADING:
                return new StaticViewHolder(parent, R.layout.settings_app_loading_item);
            case TYPE_SINGLE_CAR:
                return new TwoRowsViewHolder(parent);
            case TYPE_MULTIPLE_CAR:
                return new SingleRowViewHolder(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // CAR LIST
        if (holder instanceof SingleRowViewHolder) {
            // In multi-car mode rows map one to one to list positions, since getItemCount returns
            // the list size when there are two or more cars.
            final CarEntity car = mCarEntities.get(position);
            ((SingleRowViewHolder) holder).bind(car.getUserReadableCarName(), (view) -> mOpenDetail.call(car));
        }
        // Single car
        else if (holder instanceof TwoRowsViewHolder) {
            // In single-car mode every row belongs to the only car, and the position alone decides
            // what kind of row it is.
            final CarEntity car = mCarEntities.get(0);
            // First position, primary engine
            if (position == 0 && isValidEngine(car.engineTypePrimary)) {
                // A missing fuel price entity or a null primary price shows 0. The lambda reads
                // mFuelPriceEntity when it is tapped, so it passes the prices from the latest
                // setData.
                bindFuelPrice(car.engineTypePrimary, mFuelPriceEntity != null && mFuelPriceEntity.userFuelPricePrimary != null ? mFuelPriceEntity.userFuelPricePrimary : 0,
                        (TwoRowsViewHolder) holder, (v) -> mEditFuelPrice.call(car, mFuelPriceEntity, true));
            }
            // First or second position, secondary engine
            else if (position == (isValidEngine(car.engineTypePrimary) ? 1 : 0) && isValidEngine(car.engineTypeSecondary)) {
                // This row sits at position 1 when the primary engine is valid and at 0 otherwise.
                // Example: primary null and secondary gas give row 0 for the secondary price and
                // row 1 for the name.
                bindFuelPrice(car.engineTypeSecondary, mFuelPriceEntity != null && mFuelPriceEntity.userFuelPriceSecondary != null ? mFuelPriceEntity.userFuelPriceSecondary : 0, (TwoRowsViewHolder) holder,
                        (v) -> mEditFuelPrice.call(car, mFuelPriceEntity, false));
            }
            // Last position, car name for change
            else {
                ((TwoRowsViewHolder) holder).bind(mContext.getString(R.string.settings_car_name_title),
                        car.getUserReadableCarName(), (v) -> mChangeName.call(car));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty both give one row, the placeholder that getItemViewType picks.
        if (mCarEntities == null || mCarEntities.isEmpty()) {
            return 1;
        }
        // Single car, can be added also fuel
        if (mCarEntities.size() == 1) {

            // Default car name
            int size = 1;

            // Example: primary petrol with a null secondary gives 1 + 1 = 2 rows; two valid
            // engines give 3; no valid engine leaves only the name row.
            final CarEntity carEntity = mCarEntities.get(0);

            if (isValidEngine(carEntity.engineTypePrimary)) {
                ++size;
            }
            if (isValidEngine(carEntity.engineTypeSecondary)) {
                ++size;
            }

            return size;
        }
        return mCarEntities.size();
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{
                TYPE_LOADING,
                TYPE_MULTIPLE_CAR,
                TYPE_EMPTY,
                TYPE_SINGLE_CAR
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Loading
        if (mCarEntities == null) {
            return TYPE_LOADING;
        }

        // Empty
        if (mCarEntities.isEmpty()) {
            return TYPE_EMPTY;
        }

        // Single car
        if (mCarEntities.size() == 1) {
            return TYPE_SINGLE_CAR;
        }

        // Multiple car
        return TYPE_MULTIPLE_CAR;
    }

    /**
     * Only the listed constants count; null or any other EngineType adds no fuel price row in
     * getItemCount and is skipped in onBindViewHolder.
     */
    private boolean isValidEngine(@Nullable EngineType engineType) {
        if (engineType != null) {
            switch (engineType) {
                case petrol:
                case gas:
                case electric:
                case petrol_diesel:
                case petrol_gasoline:
                case gas_CNG:
                case gas_LPG:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Replaces both the car list and the fuel prices and refreshes the whole section; null data
     * puts the section back on its loading row.
     */
    public void setData(@Nullable List<CarEntity> data, @Nullable FuelPriceEntity fuelPriceEntity) {
        mCarEntities = data;
        mFuelPriceEntity = fuelPriceEntity;

        notifyDatasetChanged();
    }

    /**
     * Bind fuel price for engine.
     *
     * @param engineType  {@link EngineType} of engine, which price should be displayed.
     * @param fuelPrice   current price for engine.
     * @param holder      {@link TwoRowsViewHolder} which should be bind.
     * @param clickAction action for click the to {@link TwoRowsViewHolder}
     */
    private void bindFuelPrice(@NonNull EngineType engineType, double fuelPrice, @NonNull TwoRowsViewHolder holder,
                               @NonNull View.OnClickListener clickAction) {
        // Both callers reach this only with an engine that already passed isValidEngine.
        if (isValidEngine(engineType)) {
            final String tankName = CarCostModel.getTankName(engineType, mContext);

            // The title includes the tank name when CarCostModel returns one, and otherwise uses
            // the variant without it.
            final String title = tankName != null ? mContext.getString(R.string.settings_costs_item_title, tankName) : mContext.getString(R.string.settings_costs_item_title_without_tank_name);

            final Currency currency = Application.getInstance().getCurrency();
            final double coeficient = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();
            // Convert fuel price according to user units
            final AppUnitEnum units = Application.getInstance().getUnits();
            final TankVolumeUnit tankVolumeUnit = FuelPriceSignal.getTankVolumeUnit(engineType);
            // The stored price is in the engine's tank volume unit; it is converted to the user's
            // units, and the same unit pair supplies the unit text after the slash, using the
            // third element of the array that format returns.
            final double convertedPrice = TankVolumeAppUnit.convertFuelPriceToUserReadable(fuelPrice, tankVolumeUnit, units);
            // Format fuel price value to current userr currency + get text symbol for fuel
            holder.bind(title, currency.format(mContext, convertedPrice, coeficient)[2] + "/" +
                    TankVolumeAppUnit.getTankVolumeAppUnit(tankVolumeUnit, units), clickAction);
        }
    }
}
