/*
 * Shows figures for the ride that has no end time yet, beside a vertical pager of widgets whose
 * selected page is remembered in shared preferences. The ride loader started in onCreateView feeds
 * onRideEntry, which formats cost, distance, efficiency and drive time. When the ride's VIN
 * differs from the cached car, onRideEntry restarts a second loader to fetch that car; consumption
 * needs the car's engine type, so it appears only once mCar is set. Page changes are saved from a
 * listener added after the saved page is restored, and the up and down buttons hide at the pager's
 * ends.
 */
package cz.quatano.android.oneapp.addon.drive.screen.car.tab.economic;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.screen.car.tab.economic.widgets.adapter.EconomicWidgetStateAdapter;
import cz.quatano.android.oneapp.addon.drive.ui.ThreeSegmentTextView;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.scroll.pager.VerticalViewPager;

public class CarTabEconomic extends CarModeTabContent implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key through which onRideEntry hands the ride's VIN to the car loader.
     */
    private static final String ARG_VIN = "vin";
    /**
     * These ids decide, in onCreateLoader and onLoadFinished, which query runs and how its cursor
     * is handled.
     */
    private static final int RIDE_ENTRY_LOADER_ID = 2;
    private static final int CAR_ENTRY_LOADER_ID = 1;

    /**
     * Page index last saved to preferences; onPageSelected compares against it so an unchanged
     * page is not saved again.
     */
    private int currentWidget;

    private ImageButton navUp;
    private ImageButton navDown;
    private VerticalViewPager viewPager;

    private TextView mTotalCostValue;
    private ThreeSegmentTextView mDistanceValue;
    private ThreeSegmentTextView mAvgEfficiencyValue, currentDriveTime;
    private ThreeSegmentTextView mAvgConsValue;

    private CarEntity mCar;
    private EconomicWidgetStateAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so this reloads the same preference key that the page
        // listener writes.
        currentWidget = Application.getInstance().getAppSharedPreferences().getInt(Application.SP_KEY_CHECKED_SETTINGS_ITEM, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Only the ride loader starts here; the car loader is started from onRideEntry once a VIN
        // is known.
        getLoaderManager().initLoader(RIDE_ENTRY_LOADER_ID, null, this);
        return layoutInflater.inflate(R.layout.drive_car_tab_economic, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing mTotalCostValue is what lets onRideEntry detect that no view is attached.
        mTotalCostValue = null;

        mDistanceValue = null;
        mAvgEfficiencyValue = null;
        currentDriveTime = null;
        mAvgConsValue = null;
    }

    /**
     * Placeholder for each figure; mAvgConsValue keeps its placeholder until a car has been
     * loaded.
     */
    private void resetFields() {
        mTotalCostValue.setText("-");

        mDistanceValue.setValueText("-");
        mDistanceValue.setUnitText("");

        mAvgEfficiencyValue.setValueText("-");
        mAvgEfficiencyValue.setUnitText("");

        mAvgConsValue.setValueText("-");
        mAvgConsValue.setUnitText("");

        currentDriveTime.setValueText("-");
        currentDriveTime.setUnitText("");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == CAR_ENTRY_LOADER_ID) {
            // Selects the car with the VIN in args; this branch relies on the bundle built in
            // onRideEntry.
            return new CursorLoader(getContext(), CarEntity.CONTENT_URI, null, "vin = ?", new String[]{args.getString(ARG_VIN)}, null);
        } else {
            // Any other id queries ride rows whose end_time is null, that is, a ride still in
            // progress.
            return new CursorLoader(getContext(), RideEntry.CONTENT_URI, null, "end_time IS NULL", null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == CAR_ENTRY_LOADER_ID) {
            // An empty cursor leaves any previously cached car in place.
            if (cursor != null && cursor.moveToFirst()) {
                mCar = new CarEntity(cursor);
            }
        } else {
            // Loading a car does not redraw the figures; the cached car is used on the next ride
            // delivery.
            onRideEntry(cursor);
        }
    }

    private void onRideEntry(Cursor cursor) {
        // Results can arrive after onDestroyView has cleared the fields; they are then dropped.
        if (mTotalCostValue == null) {

            return;
        }

        // Without a running ride all figures fall back to placeholders; otherwise only the first
        // row is read.
        if (cursor == null || !cursor.moveToFirst()) {
            resetFields();
            return;
        }

        RideEntry rideEntry = new RideEntry(cursor);

        // The car is fetched again only when none is cached or its VIN differs from the ride's, so
        // repeated updates for the same car do not restart the loader.
        if (mCar == null || !TextUtils.equals(mCar.vin, rideEntry.mVin)) {
            Bundle args = new Bundle();
            args.putString(ARG_VIN, rideEntry.mVin);
            getLoaderManager().restartLoader(CAR_ENTRY_LOADER_ID, args, this);
        }

        AppUnitEnum appUnitEnum = Application.getInstance().getUnits();
        double currencyCoefficient = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();

        Spanned[] costPrimary = Application.getInstance().getCurrency().format(getContext(), rideEntry.mDriveCostPrimary, currencyCoefficient);
        // Only the third element of the formatted cost array is displayed.
        mTotalCostValue.setText(costPrimary[2]);

        // The stored distance is divided by 1000 and passed as kilometres with the app's unit
        // setting; for example, 12500 becomes 12.5 km.
        Spanned[] distance = DistanceUnit.format(getContext(), rideEntry.mTotalDistance / 1000., DistanceUnit.km, appUnitEnum);
        mDistanceValue.setValueText(distance[0]);
        mDistanceValue.setUnitText(distance[1]);

        // Efficiency is shown with no decimals and a fixed percent unit.
        mAvgEfficiencyValue.setValueText(DataFormatUtils.formatDoubleZeroDecimal(rideEntry.mAvrgEcoHMI));
        mAvgEfficiencyValue.setUnitText("%");

        currentDriveTime.setValueText(DataFormatUtils.formatTimePeriod(rideEntry.getDriveTime()));

        // Without a cached car the engine type is unknown, so consumption keeps its previous text.
        if (mCar != null) {
            // Scales the stored average by 100 000 before formatting for the primary engine type;
            // for example, 0.00007 becomes 7.0.
            double consumptionL100km = rideEntry.mAvrgConsumptionPrimary * 100 * 1000;
            Spanned[] consumptionPrimary = ConsumptionUnit.format(getContext(), consumptionL100km, ConsumptionUnit.getBaseUnit(mCar.engineTypePrimary), mCar.engineTypePrimary, appUnitEnum);
            mAvgConsValue.setValueText(consumptionPrimary[0]);
            mAvgConsValue.setUnitText(consumptionPrimary[1]);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (VerticalViewPager) view.findViewById(R.id.widgetViewPager);

        mTotalCostValue = ((TextView) view.findViewById(R.id.total_cost_value));

        mDistanceValue = ((ThreeSegmentTextView) view.findViewById(R.id.distance_value));
        mAvgEfficiencyValue = ((ThreeSegmentTextView) view.findViewById(R.id.avg_efficiency_value));
        currentDriveTime = ((ThreeSegmentTextView) view.findViewById(R.id.currentDriveTime));
        mAvgConsValue = ((ThreeSegmentTextView) view.findViewById(R.id.avg_cons_value));
        navUp = (ImageButton) view.findViewById(R.id.navUp);
        // Each button steps one page back or forward, then refreshes both buttons' visibility.
        navUp.setOnClickListener((View v) -> {
            if (viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                updateNavigationButtons();
            }
        });
        navDown = (ImageButton) view.findViewById(R.id.navDown);
        navDown.setOnClickListener((View v) -> {
            if (viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                updateNavigationButtons();
            }
        });

        adapter = new EconomicWidgetStateAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        // The saved page is restored before the change listener below is added, so restoring it
        // neither saves it again nor awards the achievement.
        viewPager.setCurrentItem(Application.getInstance().getAppSharedPreferences().getInt(Application.SP_KEY_CHECKED_SETTINGS_ITEM, 0));
        updateNavigationButtons();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a real page change is persisted, with commit writing synchronously, and
                // only then is the achievement marked.
                if (currentWidget != position) {
                    currentWidget = position;
                    Application.getInstance().getAppSharedPreferences().edit().putInt(Application.SP_KEY_CHECKED_SETTINGS_ITEM, position).commit();
                    GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_08);
                }
                updateNavigationButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Placeholders stay until the ride loader delivers.
        resetFields();
    }

    private void updateNavigationButtons() {
        // Up hides on the first page and down on the last; with three pages, page 0 hides up and
        // page 2 hides down.
        navUp.setVisibility(viewPager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);
        if(adapter != null){
            navDown.setVisibility(viewPager.getCurrentItem() == adapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_drive_economic";
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onNewArgs(@NonNull Bundle bundle) {
    }
}
