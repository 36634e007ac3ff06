/*
 * Runs a background export of one car's logbook rides. onHandleWork reads an
 * ExportLogbookCriteriaFilter from the intent and picks an export command from its export type. It
 * loads the matching rides into a DrivesDO through loadLogbooksForExport and then runs an overview
 * or a detail export. Each outcome is reported as an ExportEvent on the application bus: 200 with
 * the file for a valid result, 300 when no rides were loaded, and 100 for a missing filter, an
 * invalid result or an exception. Loading converts distances, odometer values and consumption to
 * the app's unit system, skips the ride still in progress, and runs separate photo and refuel
 * queries for each ride. When the filter asks for it, the finished file is offered through a share
 * chooser.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.text.Spanned;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.export.ExportEvent;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DriveDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DrivesDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ExportResult;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.UnitsDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.service.command.CSVExportCommand;
import cz.quatano.android.oneapp.addon.logbook.app.export.service.command.IExportCommand;
import cz.quatano.android.oneapp.addon.logbook.app.export.service.command.PdfExportCommand;
import cz.quatano.android.oneapp.addon.logbook.app.export.service.command.XmlExportCommand;
import cz.quatano.android.oneapp.addon.logbook.app.export.util.ExportLogbookUtils;
import cz.quatano.android.oneapp.addon.logbook.app.util.LogbookFileProvider;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ExportLogbookService extends JobIntentService {

    private static final String TAG = "ExportLogbookService";

    /**
     * Job id passed to JobIntentService.enqueueWork; JobIntentService requires every enqueue of
     * this service class to use the same id.
     */
    private static final int JOB_ID = 20000;
    /**
     * Extra key under which callers put the parcelable ExportLogbookCriteriaFilter; without it
     * onHandleWork posts a 100 event with no format.
     */
    public static final String PARAM_INTENT_EXPORT_CRITERIA_FILTER = "filter";

    /**
     * A ride coordinate exactly equal to this value is treated as absent and is not copied onto
     * the DriveDO.
     */
    public static final double ZERO_GEO_GPS = 0;

    /**
     * Selection fragments whose placeholders are filled from the params list in
     * loadLogbooksForExport, so the order is always vin, then start time, then end time.
     */
    private static final String SELECTION_LB_EXPORTS = "vin = ?";
    private static final String SELECTION_LB_START_DATE = "start_time >= ?";
    private static final String SELECTION_LB_END_DATE = "end_time <= ?";
    /**
     * Projection for isRefuelling, which reads the count back by column index 0.
     */
    private static final String SELECTION_AS_COUNT = "count(*) AS count";

    /**
     * Static entry point that schedules onHandleWork on the JobIntentService worker thread with
     * this class's fixed job id.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ExportLogbookService.class, JOB_ID, work);
    }

    /**
     * API Impl.
     * {@inheritDoc}
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The extras must contain the criteria filter; otherwise the else branch reports failure
        // straight away.
        final Bundle extra = intent.getExtras();
        ExportResult executeResult = null;
        if ((extra != null) && extra.containsKey(PARAM_INTENT_EXPORT_CRITERIA_FILTER)) {

            final ExportLogbookCriteriaFilter criteriaFilter =
                    extra.getParcelable(PARAM_INTENT_EXPORT_CRITERIA_FILTER);
            IExportCommand exportCommand = null;
            ELogbookExportFormat exportFormat = null;
            // Export type 0 maps to XML, 1 to CSV and 2 to PDF; the chosen format is also carried
            // by the failure events below.
            switch (criteriaFilter.getExportType()) {
                case 0:
                    exportFormat = ELogbookExportFormat.XML;
                    exportCommand = new XmlExportCommand();
                    break;
                case 1:
                    exportFormat = ELogbookExportFormat.CSV;
                    exportCommand = new CSVExportCommand();
                    break;
                case 2:
                    exportFormat = ELogbookExportFormat.PDF;
                    exportCommand = new PdfExportCommand();
                    break;
                default:
                    Timber.w("Unsupported Logbook Export Type!!!");
                    break;
            }
            // For an unknown export type only the warning above is logged and no ExportEvent is
            // posted.
            if (exportCommand != null) {
                try {
                    // Loading sits inside the try, so any exception thrown by the queries or unit
                    // conversions ends in the catch and posts a 100 event.
                    final DrivesDO drives = loadLogbooksForExport(criteriaFilter);
                    // A null result or one without drives means nothing matched the filter, which
                    // is reported as 300 rather than as a failure.
                    if ((drives != null) && drives.hasDrives()) {
                        // Export view 0 builds the overview and 1 the detail export; any other
                        // value leaves executeResult null, so the result check below posts a 100
                        // event.
                        switch (criteriaFilter.getExportView()) {
                            case 0:
                                executeResult = exportCommand.executeOverviewExport(
                                        Application.getInstance(), drives, criteriaFilter.isPhotos());
                                break;
                            case 1:
                                executeResult = exportCommand.executeDetailExport(
                                        Application.getInstance(), drives, criteriaFilter.isPhotos());
                                break;
                            default:
                                Timber.w("Unsupported Logbook Detail type = " + exportFormat);
                                break;
                        }
                        // Only a valid result produces the 200 event, which carries the exported
                        // file and format for listeners on the bus.
                        if ((executeResult != null) && executeResult.isValid()) {
                            Application.getInstance().getBus().post(new ExportEvent(
                                    200,
                                    executeResult.getExportFile(),
                                    executeResult.getExportFormat()));
                            // The share chooser is opened from here only when the filter marks the
                            // export as coming from the service; otherwise listeners of the 200
                            // event handle the file.
                            if (criteriaFilter.isExportFromService()) {
                                exportLogbookDirectly(executeResult);
                            }
                        } else {
                            Application.getInstance().getBus()
                                    .post(new ExportEvent(100, exportFormat));
                        }
                    } else {
                        Application.getInstance().getBus().post(
                                new ExportEvent(300, exportFormat));
                    }
                } catch (Exception e) {
                    Timber.w(e, "Invalid data formats!!!");
                    Application.getInstance().getBus()
                            .post(new ExportEvent(
                                    100, exportFormat));
                }
            }
        } else {
            // Reached when there are no extras or the filter key is missing, so no format is known
            // and null is posted.
            Timber.w("Missing required data for Logbook Export Process (Mode or CarEntity !!!");
            Application.getInstance().getBus()
                    .post(new ExportEvent(100, null));
        }
    }

    /**
     * Method loads all logbooks for particular provided CarEntity model
     * Method includes also filtering criteria's
     *
     * @param exportCriteriaFilter - Export CarEntity criteria
     * @return DrivesDO domain model for access set of values, or null when nothing was found
     * @throws Exception any Internal Exception during load
     */
    private DrivesDO loadLogbooksForExport(final ExportLogbookCriteriaFilter exportCriteriaFilter)
            throws Exception {
        // The car entity supplies the VIN for the query and the engine type for consumption units;
        // a null entity throws here, and onHandleWork turns that into a 100 event.
        final CarEntity carEntity = exportCriteriaFilter.getCarEntity();

        // Arguments are added in step with the "?" placeholders appended to the selection, so each
        // filter must add its placeholder and its argument together.
        final List<String> params = new ArrayList<>();
        params.add(carEntity.vin);

        final StringBuilder selection = new StringBuilder();
        // The VIN filter always applies; the fixed condition appended next also drops rides with
        // total_distance below 100 and rides hidden through either visibility column, where NULL
        // counts as visible.
        selection.append(SELECTION_LB_EXPORTS);

        // add show in logbook criteria...
        selection.append(" AND ")
                .append("((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))");

        // Time bounds are optional and apply only when positive, and both are inclusive. For
        // example, start 1000 and end 2000 give "vin = ? AND (...) AND start_time >= ? AND
        // end_time <= ?" with arguments [vin, "1000", "2000"].
        if (exportCriteriaFilter.getStartTime() > 0) {
            selection.append(" AND ")
                    .append(SELECTION_LB_START_DATE);
            params.add(String.valueOf(exportCriteriaFilter.getStartTime()));
        }
        if (exportCriteriaFilter.getEndTime() > 0) {
            selection.append(" AND ")
                    .append(SELECTION_LB_END_DATE);
            params.add(String.valueOf(exportCriteriaFilter.getEndTime()));
        }

        Cursor cursor = null;
        try {
            // A null projection returns all ride columns; ordering by start_time DESC makes the
            // exported drive list newest first.
            cursor = getApplicationContext().getContentResolver().query(RideEntry.CONTENT_URI,
                    null,
                    selection.toString(),
                    params.toArray(new String[]{}),
                    "start_time DESC",
                    null);
            // A null or empty cursor skips building the model, and the method returns null after
            // the finally block.
            if ((cursor != null) && cursor.moveToFirst()) {
                // The unit system, currency and currency coefficient are read once per export and
                // applied to every ride.
                final AppUnitEnum exportUnits = Application.getInstance().getUnits();
                final Currency exportCurrency = Application.getInstance().getCurrency();

                final double currencyCoeff = App.getInstance().getAuthorizationManager()
                        .getAppSettings().getCurrencyCoefficient();

                // The engine's base consumption unit is both the source unit for conversion and
                // the fallback target in getConsumptionUnit.
                final ConsumptionUnit engineConsumption = ConsumptionUnit.getBaseUnit(carEntity.engineTypePrimary);

                final UnitsDO unitsDO = new UnitsDO();
                // The distance label uses miles only for IMPERIAL and kilometres for any other
                // value, while getDistanceUnit returns noData for values other than METRIC and
                // IMPERIAL.
                unitsDO.distanceUnit = getString(
                        (AppUnitEnum.IMPERIAL == exportUnits ? DistanceUnit.mi : DistanceUnit.km).symbolsHtml);
                // Only the unit part, element 1, of the currency format is kept; a zero amount is
                // formatted just to obtain that label.
                unitsDO.currency = exportCurrency.format(this, 0, currencyCoeff)[1].toString();

                final DrivesDO drives = new DrivesDO();
                drives.units = unitsDO;
                // The loop advances the cursor by hand, so every path, including the skip branch,
                // must call moveToNext or the loop never ends.
                while (!cursor.isAfterLast()) {
                    final RideEntry leModel = new RideEntry(cursor);
                    // The ride still being recorded for this car is left out of the export.
                    if (isRideActive(leModel)) {
                        cursor.moveToNext();
                        continue;
                    }
                    leModel.setCar(carEntity);
                    final DriveDO driveDO = new DriveDO();
                    driveDO.startDateTime = leModel.getStartTime();
                    // A ride without an end time falls back to its last update time, so the total
                    // time below always has an end value.
                    driveDO.endDateTime = (null != leModel.getEndTime()) ?
                            leModel.getEndTime() : leModel.getLastUpdateTime();
                    // Total time is wall-clock end minus start, whereas driveTime is copied from
                    // the ride's own stored field.
                    driveDO.totalDriveTime = driveDO.endDateTime - leModel.getStartTime();
                    driveDO.driveTime = leModel.mDriveTime;
                    // The stored distance is divided by 1000 and treated as kilometres before
                    // conversion. For example, 12345 becomes 12.345 km, or about 7.67 for the
                    // imperial mile unit.
                    driveDO.distance = DistanceUnit.convert(
                            leModel.mTotalDistance / 1000.0, DistanceUnit.km, getDistanceUnit(exportUnits));
                    driveDO.carVIN = carEntity.vin;
                    driveDO.carName = carEntity.getUserReadableCarName();
                    driveDO.driveType = getString(
                            leModel.isBusinessRide() ?
                                    R.string.logbook_log_bunsiness_trip : R.string.logbook_personal_trip);
                    driveDO.carType = carEntity.modelName;
                    // Each ride triggers its own count query on map data to detect refuelling.
                    driveDO.refueling = isRefuelling(leModel);
                    // Primary and secondary drive costs are summed before rounding to two decimal
                    // places.
                    driveDO.driveCost = ExportLogbookUtils.round(
                            leModel.mDriveCostPrimary + leModel.mDriveCostSecondary, 2);
                    driveDO.efficiency = ExportLogbookUtils.round(leModel.mAvrgEcoHMI, 1);
                    // Odometer readings are treated as kilometres, converted to the export
                    // distance unit and rounded to one decimal place.
                    driveDO.odometerStart = ExportLogbookUtils.round(
                            DistanceUnit.convert(leModel.getOdometerStart(), DistanceUnit.km, getDistanceUnit(exportUnits)), 1);
                    driveDO.odometerEnd = ExportLogbookUtils.round(
                            DistanceUnit.convert(leModel.getOdometerEnd(), DistanceUnit.km, getDistanceUnit(exportUnits)), 1);

                    // The primary average is multiplied by 100000 before formatting and
                    // conversion; for example, 0.00007 becomes 7.0.
                    double avgCons = leModel.getAverageConsumptionPrimary() * 1000d * 100d;

                    // take the consumption unit label only once from the formatted value
                    Spanned[] localLocales = ConsumptionUnit.format(
                            this, avgCons, engineConsumption, carEntity.engineTypePrimary, exportUnits);
                    // The consumption label is taken from the first exported ride only; every ride
                    // shares the same engine type and unit system.
                    if (unitsDO.consumption == null) {
                        unitsDO.consumption = localLocales[1].toString();
                    }

                    // set the consumption in Consumption value given by ConsumptionUnit
                    try {
                        // The target unit comes from getConsumptionUnit; if conversion throws,
                        // avgCons keeps the scaled value from above.
                        avgCons = ConsumptionUnit.convert(avgCons, engineConsumption,
                                getConsumptionUnit(engineConsumption, exportUnits), carEntity.engineTypePrimary);
                    } catch (Exception ex) {
                        // keep the unconverted value when the unit conversion fails
                    }
                    driveDO.averageConsumption = ExportLogbookUtils.roundWithLeadingZero(avgCons);

                    // Set The Optional Fields
                    if (leModel.getRoadTax() != null) {
                        // Optional fields are set only when the ride has a value, so absent ones
                        // keep the DriveDO defaults.
                        driveDO.expenses = leModel.getRoadTax();
                    }
                    if (!TextUtils.isEmpty(leModel.getComment())) {
                        driveDO.comment = leModel.getComment();
                    }

                    if (!TextUtils.isEmpty(leModel.getStartLocation())) {
                        driveDO.startAddress = leModel.getStartLocation();
                    }
                    if (!TextUtils.isEmpty(leModel.getEndLocation())) {
                        driveDO.endAddress = leModel.getEndLocation();
                    }
                    // Each coordinate is checked on its own, so one zero component leaves only
                    // that field unset.
                    if (ZERO_GEO_GPS != leModel.getStartLocationLat()) {
                        driveDO.startLocationLat = leModel.getStartLocationLat();
                    }
                    if (ZERO_GEO_GPS != leModel.getStartLocationLon()) {
                        driveDO.startLocationLon = leModel.getStartLocationLon();
                    }
                    if (ZERO_GEO_GPS != leModel.getEndLocationLat()) {
                        driveDO.endLocationLat = leModel.getEndLocationLat();
                    }
                    if (ZERO_GEO_GPS != leModel.getEndLocationLon()) {
                        driveDO.endLocationLon = leModel.getEndLocationLon();
                    }

                    // Only photos that are not marked deleted, have a non-empty path and exist on
                    // disk are listed; the finally block closes this cursor even if reading it
                    // throws.
                    Cursor photos = null;
                    try {
                        photos = getApplicationContext().getContentResolver().query(
                                PhotoEntry.CONTENT_URI,
                                new String[]{"path"},
                                "ride_id = ? AND deleted = ?",
                                new String[]{Long.toString(leModel.getId()), "0"}, null);
                        if ((photos != null) && photos.moveToFirst()) {
                            do {
                                final String filePath =
                                        CursorUtils.getString(photos, "path", null);
                                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                                    driveDO.photos.add(filePath);
                                }
                            } while (photos.moveToNext());
                        }
                    } finally {
                        CursorUtils.closeCursor(photos);
                    }
                    // Drives are added in cursor order, which keeps the newest-first sorting.
                    drives.drives.add(driveDO);
                    cursor.moveToNext();
                }
                return drives;
            }
        } finally {
            // The ride cursor is closed on every path, including the null return and exceptions
            // passed up to onHandleWork.
            CursorUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Method helps to export defined export result by using FileProvider URI
     *
     * @param exportResult - define Export Result includes PDF / CSV / XML
     */
    private void exportLogbookDirectly(@NonNull ExportResult exportResult) {
        // The file is shared through a content URI built with this authority string, which must
        // match the authority declared for the file provider or getUriForFile fails.
        final Uri outFileURI = LogbookFileProvider.getUriForFile(
                getApplicationContext(), "cz.beldavik.oneapp", exportResult.getExportFile());

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type comes from the export format, so the chooser offers apps that accept that
        // file type.
        shareIntent.setType(exportResult.getExportFormat().getMimeType());
        shareIntent.putExtra(Intent.EXTRA_STREAM, outFileURI);
        final Intent shareIntentCh = Intent.createChooser(shareIntent,
                getString(R.string.logbook_exp_share_dialog_title));
        // NEW_TASK is required because the chooser is started from a service context rather than
        // from an activity.
        shareIntentCh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntentCh);
        // The achievement and analytics tag are recorded once the chooser is launched, whether or
        // not the user completes the share.
        GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_06);
        CtaNames.tagCta(getApplicationContext(), "logbook", "export");
    }

    /**
     * Method checks ride if is refuelling from database query not from Car value by granularity map data
     *
     * @param ride - provided RideEntry for verification
     * @return boolean if any refuelling was detected by Granularity Map Data
     */
    private boolean isRefuelling(@NonNull final RideEntry ride) {
        // Counts the map data rows of this ride flagged with refuel = 1; getId() is unboxed with
        // toString, so the ride must have an id.
        final Cursor cursor = getContentResolver().query(MapDataEntry.CONTENT_URI,
                new String[]{SELECTION_AS_COUNT},
                "ride_entry_key = ? AND refuel = 1",
                new String[]{ride.getId().toString()}, null);

        try {
            // Returns true for any count above zero and false for a zero count or a null or empty
            // cursor.
            if ((cursor != null) && cursor.moveToFirst()) {
                boolean isRefuel = false;
                if (cursor.getInt(0) > 0) {
                    isRefuel = true;
                }
                return isRefuel;
            }
            return false;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

    /**
     * Method verify if particular ride is active "current Ride Status In Progress"
     *
     * @param ride - check if ride is active
     * @return - boolean active
     */
    private boolean isRideActive(@Nullable final RideEntry ride) {
        // Only a ride with no end time can be active, and only when the last status on the ride
        // bus is STARTED for the same VIN; rides that have ended are never skipped.
        if (ride != null && ride.getEndTime() == null) {
            final RideStatus status = RideStatusBus.getInstance().getLastData();
            if (status != null && status.getState() == RideStatus.State.STARTED &&
                    TextUtils.equals(status.getVin(), ride.mVin)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method return correct Distance Units for provided Application Units Enum value
     *
     * @param exportUnits - current set Application Units, that should be equalize to Distance Unit
     * @return correct distance Unit for particular Application Unit Enum
     */
    private DistanceUnit getDistanceUnit(@NonNull final AppUnitEnum exportUnits) {
        // Values other than METRIC and IMPERIAL map to noData.
        switch (exportUnits) {
            case METRIC:
                return DistanceUnit.km;
            case IMPERIAL:
                return DistanceUnit.mi;
            default:
                return DistanceUnit.noData;
        }
    }

    /**
     * Method defines returning consumption unit by provided engine base unit
     * and refactor by provided application units
     *
     * @param engineConumpUnit - consumption based on engine unit
     * @return correct base unit by application units
     */
    private ConsumptionUnit getConsumptionUnit(@NonNull final ConsumptionUnit engineConumpUnit,
                                               @NonNull final AppUnitEnum exportUnits) {
        ConsumptionUnit consumptionUnit;
        // The engine unit is first reduced to its base unit. METRIC keeps that base, and IMPERIAL
        // maps it, for example l100km to mpg_US or kWh100km to kWhmi. kW is kept in either system,
        // and an unmatched base gives unknown. A null from the inner switches, meaning neither
        // METRIC nor IMPERIAL, makes the return fall back to the engine unit passed in.
        switch (ConsumptionUnit.getBaseUnit(engineConumpUnit)) {
            case l100km:
                switch (exportUnits) {
                    case METRIC:
                        consumptionUnit = ConsumptionUnit.l100km;
                        break;
                    case IMPERIAL:
                        consumptionUnit = ConsumptionUnit.mpg_US;
                        break;
                    default:
                        consumptionUnit = null;
                        break;
                }
                break;
            case lh:
                switch (exportUnits) {
                    case METRIC:
                        consumptionUnit = ConsumptionUnit.lh;
                        break;
                    case IMPERIAL:
                        consumptionUnit = ConsumptionUnit.galh;
                        break;
                    default:
                        consumptionUnit = null;
                        break;
                }
                break;
            case kg100km:
                switch (exportUnits) {
                    case METRIC:
                        consumptionUnit = ConsumptionUnit.kg100km;
                        break;
                    case IMPERIAL:
                        consumptionUnit = ConsumptionUnit.milbs;
                        break;
                    default:
                        consumptionUnit = null;
                        break;
                }
                break;
            case kgh:
                switch (exportUnits) {
                    case METRIC:
                        consumptionUnit = ConsumptionUnit.kgh;
                        break;
                    case IMPERIAL:
                        consumptionUnit = ConsumptionUnit.lbsh;
                        break;
                    default:
                        consumptionUnit = null;
                        break;
                }
                break;
            case kWh100km:
                switch (exportUnits) {
                    case METRIC:
                        consumptionUnit = ConsumptionUnit.kWh100km;
                        break;
                    case IMPERIAL:
                        consumptionUnit = ConsumptionUnit.kWhmi;
                        break;
                    default:
                        consumptionUnit = null;
                        break;
                }
                break;
            case kW:
                // export as native unit
                consumptionUnit = ConsumptionUnit.kW;
                break;
            default:
                // also for unknown set the unknown...
                consumptionUnit = ConsumptionUnit.unknown;
                break;
        }
        // fall back to the engine unit
        return null != consumptionUnit ? consumptionUnit : engineConumpUnit;
    }
}
