/*
 * Builds the list of display items for a ride detail screen from one ride row. That row is either
 * the ride with the given id or, when no id is given, the car's newest visible ride with
 * total_distance of at least 100. A background load turns the row into a header, four rows of
 * paired telemetry tiles, a title and four maximum-value tiles. The query cursor stays open with a
 * force-load observer registered, so changes to the ride data cause a reload. A ride without an
 * end time also gets a ride status bus subscription that reloads through the same observer.
 * onReset closes the cursor and drops the subscription, and onStartLoading calls it before every
 * forced load, so each start begins from nothing.
 */
package cz.quatano.android.oneapp.addon.drive.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideHeader;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideMaxTelemetry;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideTelemetryDouble;
import cz.quatano.android.oneapp.addon.drive.model.ride.Title;
import cz.quatano.android.oneapp.addon.drive.screen.app.RideDetailFragment;
import cz.quatano.android.oneapp.addon.drive.screen.app.graph.GraphScreen;
import cz.quatano.android.oneapp.addon.drive.screen.app.map.RideMapDetail;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;

/**
 * Loads data for {@link RideDetailFragment}
 */

public class RideLoader extends AsyncTaskLoader<List<RideItem>>
{
    /**
     * Aggregate expressions used as the projection in countMinMax. The provider evaluates each one
     * over the matching rows, giving one value per column in a single-row result.
     */
    private static final String MAX_PRIMARY_CONSUMPTION =
            "max(avrg_short_con_pri)";
    private static final String MAX_SECONDARY_CONSUMPTION =
            "max(avrg_short_con_sec)";
    /**
     * Cost aggregates work on the sum of primary and secondary cost per ride, not on either part
     * alone.
     */
    private static final String MAX_COST =
            "max(drive_cost_primary + drive_cost_secondary)";
    private static final String MAX_ECO =
            "max(avrg_eco_hmi)";
    private static final String MAX_VEHICLE_SPEED =
            "max(avrg_vehicle_speed)";
    private static final String MAX_ENGINE_SPEED =
            "max(avrg_engine_speed)";
    /**
     * The minimum expressions mirror the maximum ones above in the same order, so in the
     * countMinMax result column i + 6 holds the minimum for column i.
     */
    private static final String MIN_PRIMARY_CONSUMPTION =
            "min(avrg_short_con_pri)";
    private static final String MIN_SECONDARY_CONSUMPTION =
            "min(avrg_short_con_sec)";
    private static final String MIN_COST =
            "min(drive_cost_primary + drive_cost_secondary)";
    private static final String MIN_ECO =
            "min(avrg_eco_hmi)";
    private static final String MIN_VEHICLE_SPEED =
            "min(avrg_vehicle_speed)";
    private static final String MIN_ENGINE_SPEED =
            "min(avrg_engine_speed)";

    /**
     * Registered on each ride cursor and also triggered by the ride status subscription. A change
     * forces a new load while the loader is started and is only flagged while it is stopped.
     */
    protected final Loader<List<RideItem>>.ForceLoadContentObserver mObserver =
            new Loader.ForceLoadContentObserver();

    /**
     * Held weakly, so click listeners built here do nothing once the host has been collected.
     */
    protected final WeakReference<RideDetailFragment.RideDetailHost> mHost;
    protected final CarEntity mCarEntity;
    /**
     * Replaced by every background load and left null when the query finds no row. The item
     * builders, getRideId and isRideActive all read it.
     */
    protected RideEntry mRideEntry;

    /**
     * Cursor from the latest load, kept open so its observer stays registered. getRide closes the
     * previous one when it swaps in a new one, and onReset closes it.
     */
    private Cursor mCursor;
    /**
     * Null selects latest-ride mode, and it also decides which header title is shown.
     */
    private final Long mRideId;
    private final String[] mSelectionArgs;
    private final String mSelection;
    private final String mSortOrder;
    /**
     * Subscribed only while the loaded ride has no end time.
     */
    private Subscription mRideStateSubscription;

