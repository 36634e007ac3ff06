/*
 * Shows a car's driving records (farthest drive, lowest consumption, best efficiency, longest
 * drive time, top speed, power, rpm and lateral g) as a vertical list whose first row hosts a
 * pager of record cards. loadCarData restarts a loader keyed by the car's VIN. onLoadFinished
 * passes the resulting RecordEntry, or an empty one when the result is null, to fillAdapter.
 * fillAdapter rebuilds the two model lists in place, sorts the cards newest first and notifies
 * both adapters. onCreateView must run before onViewCreated, which finds recyclerView; loadCarData
 * also calls initRecycler, so it relies on that view already being set.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.adapter.RecordAdapter;
import cz.quatano.android.oneapp.addon.drive.adapter.RecordCardAdapter;
import cz.quatano.android.oneapp.addon.drive.db.RecordEntry;
import cz.quatano.android.oneapp.addon.drive.loader.RecordsLoader;
import cz.quatano.android.oneapp.addon.drive.model.BaseRecordModel;
import cz.quatano.android.oneapp.addon.drive.model.ErrorViewModel;
import cz.quatano.android.oneapp.addon.drive.model.RecordRowModel;
import cz.quatano.android.oneapp.addon.drive.model.RecordViewPagerModel;
import cz.quatano.android.oneapp.addon.drive.model.ViewPagerCardModel;
import cz.quatano.android.oneapp.addon.drive.screen.app.MainScreen;
import cz.quatano.android.oneapp.addon.drive.ui.LoadingView;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Records - main screen tab
 */
@SuppressWarnings("WeakerAccess")
public class RecordCarTab extends BaseCarTab {

    /**
     * Bundle key that carries the VIN from loadCarData to onCreateLoader.
     */
    private static final String VIN_CODE = "vin";

    /**
     * Card models for the pager. The same list instance is handed to every RecordCardAdapter built
     * by initRecycler, so fillAdapter clears and refills it in place instead of replacing it.
     */
    List<ViewPagerCardModel> mCardListModels = new ArrayList<>();
    /**
     * Row models for the main list, also shared by reference with RecordAdapter. After fillAdapter
     * the first element is the pager row, followed by one row per record that is present.
     */
    List<BaseRecordModel> mRecordListModels = new ArrayList<>();

    RecordAdapter adapter;
    RecordCardAdapter cardAdapter;
    /**
     * Last loaded entry. onLoadFinished never stores null here, because a null result is replaced
     * by a new RecordEntry.
     */
    RecordEntry mRecordEntry;
    RecyclerView recyclerView;

    @Override
    protected void loadCarData() {
        // Loading is skipped until the tab has a parent screen and a car, because the car's VIN is
        // the loader argument.
        if (getParentScreen() == null || mCarEntity == null) {
            return;
        }

        // Recreates both adapters over the existing model lists before the load, so the results
        // are shown through the adapter currently set on the recycler.
        initRecycler();
        Bundle bundle = new Bundle();
        bundle.putString(VIN_CODE, mCarEntity.vin);
        // restartLoader drops any earlier loader with this id, so a different car reloads with its
        // own VIN instead of reusing the previous result.
        getLoaderManager().restartLoader(R.id.drive_car_data_loader, bundle, mRecordDataLoader);
    }

    @Override
    protected ErrorViewModel getErrorViewModel() {
        // Icon, title and message for the error state that onLoadFinished selects when the loader
        // reports no ride.
        return new ErrorViewModel(ContextCompat.getDrawable(getContext(), R.drawable.record_no_records),
                getString(R.string.drive_record_error_records_title),
                getString(R.string.drive_record_error_records_message));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The record layout is inflated without attaching and then added explicitly into
        // mContainer, which onCreateView found.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.drive_app_screen_record, mContainer, false);
        mContainer.addView(layout);
        recyclerView = layout.findViewById(R.id.list_recycler);

        // Must run after recyclerView is assigned on the line above, since initRecycler sets its
        // layout manager and adapter.
        initRecycler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds the loading view and the container here; the record list itself is added
        // later by onViewCreated.
        View view = inflater.inflate(R.layout.drive_app_tab_records, container, false);
        loadingView = view.findViewById(R.id.loading_layout);
        mContainer = view.findViewById(R.id.container);
        return view;
    }

