/*
 * Shows economy figures for the ride in progress on Android Auto. Cost, distance, average
 * efficiency and average consumption come from the open ride row, and current consumption comes
 * live from the MIB data client. The ride loader's row names a VIN, which starts the car loader.
 * When a car row arrives, mCar is set and the ride loader restarts, so consumption, which needs
 * the car's engine type, can be filled. The efficiency widget type comes from a shared preference
 * in onResume. The widget and the data listener are switched on in onStart and off in onStop.
 */
package cz.quatano.android.oneapp.addon.drive.screen.auto;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.ui.ThreeSegmentAutoTextView;
import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyAlternativeWidget;
import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyWidget;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

/**
 * Economic android auto screen showing efficiency widgets and basic data
 */
public class EconomicAutoScreen extends AutoAddonScreen implements AddonWidgetHost,
        LoaderManager.LoaderCallbacks<Cursor>, DataListener {

    /**
     * Car entry loader Id
     */
    private static final int CAR_ENTRY_LOADER_ID = 1;
    /**
     * Ride entry loader Id
     */
    private static final int RIDE_ENTRY_LOADER_ID = 2;

    /**
     * Vin key
     */
    private static final String ARG_VIN = "vin";

    /**
     * Container of custom widget
     */
    FrameLayout mWidgetContainer;

    /**
     * Current car DB entity
     */
    CarEntity mCar;

    /**
     * Container of total cost value
     */
    TextView mTotalCostValue;
    /**
     * Container of distance value
     */
    ThreeSegmentAutoTextView mDistanceValue;
    /**
     * Container of average efficiency value
     */
    ThreeSegmentAutoTextView mAvgEfficiencyValue;
    /**
     * Container of current consumption value
     */
    ThreeSegmentAutoTextView mCurrentConsValue;
    /**
     * Container of average consumption value
     */
    ThreeSegmentAutoTextView mAvgConsValue;

    /**
     * Big widget
     */
    @Nullable
    private BigWidget mWidget;

    @Override
    public int getScreenTitle() {
        return R.string.drive_auto_economic_menu_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference is read on every resume, so a changed setting replaces the widget. The
        // default 0 selects EfficiencyAlternativeWidget.
        if (getContext() != null) {
            SharedPreferences sharedPref = Application.getInstance().getAppSharedPreferences();
            int selectedItem = sharedPref.getInt(Application.SP_KEY_CHECKED_SETTINGS_ITEM, 0);
            changeEfficiencyWidget(selectedItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only the ride loader starts here. The car loader starts later from onRideEntry, once a
        // ride names a VIN.
        getLoaderManager().initLoader(RIDE_ENTRY_LOADER_ID, null, this);
        return inflater.inflate(R.layout.drive_auto_logging_economic, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the MIB listener even when no widget has been created yet.
        changeWidgetVisibility(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        changeWidgetVisibility(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mWidget is cleared with the views so the next onResume builds a fresh widget into the
        // new container. mCar is kept.
        mWidget = null;
        mWidgetContainer = null;
        mTotalCostValue = null;
        mDistanceValue = null;
        mAvgEfficiencyValue = null;
        mCurrentConsValue = null;
        mAvgConsValue = null;
    }

    /**
     * Update fields to show no data.
     */
    private void resetFields() {
        // Current consumption is refilled only by onDataUpdate. The efficiency unit text is left
        // as it was.
        mTotalCostValue.setText("-");
        mDistanceValue.setValueText("-");
        mDistanceValue.setUnitText("");
        mAvgEfficiencyValue.setValueText("-");
        mAvgConsValue.setValueText("-");
        mAvgConsValue.setUnitText("");
        mCurrentConsValue.setValueText("-");
        mCurrentConsValue.setUnitText("");
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {
        // Nothing
    }

    @Override
    public void releaseWidget(AddonWidget widget) {
        // Only the owned widget is released. Other widgets are ignored.
        if (mWidget != null && mWidget == widget) {
            mWidget = null;
            mWidgetContainer.removeAllViews();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The car query needs args holding ARG_VIN, which only the restart in onRideEntry
        // supplies. Any other id gets the open-ride query.
        if (id == CAR_ENTRY_LOADER_ID) {
            return new CursorLoader(getContext(), CarEntity.CONTENT_URI, null, "vin = ?",
                    new String[]{args.getString(ARG_VIN)}, null);
        } else {
            return new CursorLoader(getContext(), RideEntry.CONTENT_URI, null, "end_time IS NULL",
                    null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader id tells the two results apart, and any id other than the car loader's is
        // treated as a ride result.
        if (loader.getId() == CAR_ENTRY_LOADER_ID) {
            // When no car row matches the VIN, mCar is unchanged and the ride is not reloaded.
            // This ends the reload round trip.
            if (data != null && data.moveToFirst()) {
                mCar = new CarEntity(data);
                // Re-running the ride query calls onRideEntry again, now with mCar set. The VINs
                // then match, so the car is not requested again.
                getLoaderManager().restartLoader(RIDE_ENTRY_LOADER_ID, null, this);
            }
        } else {
            onRideEntry(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Nothing
    }

    /**
     * Fill fields from the current ride entry cursor.
     *
     * @param c Cursor
     */
    private void onRideEntry(Cursor c) {
        // mTotalCostValue marks whether views are bound. A cursor delivered before onViewCreated
        // or after onDestroyView is ignored.
        if (mTotalCostValue == null) {
            // View not created yet
            return;
        }

        if (c != null && c.moveToFirst()) {
            RideEntry rideEntry = new RideEntry(c);

            // Reload the car when none is known or the ride belongs to another VIN.
            // TextUtils.equals treats two nulls as equal. A finished car load reloads the ride to
            // refill the fields.
            if (mCar == null || !TextUtils.equals(mCar.vin, rideEntry.mVin)) {
                Bundle args = new Bundle();
                args.putString(ARG_VIN, rideEntry.mVin);
                // restartLoader discards the previous car query and runs a new one with this VIN.
                getLoaderManager().restartLoader(CAR_ENTRY_LOADER_ID, args, this);
            }

            AppUnitEnum units = Application.getInstance().getUnits();
            // The currency formatter applies this coefficient to the stored cost. Only the third
            // element of its result is shown.
            double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings()
                    .getCurrencyCoefficient();
            Spanned[] price = Application.getInstance().getCurrency()
                    .format(getContext(), rideEntry.mDriveCostPrimary, currencyCoefficient);
            mTotalCostValue.setText(price[2]);

            // The stored distance is divided by 1000 and treated as km. For example, 12500 becomes
            // 12.5 km before conversion to the user's units.
            Spanned[] distance = DistanceUnit.format(getContext(), rideEntry.mTotalDistance / 1000.0,
                    DistanceUnit.km, units);
            mDistanceValue.setValueText(distance[0]);
            mDistanceValue.setUnitText(distance[1]);
            // Efficiency is shown with no decimals and a "%" unit.
            mAvgEfficiencyValue.setValueText(DataFormatUtils.formatDoubleZeroDecimal(rideEntry.mAvrgEcoHMI));
            mAvgEfficiencyValue.setUnitText("%");
            // Without a car, average consumption keeps its earlier text, initially "-", until the
            // car load reloads the ride.
            if (mCar != null) {
                // The stored average is multiplied by 100000 and given in the base unit for the
                // car's primary engine type. For example, 0.00006 becomes 6.0.
                Spanned[] consumption = ConsumptionUnit.format(getContext(),
                        rideEntry.mAvrgConsumptionPrimary * 100.0 * 1000.0,
                        ConsumptionUnit.getBaseUnit(mCar.engineTypePrimary),
                        mCar.engineTypePrimary, units);
                mAvgConsValue.setValueText(consumption[0]);
                mAvgConsValue.setUnitText(consumption[1]);
            }
        } else {
            resetFields();
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject data) {
        // Only CurrentConsumptionPrimary readings are used. Other data objects, and any reading
        // that arrives before mCar is loaded, are dropped.
        if (data instanceof CurrentConsumptionPrimary) {
            CurrentConsumptionPrimary consumption = (CurrentConsumptionPrimary) data;
            if (mCar != null) {
                // Formatting runs on the calling thread. Only the view update is posted to the
                // main thread through ThreadUtils.
                final Spanned[] consValue = ConsumptionUnit.format(getContext(), consumption.getValue(),
                        consumption.getUnit(), mCar.engineTypePrimary, Application.getInstance().getUnits());
                ThreadUtils.runOnMainThread(() -> {
                    mCurrentConsValue.setValueText(consValue[0]);
                    mCurrentConsValue.setUnitText(consValue[1]);
                }, null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWidgetContainer = view.findViewById(R.id.widget_container);
        mTotalCostValue = view.findViewById(R.id.total_cost_value);
        mDistanceValue = view.findViewById(R.id.distance_value);
        mAvgEfficiencyValue = view.findViewById(R.id.avg_efficiency_value);
        mCurrentConsValue = view.findViewById(R.id.current_cons_value);
        mAvgConsValue = view.findViewById(R.id.avg_cons_value);

        // Placeholders show until the ride loader delivers a row.
        resetFields();
    }

    /**
     * Changing inner widget in fragment.
     *
     * @param option key of option item to set new widget
     */
    private void changeEfficiencyWidget(int option) {
        // Option 0 selects EfficiencyAlternativeWidget and option 1 selects EfficiencyWidget.
        // Other values keep the current widget. A widget is built only when none exists or it is
        // of the other class, so repeated resumes keep the same instance.
        switch (option) {
            case 0:
                if (mWidget == null || !(mWidget instanceof EfficiencyAlternativeWidget)) {
                    EfficiencyAlternativeWidget widget
                            = new EfficiencyAlternativeWidget(getContext(), this, Color.WHITE, false);
                    setupNewWidget(widget);
                }
                break;
            case 1:
                if (mWidget == null || !(mWidget instanceof EfficiencyWidget)) {
                    EfficiencyWidget widget = new EfficiencyWidget(getContext(), this, Color.WHITE, false);
                    setupNewWidget(widget);
                }
                break;
            default:
                // nothing
                break;
        }
    }

    /**
     * Prepare widget container and set new efficiency widget as the BigWidget in fragment.
     *
     * @param widget widget to be shown as a big widget
     */
    private void setupNewWidget(BigWidget widget) {
        // The container must already be bound, so this only works after onViewCreated.
        mWidget = widget;
        //Add new widget to it's container
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        llp.gravity = Gravity.CENTER;
        // Removing old views first leaves only the new widget in the container.
        mWidgetContainer.removeAllViews();
        mWidgetContainer.addView(mWidget, llp);
        mWidget.invalidate();
        // The new widget is marked visible and the listener is registered at once, without waiting
        // for onStart.
        changeWidgetVisibility(true);
    }

    /**
     * Update visibility of inner widget and respectively register MIB data listeners based on the input.
     *
     * @param visible set true if fragment is visible, otherwise data listeners are unregistered and consumption
     *                widget is hidden
     */
    private void changeWidgetVisibility(boolean visible) {
        // Switch visibility of used widget
        if (mWidget != null) {
            // Skipped when no widget exists. The listener is still switched either way.
            mWidget.onVisibilityChanged(visible);
        }

        // While visible, this screen receives CurrentConsumptionPrimary updates. Otherwise it is
        // released from the client and receives no updates while stopped.
        if (visible) {
            Application.getInstance().getMibDataClient()
                    .addDataListener(this,
                            CurrentConsumptionPrimary.class);
        } else {
            Application.getInstance().getMibDataClient().releaseDataListener(this);
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_drive_economic";
    }
}