    /**
     * Creates new instance of {@link RideLoader}
     *
     * @param   context     Android context
     * @param   host        {@link RideDetailFragment.RideDetailHost} instance used as click listener
     * @param   carEntity   {@link CarEntity} instance
     * @param   rideId      ride id or <c>null</c>, if loading the latest ride of the car.
     */
    public RideLoader(Context context, RideDetailFragment.RideDetailHost host, CarEntity carEntity,
            @Nullable Long rideId)
    {
        super(context);

        mCarEntity = carEntity;
        mRideId = rideId;

        // The selection, its arguments and the sort order are fixed here once, and every reload
        // reuses them.
        if (mRideId == null)
        {
            // Latest valid ride of the car
            mSelection = "vin = ? AND ((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))";
            mSelectionArgs = new String[] { carEntity.vin };
            // LIMIT rides in the sort-order argument, so the query returns at most the single
            // newest row by start_time.
            mSortOrder = "start_time DESC LIMIT 1";
        }
        else
        {
            // Some specific ride
            mSelection = "_id = ?";
            // The specific-ride query needs no ordering because _id matches at most one row.
            mSelectionArgs = new String[]{ Long.toString(mRideId) };
            mSortOrder = null;
        }

        mHost = new WeakReference<>(host);
    }

    @Override
    public List<RideItem> loadInBackground()
    {
        // When no ride is found the caller gets an empty list, never null.
        final List<RideItem> result = new ArrayList<>();

        // Load ride main info
        mRideEntry = getRide();

        if (mRideEntry == null)
        {
            return result;
        }

        // Computed once, so the header and every tile built from this load agree on whether the
        // ride is active.
        final boolean isActiveRide = isRideActive();

        // Reference end time for the subtitle and the total-time tile. It uses the end time of a
        // finished ride, else the last update, else the wall clock. A ride started at 10:00 with
        // no end and a last update at 10:25 shows 25 minutes.
        final long now;

        if (mRideEntry.getEndTime() != null)
        {
            now = mRideEntry.getEndTime();
        }
        else if (mRideEntry.mLastUpdate > 0)
        {
            now = mRideEntry.mLastUpdate;
        }
        else
        {
            now = System.currentTimeMillis();
        }

        // Create items for ride header
        createRideHeaderItem(result, isActiveRide, now);

        // Create telemetry items
        createDoubleTelemetryItems(result, isActiveRide, now);

        // Create title for max telemetry items
        result.add(new Title(R.string.more_info));

        // Create max telemetry items at last
        createMaxTelemetryItems(result);

        return result;
    }

    @Override
    public void deliverResult(final List<RideItem> data)
    {
        // A result arriving after reset is dropped, and the cursor and subscription its load opened
        // are released. While stopped it is neither delivered nor kept, since every start reloads
        // anyway.
        if (isReset())
        {
            onReset();
            return;
        }

        if (isStarted())
        {
            // Delivered only while started. A result finished while stopped is dropped.
            super.deliverResult(data);
        }
    }

    @Override
    public void onCanceled(final List<RideItem> data)
    {
        // A load cancelled by reset may still have opened a cursor and subscription.
        if (isReset())
        {
            onReset();
        }
    }

    /**
     * Never redelivers an earlier result. Each start releases the held cursor and subscription and
     * runs a fresh background load.
     */
    @Override
    protected void onStartLoading()
    {
        // “Reset” to prevent leak
        onReset();

        // start loading
        forceLoad();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // The ride cursor is closed here, and getRide closes it again through the same helper
        // before it swaps in a new one.
        CursorUtils.closeCursor(mCursor);

        if (mRideStateSubscription != null && !mRideStateSubscription.isUnsubscribed())
        {
            mRideStateSubscription.unsubscribe();
        }

        // Clearing the field lets getRide subscribe again on the next load of an unfinished ride.
        mRideStateSubscription = null;
    }

    /**
     * Loads ride entry from database, registers {@link RideEntry} observer and subscribes for
     * registration of ride state changes
      */
    @Nullable
    private RideEntry getRide()
    {
        // Uses the selection built in the constructor, so it queries either the given ride id or
        // the car's newest visible ride.
        final Cursor cursor = getContext().getContentResolver()
                .query(RideEntry.CONTENT_URI, null, mSelection, mSelectionArgs, mSortOrder);

        final RideEntry entry;

        if (cursor != null)
        {
            // Only the first row is read. An empty cursor gives a null entry but is still observed
            // below, so a ride that appears later triggers a reload.
            entry = cursor.moveToFirst() ? new RideEntry(cursor) : null;

            cursor.registerContentObserver(mObserver);
        }
        else
        {
            entry = null;
        }

        // The previous load's cursor is closed only after the new one is open and observed, so no
        // change is missed in between.
        CursorUtils.closeCursor(mCursor);

        mCursor = cursor;

        // At most one live subscription: it is made only for a ride without an end time, and only
        // when none is active. Every ride status event then dispatches a change on the shared
        // observer, which causes a reload.
        if (entry != null && entry.getEndTime() == null && (mRideStateSubscription == null
                || mRideStateSubscription.isUnsubscribed()))
        {
            mRideStateSubscription =
                    RideStatusBus.getInstance().subscribe(rideStatus ->
                            mObserver.dispatchChange(true, null));
        }

        return entry;
    }