    private void initRecycler() {
        // New adapters are created on each call, but they wrap the same two lists. Only the row
        // adapter is set on the recycler; cardAdapter reaches the screen through the
        // RecordViewPagerModel that fillAdapter puts first.
        adapter = new RecordAdapter(getContext(), mRecordListModels);
        cardAdapter = new RecordCardAdapter(getContext(), mCardListModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }


    @Nullable
    @Override
    protected String getGtmValueTab() {
        // Fixed tab value passed to the base class for tracking.
        return "appmode_overview_records";
    }

    /**
     * Loader callbacks. They connect loadCarData's restartLoader call to fillAdapter and to the
     * loading status.
     */
    LoaderManager.LoaderCallbacks<RecordEntry> mRecordDataLoader = new LoaderManager.LoaderCallbacks<RecordEntry>() {
        @Override
        public Loader<RecordEntry> onCreateLoader(int id, Bundle args) {
            // The VIN comes from the bundle built in loadCarData under VIN_CODE.
            return new RecordsLoader(getContext(), args.getString(VIN_CODE));
        }

        @Override
        public void onLoadFinished(Loader<RecordEntry> loader, RecordEntry data) {
            // fillAdapter reads fields of the entry without a null check, so a null result is
            // swapped for an empty RecordEntry.
            if (data != null)
                mRecordEntry = data;
            else mRecordEntry = new RecordEntry();

            fillAdapter(mRecordEntry);

            // Status is only updated when the parent is a MainScreen. It is NORMAL only when the
            // loader is a RecordsLoader whose isRide is true; in every other case it is ERROR.
            if (getParentScreen() instanceof MainScreen) {
                setLoadingStatus(loader instanceof RecordsLoader && ((RecordsLoader) loader).isRide() ?
                        LoadingView.STATUS.NORMAL : LoadingView.STATUS.ERROR);
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordEntry> loader) {
        }
    };

    private void fillAdapter(RecordEntry recordEntry) {
        // Without a context, getString and the unit formatters cannot run. The method returns
        // before clearing, so both lists keep their previous contents.
        if (getContext() == null) {
            return;
        }

        // The unit system is read once here and used by every formatter call below.
        AppUnitEnum unitEnum = Application.getInstance().getUnits();
        mRecordListModels.clear();
        // The pager row always comes first, even when the entry has no records at all.
        mRecordListModels.add(new RecordViewPagerModel(cardAdapter));
        mCardListModels.clear();
        // max distance
        if (recordEntry.mMaxDistance != null) {
            // mTotalDistance is divided by 1000.0 and passed as km, so 152300 becomes 152.3 km
            // before conversion to the user's units. In the result, [0] is the value, [1] the unit
            // and [2] the combined text used in the card title.
            Spanned[] result = DistanceUnit.format(getContext(), recordEntry.mMaxDistance.mTotalDistance / 1000.0,
                    DistanceUnit.km, unitEnum);
            // A null end time gives a null date. The updated flag is negated before it is passed
            // to the row.
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_distance),
                    result[0],
                    result[1],
                    RecordEntry.getEndTime(recordEntry.mMaxDistance) != null ? new Date(RecordEntry.getEndTime((recordEntry.mMaxDistance))) : null,
                    !recordEntry.mMaxDistanceUpdated,
                    R.drawable.ic_distance,
                    recordEntry.mMaxDistance, mCarEntity));
            // The card keeps the raw end time, which the sort at the end of this method uses to
            // order the cards.
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_distance_record_card_title, result[2]),
            getString(R.string.drive_max_distance_record_card_message),
            R.drawable.drive_record_card_farthest,
            R.drawable.drive_record_distance_bg,
            RecordEntry.getEndTime(recordEntry.mMaxDistance)));
        }

        // best consumption primary
        if (recordEntry.mBestConsumptionPrimary != null) {
            // The stored average is scaled by 100 × 1000 before formatting in the primary engine's
            // base unit; for example, 0.00006 becomes 6.0. The same scaled value also feeds the
            // card title.
            final double averageConsumption = recordEntry.mBestConsumptionPrimary.getAverageConsumptionPrimary() * 100.0 * 1000.0;
            Spanned[] results = ConsumptionUnit.format(getContext(), averageConsumption, ConsumptionUnit.getBaseUnit(mCarEntity.engineTypePrimary), mCarEntity.engineTypePrimary, unitEnum);
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_lowest_consumption),
                    results[0],
                    results[1],
                    RecordEntry.getEndTime(recordEntry.mBestConsumptionPrimary) != null ? new Date(RecordEntry.getEndTime(recordEntry.mBestConsumptionPrimary)) : null,
                    !recordEntry.mBestConsumptionPrimaryUpdated,
                    R.drawable.ic_consumption,
                    recordEntry.mBestConsumptionPrimary, mCarEntity));
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_cons_record_card_title,
                    formatRecordConsumption(averageConsumption, mCarEntity.engineTypePrimary)),
                    getString(R.string.drive_max_cons_record_card_message),
                    R.drawable.drive_record_card_consumption,
                    R.drawable.drive_record_cons,
                    RecordEntry.getEndTime(recordEntry.mBestConsumptionPrimary)));
        }

        // best consumption secondary
        if (isSecondaryEngineType() && recordEntry.mBestConsumptionSecondary != null) {
            // Same × 100 × 1000 scaling as the primary value, but it uses the secondary average
            // and the secondary engine's base unit.
            final double averageConsumption = recordEntry.mBestConsumptionSecondary.getAverageConsumptionSecondary() * 100.0 * 1000.0;
            Spanned[] results = ConsumptionUnit.format(getContext(), averageConsumption, ConsumptionUnit.getBaseUnit(mCarEntity.engineTypeSecondary), mCarEntity.engineTypeSecondary, unitEnum);
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_lowest_consumption_cng),
                    results[0],
                    results[1],
                    RecordEntry.getEndTime(recordEntry.mBestConsumptionSecondary) != null ? new Date(RecordEntry.getEndTime(recordEntry.mBestConsumptionSecondary)) : null,
                    !recordEntry.mBestConsumptionSecondaryUpdated,
                    R.drawable.ic_consumption,
                    recordEntry.mBestConsumptionSecondary, mCarEntity));

            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_cons_record_card_title,
                    formatRecordConsumption(averageConsumption, mCarEntity.engineTypeSecondary)),
                    getString(R.string.drive_max_cons_record_card_message),
                    R.drawable.drive_record_card_consumption,
                    R.drawable.drive_record_cons,
                    RecordEntry.getEndTime(recordEntry.mBestConsumptionSecondary)));
        }

        // best driving eco
        if (recordEntry.mBestEco != null) {
            // Efficiency is shown as a percent with no separate unit, so the unit argument is
            // null.
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_best_efficiency),
                    new SpannedString(DataFormatUtils.formatPercents(recordEntry.mBestEco.mAvrgEcoHMI)),
                    null,
                    RecordEntry.getEndTime(recordEntry.mBestEco) != null ? new Date(RecordEntry.getEndTime(recordEntry.mBestEco)) : null,
                    !recordEntry.mBestEcoUpdated,
                    R.drawable.ic_efficiency,
                    recordEntry.mBestEco, mCarEntity));
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_efficiency_record_card_title,
                    new SpannedString(DataFormatUtils.formatPercents(recordEntry.mBestEco.mAvrgEcoHMI))),
                    getString(R.string.drive_max_efficiency_record_card_message),
                    R.drawable.drive_record_card_efficiency,
                    R.drawable.drive_record_eco,
                    RecordEntry.getEndTime(recordEntry.mBestEco)));
        }
        // max drive time
        if (recordEntry.mMaxDriveTime != null) {
            // Drive time is formatted as a time period, with no unit part.
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_drive_time),
                    new SpannedString(DataFormatUtils.formatTimePeriod(recordEntry.mMaxDriveTime.getDriveTime())),
                    null,
                    RecordEntry.getEndTime(recordEntry.mMaxDriveTime) != null ? new Date(RecordEntry.getEndTime(recordEntry.mMaxDriveTime)) : null,
                    !recordEntry.mMaxDriveTimeUpdated, R.drawable.ic_time,
                    recordEntry.mMaxDriveTime, mCarEntity));
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_drive_time_record_card_title,
                    new SpannedString(DataFormatUtils.formatTimePeriod(recordEntry.mMaxDriveTime.getDriveTime()))),
                    getString(R.string.drive_max_drive_time_record_card_message),
                    R.drawable.drive_record_card_longest,
                    R.drawable.drive_record_drivetime_bg,
                    RecordEntry.getEndTime(recordEntry.mMaxDriveTime)));

        }
        // max speed
        if (recordEntry.mMaxSpeed != null) {
            // mMaxVehicleSpeed is multiplied by 1000.0 and passed as m/s, so 0.05 becomes 50 m/s
            // before conversion. Unlike the rows above, the date comes from the speed's own
            // timestamp field, not from getEndTime.
            Spanned[] results = SpeedUnit.format(getContext(), recordEntry.mMaxSpeed.mMaxVehicleSpeed * 1000.0, SpeedUnit.mps, unitEnum);
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_speed),
                    results[0],
                    results[1],
                    recordEntry.mMaxSpeed.mMaxVehicleSpeedTime != null ? new Date(recordEntry.mMaxSpeed.mMaxVehicleSpeedTime) : null,
                    !recordEntry.mMaxSpeedUpdated, R.drawable.ic_max_speed,
                    recordEntry.mMaxSpeed, mCarEntity));
            // The card title goes through formatRecordSpeed, which swaps the unit label for a
            // record-specific one.
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_speed_record_card_title, formatRecordSpeed(recordEntry.mMaxSpeed.mMaxVehicleSpeed * 1000.0)),
                    getString(R.string.drive_max_speed_record_card_message),
                    R.drawable.drive_record_card_speed,
                    R.drawable.drive_record_speed_bg,
                    recordEntry.mMaxSpeed.mMaxVehicleSpeedTime));
        }
        // max output power
        if (recordEntry.mMaxOutputPower != null) {
            // Power is converted with convertToHp and shown with no decimals, next to a fixed hp
            // unit label.
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_horse_power),
                    new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(CurrentOutputPower.convertToHp(recordEntry.mMaxOutputPower.mMaxOutputPower))),
                    new SpannedString(getString(R.string.unit_output_power_hp)),
                    recordEntry.mMaxOutputPower.mMaxOutputPowerTime != null ? new Date(recordEntry.mMaxOutputPower.mMaxOutputPowerTime) : null,
                    !recordEntry.mMaxOutputPowerUpdated,
                    R.drawable.ic_horsepower,
                    recordEntry.mMaxOutputPower, mCarEntity));
            // The card title joins the same hp value and label with a single space.
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_power_record_card_title,
                    TextUtils.concat(new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(CurrentOutputPower.convertToHp(recordEntry.mMaxOutputPower.mMaxOutputPower))), " ",
                            new SpannedString(getString(R.string.unit_output_power_hp)))),
                    getString(R.string.drive_max_power_record_card_message),
                    R.drawable.drive_record_card_horsepower,
                    R.drawable.drive_record_power_bg,
                    recordEntry.mMaxOutputPower.mMaxOutputPowerTime));
        }

        // max rpm
        if (recordEntry.mMaxRpm != null) {
            // Engine speed is shown with no decimals and has no unit part.
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_rpm),
                    new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(recordEntry.mMaxRpm.mMaxEngineSpeed)),
                    null,
                    recordEntry.mMaxRpm.mMaxEngineSpeedTime != null ? new Date(recordEntry.mMaxRpm.mMaxEngineSpeedTime) : null,
                    !recordEntry.mMaxRpmUpdated,
                    R.drawable.ic_max_rpm,
                    recordEntry.mMaxRpm, mCarEntity));
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_rpm_record_card_title,
                    new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(recordEntry.mMaxRpm.mMaxEngineSpeed))),
                    getString(R.string.drive_max_rpm_record_card_message),
                    R.drawable.drive_record_card_rpm,
                    R.drawable.drive_record_rpm_bg,
                    recordEntry.mMaxRpm.mMaxEngineSpeedTime));
        }

        // max left g
        if (recordEntry.mMaxLeftG != null) {
            // Left acceleration is shown as an absolute value with one decimal, so a stored −1.2
            // appears as 1.2.
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_left_g),
                    new SpannedString(DataFormatUtils.formatDoubleOneDecimal(Math.abs(recordEntry.mMaxLeftG.mMaxLeftAcceleration))),
                    null,
                    recordEntry.mMaxLeftG.mMaxLeftAccelerationTime != null ? new Date(recordEntry.mMaxLeftG.mMaxLeftAccelerationTime) : null,
                    !recordEntry.mMaxLeftGUpdated,
                    R.drawable.ic_leftg,
                    recordEntry.mMaxLeftG, mCarEntity));
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_leftg_record_card_title,
                    new SpannedString(DataFormatUtils.formatDoubleOneDecimal(Math.abs(recordEntry.mMaxLeftG.mMaxLeftAcceleration)))),
                    getString(R.string.drive_max_leftg_record_card_message),
                    R.drawable.drive_record_card_left_g,
                    R.drawable.drive_record_leftg_bg,
                    recordEntry.mMaxLeftG.mMaxLeftAccelerationTime));
        }

        // max right g
        if (recordEntry.mMaxRightG != null) {
            mRecordListModels.add(new RecordRowModel(getString(R.string.drive_max_right_g),
                    new SpannedString(DataFormatUtils.formatDoubleOneDecimal(recordEntry.mMaxRightG.mMaxRightAcceleration)),
                    null,
                    recordEntry.mMaxRightG.mMaxRightAccelerationTime != null ? new Date(recordEntry.mMaxRightG.mMaxRightAccelerationTime) : null,
                    !recordEntry.mMaxRightGUpdated, R.drawable.ic_rightg,
                    recordEntry.mMaxRightG, mCarEntity));
            // The card title shows the absolute value of the right acceleration with one decimal.
            mCardListModels.add(new ViewPagerCardModel(getString(R.string.drive_max_rightg_record_card_title,
                    new SpannedString(DataFormatUtils.formatDoubleOneDecimal(Math.abs(recordEntry.mMaxRightG.mMaxRightAcceleration)))),
                    getString(R.string.drive_max_rightg_record_card_message),
                    R.drawable.drive_record_card_right_g,
                    R.drawable.drive_record_rightg_bg,
                    recordEntry.mMaxRightG.mMaxRightAccelerationTime));
        }

        // newest cards first, cards without timestamp last
        Collections.sort(mCardListModels,
                (viewPagerModel1, viewPagerModel2) -> {
                    // Both timestamps are present, so the arguments are swapped to sort in
                    // descending order: 200 comes before 100.
                    if (viewPagerModel1.mTimestamp != null && viewPagerModel2.mTimestamp != null) {
                        return Long.compare(viewPagerModel2.mTimestamp, viewPagerModel1.mTimestamp);
                    } else if (viewPagerModel1.mTimestamp != null) {
                        // A card with a timestamp goes before one without, and the rule is
                        // symmetric with the next branch. Cards without timestamps compare equal,
                        // and Collections.sort is stable, so they keep the order in which they
                        // were added.
                        return -1;
                    } else if (viewPagerModel2.mTimestamp != null) {
                        return 1;
                    }
                    return 0;
                });
        // Both lists were changed in place, so both adapters must be notified; the card adapter is
        // not reached by notifying the row adapter.
        adapter.notifyDataSetChanged();
        cardAdapter.notifyDataSetChanged();
    }

    private boolean isSecondaryEngineType() {
        // Returns true only for the engine types listed. A null secondary type, or any other
        // value, returns false and hides the secondary consumption row.
        if (mCarEntity != null && mCarEntity.engineTypeSecondary != null) {
            switch (mCarEntity.engineTypeSecondary) {
                case electric:
                case petrol_gasoline:
                case gas_LPG:
                case gas:
                case gas_CNG:
                case petrol:
                case petrol_diesel: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Format record speed according to units
     *
     * @param recordSpeed record speed
     * @return formatted string
     */
    private Spanned formatRecordSpeed(double recordSpeed) {
        // Formats the speed in m/s with the current unit system, then relabels the unit in the
        // combined text: mph under IMPERIAL, km/h in every other case.
        AppUnitEnum unitEnum = Application.getInstance().getUnits();
        Spanned[] result = SpeedUnit.format(getContext(), recordSpeed, SpeedUnit.mps, unitEnum);
        String unit;
        switch (unitEnum) {
            case IMPERIAL: {
                unit = getString(R.string.drive_max_speed_unit_mph);
            }
            break;
            default: {
                unit = getString(R.string.drive_max_speed_unit_kmh);
            }
        }
        // In the combined text [2], every occurrence of the unit text [1] is replaced with the
        // chosen label, and the string is then parsed as HTML. If [1] does not appear in [2], the
        // text is left unchanged.
        return Html.fromHtml(result[2].toString().replace(result[1], unit));
    }

    /**
     * Format record consumption according to units
     *
     * @param recordConsumption record consumption
     * @return formatted string
     */
    private Spanned formatRecordConsumption(double recordConsumption, EngineType engineType) {
        // Works like formatRecordSpeed. The label is chosen first by the engine type's base unit
        // and then by the unit system.
        AppUnitEnum unitEnum = Application.getInstance().getUnits();
        ConsumptionUnit baseUnit = ConsumptionUnit.getBaseUnit(engineType);
        Spanned[] result = ConsumptionUnit.format(getContext(), recordConsumption, baseUnit, engineType, unitEnum);
        String unit;
        // Each base unit has an imperial and a metric label, except kW, which uses one label for
        // all systems. Any base unit not listed falls to the default branch: UK mpg under
        // IMPERIAL, otherwise l/100 km.
        switch (baseUnit) {
            case lh: {
                switch (unitEnum) {
                    case IMPERIAL: {
                        unit = getString(R.string.drive_max_consumption_unit_galh);
                    }
                    break;
                    default: {
                        unit = getString(R.string.drive_max_consumption_unit_lh);
                    }
                }
            }
            break;
            case kgh: {
                switch (unitEnum) {
                    case IMPERIAL: {
                        unit = getString(R.string.drive_max_consumption_unit_lbsh);
                    }
                    break;
                    default: {
                        unit = getString(R.string.drive_max_consumption_unit_kgh);
                    }
                }
            }
            break;
            case kg100km: {
                switch (unitEnum) {
                    case IMPERIAL: {
                        unit = getString(R.string.drive_max_consumption_unit_milbs);
                    }
                    break;
                    default: {
                        unit = getString(R.string.drive_max_consumption_unit_kg100km);
                    }
                }
            }
            break;
            case kWh100km: {
                switch (unitEnum) {
                    case IMPERIAL: {
                        unit = getString(R.string.drive_max_consumption_unit_kwhmi);
                    }
                    break;
                    default: {
                        unit = getString(R.string.drive_max_consumption_unit_kwh100km);
                    }
                }
            }
            break;
            case kW: {
                unit = getString(R.string.drive_max_consumption_unit_kw);
            }
            break;
            default: {
                switch (unitEnum) {
                    case IMPERIAL: {
                        unit = getString(R.string.drive_max_consumption_unit_mpg_uk);
                    }
                    break;
                    default: {
                        unit = getString(R.string.drive_max_consumption_unit_l100km);
                    }
                }
            }
        }
        // Same replacement as in formatRecordSpeed: the unit part of the combined text is swapped
        // for the chosen label, and the result is parsed as HTML.
        return Html.fromHtml(result[2].toString().replace(result[1], unit));
    }

    /**
     * Screen name reported for this tab's screen-display event.
     */
    protected String getScreenName() {
        return "appmode_drives_records";
    }

    /**
     * Always true, so the screen-display event is sent for this tab.
     */
    protected boolean shouldSendScreenDisplayedEventToGoogleAnalytics() {
        return true;
    }
}