    /**
     * Counts min and max values for drive cost, primary consumption, secondary consumption, engine
     * speed, vehicle speed and ECO index
     * @param   vin     car VIN
     * @return  cursor with min and max data. Don't forget to close it when no needed any more.
     */
    @Nullable
    private Cursor countMinMax(final String vin)
    {
        // Returns one row with twelve aggregate columns over the same visible-ride filter as the
        // latest-ride query. Maxima are in columns 0 to 5 and minima in 6 to 11, in the listed
        // order. The caller owns the cursor and must close it.
        return getContext().getContentResolver()
                .query(RideEntry.CONTENT_URI, new String[] {
                        MAX_PRIMARY_CONSUMPTION,
                        MAX_SECONDARY_CONSUMPTION,
                        MAX_COST,
                        MAX_ECO,
                        MAX_VEHICLE_SPEED,
                        MAX_ENGINE_SPEED,
                        MIN_PRIMARY_CONSUMPTION,
                        MIN_SECONDARY_CONSUMPTION,
                        MIN_COST,
                        MIN_ECO,
                        MIN_VEHICLE_SPEED,
                        MIN_ENGINE_SPEED
                }, "vin = ? AND ((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))",
                        new String[] { vin }, null);
    }

    /**
     * Creates items view'able in header panel of {@link RideDetailFragment}
     *
     * @param   result          Add created items here
     * @param   isActiveRide    Is there active ride?
     * @param   now             reference time
     */
    private void createRideHeaderItem(@NonNull final List<RideItem> result,
            final boolean isActiveRide, final long now)
    {
        // Title
        final String title = getContext().getString(mRideId != null
                ? R.string.drive_drive_title
                : isActiveRide
                        ? R.string.drive_current_drive_title
                        : R.string.drive_last_drive_title);

        // Subtitle
        final String subtitle = FormatUtils.formatRideStartEndDayTime(getContext(),
                new Date(mRideEntry.getStartTime()), new Date(now));

        // Message
        final String message = mCarEntity.getUserReadableCarName();

        // Click listener
        final View.OnClickListener onClickListener;

        // The header of an active ride gets no click listener. Any other ride's header opens the
        // map detail for that ride.
        if (isActiveRide)
        {
            onClickListener = null;
        }
        else
        {
            // The ride id is taken when the listener is built; the host is read when clicked.
            final long rideId = mRideEntry.getId();
            onClickListener = view ->
            {
                // The host may be gone by click time, and then the click does nothing.
                final RideDetailFragment.RideDetailHost host = mHost.get();

                if (host != null)
                {
                    host.openFragment(
                            RideMapDetail.createInstance(rideId, mCarEntity),
                            RideMapDetail.class.getName());
                }
            };
        }

        // Create it!
        result.add(new RideHeader(title, subtitle, message, onClickListener));
    }

    /**
     * Creates items view'able in telemetry panel of {@link RideDetailFragment}
     *
     * @param   result          Add created items here
     * @param   isActiveRide    Is there active ride?
     * @param   now             reference time
     */
    private void createDoubleTelemetryItems(@NonNull final List<RideItem> result,
            final boolean isActiveRide, final long now)
    {
        // Units and currency are read on every load, so a changed setting shows up on the next
        // reload.
        final AppUnitEnum appUnitEnum = Application.getInstance().getUnits();
        final Currency currency = Application.getInstance().getCurrency();
        // Empty filler for the 2nd and 3rd slots of single-part messages. createTelemetry reads
        // only slots 0 and 1, so slot 0 carries the text.
        final Spanned separator = new SpannedString("");
        final TelemetryHelper telemetryHelper = new TelemetryHelper(getContext(), mCarEntity.vin);
        // Currency coefficient passed to currency formatting of the drive cost below.
        final double cc = App.getInstance().getAuthorizationManager().getAppSettings()
                .getCurrencyCoefficient();

        // First line
        final RideTelemetryDouble.RideTelemetry telemetry1 =
                createTelemetry(R.drawable.ic_distance, R.string.drive_distance,
                        DistanceUnit.format(getContext(), mRideEntry.mTotalDistance / 1000.0,
                                DistanceUnit.km, appUnitEnum),
                        mRideEntry.mTotalDistance, TelemetryHelper.Telemetry.DISTANCE,
                        telemetryHelper, isActiveRide, mRideEntry.getId(), null);

        // Average primary consumption is multiplied by 1000 and 100 before it is formatted in the
        // base unit of the primary engine type. Its tile color comes from the telemetry helper.
        final RideTelemetryDouble.RideTelemetry telemetry2 =
                createTelemetry(R.drawable.ic_consumption, R.string.drive_average_consumption,
                        ConsumptionUnit.format(getContext(),
                                mRideEntry.getAverageConsumptionPrimary() * 1000.0 * 100.0,
                                ConsumptionUnit.getBaseUnit(mCarEntity.engineTypePrimary),
                                mCarEntity.engineTypePrimary, appUnitEnum),
                        mRideEntry.getAverageConsumptionPrimary(),
                        TelemetryHelper.Telemetry.CONSUMPTION_PRIMARY, telemetryHelper,
                        isActiveRide, mRideEntry.getId(),
                        telemetryHelper.getValueColor(TelemetryHelper.Telemetry.CONSUMPTION_PRIMARY,
                                mRideEntry.getAverageConsumptionPrimary()));

        // Each RideTelemetryDouble is one row of two tiles. The rows come in this order: distance
        // and consumption, cost and efficiency, drive time and total time, speed and RPM. Distance
        // is divided by 1000 and formatted as km, so 12500 shows as 12.5 km.
        result.add(new RideTelemetryDouble(telemetry1, telemetry2));

        // Second line
        final RideTelemetryDouble.RideTelemetry telemetry3 =
                createTelemetry(R.drawable.ic_cost, R.string.drive_drive_cost_cap,
                        currency.format(getContext(), mRideEntry.mDriveCostSecondary
                                + mRideEntry.mDriveCostPrimary, cc),
                        mRideEntry.mDriveCostSecondary + mRideEntry.mDriveCostPrimary,
                        TelemetryHelper.Telemetry.DRIVE_COST, telemetryHelper,
                        isActiveRide, mRideEntry.getId(), null);

        // Efficiency shows the average ECO value as a percentage, colored by the helper.
        final RideTelemetryDouble.RideTelemetry telemetry4 =
                createTelemetry(R.drawable.ic_efficiency, R.string.drive_efficiency,
                        new Spanned[] {
                                new SpannedString(DataFormatUtils.formatPercents(mRideEntry.mAvrgEcoHMI)),
                                separator, separator },
                        mRideEntry.mAvrgEcoHMI, TelemetryHelper.Telemetry.EFFICIENCY,
                        telemetryHelper, isActiveRide, mRideEntry.getId(),
                        telemetryHelper.getValueColor(TelemetryHelper.Telemetry.EFFICIENCY,
                                mRideEntry.mAvrgEcoHMI));

        // Cost is the sum of primary and secondary cost, formatted with the currency coefficient.
        result.add(new RideTelemetryDouble(telemetry3, telemetry4));

        // 3. line
        final RideTelemetryDouble.RideTelemetry telemetry5 =
                createTelemetry(R.drawable.ic_time, R.string.drive_avg_total_time,
                        new Spanned[] {
                                new SpannedString(DataFormatUtils.formatTimePeriod(mRideEntry.mDriveTime)),
                                separator, separator },
                        mRideEntry.mDriveTime, TelemetryHelper.Telemetry.DRIVE_TIME,
                        telemetryHelper, isActiveRide, mRideEntry.getId(), null);

        // Total time is measured from ride start to the reference time now, so it can differ from
        // the stored drive time in the tile before it.
        final RideTelemetryDouble.RideTelemetry telemetry6 =
                createTelemetry(R.drawable.ic_time, R.string.drive_ride_total_time,
                        new Spanned[] {
                                new SpannedString(DataFormatUtils.formatTimePeriod(now - mRideEntry
                                        .getStartTime())), separator, separator },
                        now - mRideEntry.getStartTime(), TelemetryHelper.Telemetry.TOTAL_TIME,
                        telemetryHelper, isActiveRide, mRideEntry.getId(), null);

        // Time row complete. Neither time tile has a value color.
        result.add(new RideTelemetryDouble(telemetry5, telemetry6));

        // 4th line
        final RideTelemetryDouble.RideTelemetry telemetry7 =
                createTelemetry(R.drawable.ic_speed, R.string.drive_avg_speed,
                        SpeedUnit.format(getContext(), mRideEntry.mAvrgVehicleSpeed * 1000.0,
                                SpeedUnit.mps, appUnitEnum),
                        mRideEntry.mAvrgVehicleSpeed, TelemetryHelper.Telemetry.SPEED, telemetryHelper,
                        isActiveRide, mRideEntry.getId(),
                        telemetryHelper.getValueColor(TelemetryHelper.Telemetry.SPEED,
                                mRideEntry.mAvrgVehicleSpeed));

        // Average engine speed is shown with no decimals and colored by the helper.
        final RideTelemetryDouble.RideTelemetry telemetry8 =
                createTelemetry(R.drawable.ic_rpm, R.string.drive_avg_rpm,
                        new Spanned[] {
                                new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(mRideEntry
                                        .mAvrgEngineSpeed)), separator, separator },
                        mRideEntry.mAvrgEngineSpeed,
                        TelemetryHelper.Telemetry.RPM, telemetryHelper, isActiveRide, mRideEntry.getId(),
                        telemetryHelper.getValueColor(TelemetryHelper.Telemetry.RPM,
                                mRideEntry.mAvrgEngineSpeed));

        // Last telemetry row. The title and the maximum-value items follow it in loadInBackground.
        result.add(new RideTelemetryDouble(telemetry7, telemetry8));
    }

    /**
     * Creates {@link RideTelemetryDouble.RideTelemetry} item
     */
    private RideTelemetryDouble.RideTelemetry createTelemetry(@DrawableRes final int icon,
            @StringRes final int title, final Spanned[] message, final double typeValue,
            final TelemetryHelper.Telemetry type, final TelemetryHelper telemetryHelper,
            final boolean isActiveRide, final long rideId, @Nullable final Integer messageColor)
    {
        // Reads only message slots 0 and 1, so every message array must have at least two entries.
        // The click opens the graph screen for this telemetry type and ride id.
        return new RideTelemetryDouble.RideTelemetry(icon, title, message[0], message[1],
                messageColor, view ->
        {
            final RideDetailFragment.RideDetailHost host = mHost.get();

            if (host != null)
            {
                host.openFragment(
                        GraphScreen.createInstance(mCarEntity, type, rideId), GraphScreen.class.getName());

                // Opening the primary consumption graph also marks an achievement as earned.
                if (type == TelemetryHelper.Telemetry.CONSUMPTION_PRIMARY)
                {
                    GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_16);
                }
            }
        });
    }

    /**
     * Creates items view'able in max telemetry panel of {@link RideDetailFragment}
     *
     * @param   result          Add created items here
     */
    private void createMaxTelemetryItems(@NonNull final List<RideItem> result)
    {
        // Maximum tiles use the same unit setting as the telemetry rows.
        final AppUnitEnum appUnitEnum = Application.getInstance().getUnits();

        // Max telemetry
        result.add(new RideMaxTelemetry(R.drawable.ic_speed, R.string.drive_max_speed,
                SpeedUnit.format(getContext(), mRideEntry.mMaxVehicleSpeed * 1000.0, SpeedUnit.mps,
                        appUnitEnum)[0]));
        // Maximum engine speed is shown with no decimals.
        result.add(new RideMaxTelemetry(R.drawable.ic_max_rpm, R.string.drive_max_rpm,
                new SpannedString(DataFormatUtils.formatDoubleZeroDecimal(mRideEntry.mMaxEngineSpeed))));
        // Left acceleration is shown as an absolute value with one decimal, so -0.8 shows as 0.8.
        result.add(new RideMaxTelemetry(R.drawable.ic_leftg, R.string.drive_max_left_g,
                new SpannedString(DataFormatUtils.formatDoubleOneDecimal(Math.abs(mRideEntry
                        .mMaxLeftAcceleration)))));
        // Right acceleration is shown as stored, with one decimal.
        result.add(new RideMaxTelemetry(R.drawable.ic_rightg, R.string.drive_max_right_g,
                new SpannedString(DataFormatUtils.formatDoubleOneDecimal(mRideEntry
                        .mMaxRightAcceleration))));
    }

    /**
     * Id of the ride the last load found. In latest-ride mode it can differ from any id given to
     * the constructor, and it is null before a load finds a ride.
     */
    @Nullable
    public Long getRideId()
    {
        return mRideEntry != null ? mRideEntry.getId() : null;
    }

    /**
     * True only when the loaded ride has no end time and the last bus status is STARTED for the
     * same VIN. An unfinished ride of one car while another car's ride is started gives false.
     */
    public boolean isRideActive()
    {
        if (mRideEntry != null && mRideEntry.getEndTime() == null)
        {
            final RideStatus rideStatus = RideStatusBus.getInstance().getLastData();
            return rideStatus != null && rideStatus.getState() == RideStatus.State.STARTED
                        && TextUtils.equals(rideStatus.getVin(), mRideEntry.mVin);
        }

        return false;
    }
}
