/*
 * Turns a DrivesDO into a UTF-8 CSV file that starts with a BOM, written into the logbook export
 * folder, and can zip it together with the drive photos through the base class. Two layouts exist:
 * an overview with 11 columns and a detail with 22. Each public entry point clears the export
 * folder, converts every DriveDO into a Drive row of preformatted strings, then writes a header
 * row and one row per drive. GPS text is memoized in two maps that exist only while
 * convertToDrives runs. On an I/O failure the folder contents are deleted and the private writer
 * returns null.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.service.command;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DriveDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DrivesDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ExportResult;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.UnitsDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.csv.Drive;
import cz.quatano.android.oneapp.addon.logbook.app.export.util.CSVUtil;
import cz.quatano.android.oneapp.addon.logbook.app.export.util.ExportLogbookUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Command for CSV export
 */
public class CSVExportCommand extends BaseExportCommand {

    /**
     * Passed without a dot; getOutputFile adds one, giving names such as
     * logbook_overview_<timestamp>.csv.
     */
    private static final String FILE_EXTENSION = "csv";

    /**
     * Keyed by the raw coordinate value. Both maps are created at the start of convertToDrives and
     * set back to null at its end, so formatGPS may only be called from inside that method.
     */
    private Map<Double, String> formattedLatitudeCache;
    private Map<Double, String> formattedLongitudeCache;

    /**
     * Executes the overview logbook export.
     */
    @Override
    @WorkerThread
    public ExportResult executeOverviewExport(@NonNull Application application, @NonNull DrivesDO drivesDO, boolean withPhotos) {
        // A null folder, meaning it could not be created under the external cache dir, ends the
        // export with a null result instead of an ExportResult.
        File logbookFolder = getLogbookFolder(application);
        if (logbookFolder == null) {
            return null;
        }
        // Removes files left by earlier exports before writing, so the folder holds only this
        // run's output. This happens even when the drive check below then returns null.
        deleteContents(logbookFolder);

        if (drivesDO.drives == null || !drivesDO.hasDrives()) {
            return null;
        }

        // The private overload writes the CSV and returns null if writing fails. In that case the
        // else branch still wraps the null file in a CSV ExportResult.
        File fileToBeZipped = executeOverviewExport(application, convertToDrives(drivesDO, application), drivesDO.units, logbookFolder);
        // Zips only when photos were requested and the CSV really exists on disk. The "overview"
        // prefix makes the archive logbook_overview_<timestamp>.zip, holding the CSV plus each
        // drive's photos.
        if (withPhotos && fileToBeZipped != null && fileToBeZipped.exists()) {
            return exportWithPhotos(fileToBeZipped, "overview", application, drivesDO);
        } else {
            return new ExportResult(fileToBeZipped, ELogbookExportFormat.CSV);
        }
    }

    /**
     * Executes the detail logbook export.
     */
    @Override
    @WorkerThread
    public ExportResult executeDetailExport(@NonNull Application application, @NonNull DrivesDO drivesDO, boolean withPhotos) {
        File logbookFolder = getLogbookFolder(application);
        if (logbookFolder == null) {
            return null;
        }
        // Same clean-before-write step as the overview export, for the same reason.
        deleteContents(logbookFolder);

        if (drivesDO.drives == null || !drivesDO.hasDrives()) {
            return null;
        }
        // Mirrors the overview path but writes the 22-column detail layout; when photos are
        // requested the zip is prefixed "detail".
        File fileToBeZipped = executeDetailExport(application, convertToDrives(drivesDO, application), drivesDO.units, logbookFolder);
        if (withPhotos && fileToBeZipped != null && fileToBeZipped.exists()) {
            return exportWithPhotos(fileToBeZipped, "detail", application, drivesDO);
        } else {
            return new ExportResult(fileToBeZipped, ELogbookExportFormat.CSV);
        }
    }

    private File executeOverviewExport(@NonNull Application application, @NonNull List<Drive> drives, UnitsDO units, @NonNull File folderPath) {
        // An empty list produces no file at all, so no CSV with only a header is ever written.
        if (drives == null || drives.isEmpty()) {
            return null;
        }
        File exportCSVFile = getOutputFile(folderPath, "overview", FILE_EXTENSION);

        Writer writer = null;
        try {
            // An encoder from newEncoder reports unmappable or malformed characters instead of
            // replacing them. Such text, for example an unpaired surrogate in a comment, surfaces
            // as an IOException and takes the failure path below.
            writer = new OutputStreamWriter(
                    new FileOutputStream(exportCSVFile),
                    Charset.forName("UTF-8").newEncoder()
            );
            // The BOM must come before any row so that it forms the first bytes of the file.
            CSVUtil.writeBom(writer);

            writeOverviewHeaders(writer, application, units);
            for (Drive drive : drives) {
                writeDriveOverview(writer, drive);
            }
            // Flushing and closing before returning makes the file complete on disk. If close
            // throws, the catch block still deletes it.
            writer.flush();
            writer.close();

            return exportCSVFile;

        } catch (IOException e) {
            Timber.w(e, "Logbook Overview Export Failed!!!");
            // The writer is null if the FileOutputStream constructor threw; closeQuietly handles
            // that case. The whole folder is then wiped, which includes the partial CSV.
            closeQuietly(writer);
            deleteContents(folderPath);
            return null;
        }
    }

    private File executeDetailExport(@NonNull Application application, @NonNull List<Drive> drives, UnitsDO units, @NonNull File folderPath) {
        if (drives == null || drives.isEmpty()) {
            return null;
        }
        File exportCSVFile = getOutputFile(folderPath, "detail", FILE_EXTENSION);

        Writer writer = null;
        try {
            writer = new OutputStreamWriter(
                    new FileOutputStream(exportCSVFile),
                    Charset.forName("UTF-8").newEncoder()
            );
            CSVUtil.writeBom(writer);

            writeDetailHeaders(writer, application, units);
            for (Drive drive : drives) {
                writeDriveDetail(writer, application, drive);
            }
            writer.flush();
            writer.close();

            return exportCSVFile;
        } catch (IOException e) {
            Timber.w(e, "Logbook Overview Export Failed!!!");
            closeQuietly(writer);
            deleteContents(folderPath);
            return null;
        }
    }

    /**
     * The column order here must match the field order in writeDriveOverview. The distance unit is
     * passed as a format argument into both odometer header strings.
     */
    private Writer writeOverviewHeaders(@NonNull Writer writer, @NonNull Application application, @NonNull UnitsDO units) throws IOException {
        CSVUtil.writeLine(writer, Arrays.asList(
                application.getString(R.string.logbook_exp_header_start_date),                      //0
                application.getString(R.string.logbook_exp_header_end_date),                        //1
                application.getString(R.string.logbook_exp_header_start),                           //2
                application.getString(R.string.logbook_exp_header_end),                             //3
                application.getString(R.string.logbook_main_total_time),                            //4
                application.getString(R.string.logbook_exp_header_car_name),                        //5
                application.getString(R.string.logbook_exp_header_drive_type),                      //6
                application.getString(R.string.logbook_exp_header_start_address),                   //7
                application.getString(R.string.logbook_exp_header_end_address),                     //8
                application.getString(R.string.logbook_exp_header_odometer_start, units.distanceUnit),   //9
                application.getString(R.string.logbook_exp_header_odometer_end,units.distanceUnit)));  //10

        return writer;
    }

    /**
     * Every Drive field is already a string, so no formatting happens here. The explicit ','
     * separator and '"' quote are passed to CSVUtil for each row.
     */
    private Writer writeDriveOverview(Writer writer, Drive drive) throws IOException {
        CSVUtil.writeLine(writer, Arrays.asList(
                drive.startDate,
                drive.endDate,
                drive.startTime,
                drive.endTime,
                drive.totalDriveTime,
                drive.carName,
                drive.driveType,
                drive.startAddress,
                drive.endAddress,
                drive.odometerStart,
                drive.odometerEnd
        ), ',', '"');

        return writer;
    }

    /**
     * Twenty-two headers; the index comments must stay aligned with the list in writeDriveDetail.
     * The units object supplies the distance, currency and consumption labels.
     */
    private Writer writeDetailHeaders(Writer writer, Application application, UnitsDO units) throws IOException {
        CSVUtil.writeLine(writer, Arrays.asList(
                application.getString(R.string.logbook_exp_header_start_date),                      //0
                application.getString(R.string.logbook_exp_header_end_date),                        //1
                application.getString(R.string.logbook_exp_header_start),                           //2
                application.getString(R.string.logbook_exp_header_end),                             //3
                application.getString(R.string.logbook_main_total_time),                            //4
                application.getString(R.string.logbook_main_drive_time),                            //5
                application.getString(R.string.logbook_exp_header_car_name),                        //6
                application.getString(R.string.logbook_log_car_type),                               //7
                application.getString(R.string.logbook_exp_header_drive_type),                      //8
                application.getString(R.string.logbook_exp_header_start_address),                   //9
                application.getString(R.string.logbook_exp_header_start_address_gps),               //10
                application.getString(R.string.logbook_exp_header_end_address),                     //11
                application.getString(R.string.logbook_exp_header_end_address_gps),                 //12
                application.getString(R.string.logbook_exp_header_distance, units.distanceUnit),          //13
                application.getString(R.string.logbook_exp_header_drive_cost, units.currency),            //14
                application.getString(R.string.logbook_exp_header_average_consumption, units.consumption),//15
                application.getString(R.string.logbook_exp_header_refuelling),                      //16
                application.getString(R.string.logbook_exp_header_efficiency),                      //17
                application.getString(R.string.logbook_exp_header_odometer_start, units.distanceUnit),    //18
                application.getString(R.string.logbook_exp_header_odometer_end, units.distanceUnit),      //19
                application.getString(R.string.logbook_exp_header_expenses, units.currency),              //20
                application.getString(R.string.logbook_comments)));                                 //21

        return writer;
    }

    /**
     * The application parameter is not read; every value comes preformatted from convertToDrives.
     */
    private Writer writeDriveDetail(Writer writer, Application application, Drive drive) throws IOException {
        CSVUtil.writeLine(writer, Arrays.asList(
                drive.startDate,
                drive.endDate,
                drive.startTime,
                drive.endTime,
                drive.totalDriveTime,
                drive.driveTime,
                drive.carName,
                drive.carType,
                drive.driveType,
                drive.startAddress,
                drive.startLocation,
                drive.endAddress,
                drive.endLocation,
                drive.distance,
                drive.cost,
                drive.averageConsumption,
                drive.refuelling,
                drive.ecoScore,
                drive.odometerStart,
                drive.odometerEnd,
                drive.expenses,
                drive.comment
        ), ',', '"');

        return writer;
    }

    /**
     * Latitude and longitude are cached separately, so two drives that share a latitude reuse one
     * formatted string even when their longitudes differ. The result is the two strings joined by
     * a single space.
     */
    private String formatGPS(double latitude, double longitude) {
        String formattedLatitude = formattedLatitudeCache.get(latitude);
        if (formattedLatitude == null) {
            formattedLatitude = DataFormatUtils.formatGPS(latitude);
            formattedLatitudeCache.put(latitude, formattedLatitude);
        }

        String formattedLongitude = formattedLongitudeCache.get(longitude);
        if (formattedLongitude == null) {
            formattedLongitude = DataFormatUtils.formatGPS(longitude);
            formattedLongitudeCache.put(longitude, formattedLongitude);
        }

        return String.format(Locale.getDefault(), "%s %s", formattedLatitude, formattedLongitude);
    }

    /**
     * Converts the {@link DrivesDO} values to the list of {@link Drive} string representation.
     */
    protected List<Drive> convertToDrives(DrivesDO driveDOs, Application application) {
        // Drives missing or absent yield an empty list, and the callers treat an empty list as no
        // export.
        List<Drive> list = new ArrayList<>();

        if (driveDOs.drives == null || !driveDOs.hasDrives()) {
            return list;
        }

        // Maps are created fresh for each conversion, which bounds their size to the coordinates
        // of one export.
        if (formattedLatitudeCache == null) {
            formattedLatitudeCache = new HashMap<>();
        }

        if (formattedLongitudeCache == null) {
            formattedLongitudeCache = new HashMap<>();
        }

        // The currency and its coefficient are looked up once per conversion rather than once per
        // drive.
        Currency currency = Application.getInstance().getCurrency();
        double currencyCoeff = App.getInstance().getAuthorizationManager().getAppSettings().getCurrencyCoefficient();

        // Localized yes/no labels are resolved once and reused for every drive's refuelling
        // column.
        String yes = application.getString(R.string.logbook_exp_header_refuelling_yes);
        String no = application.getString(R.string.logbook_exp_header_refuelling_no);

        for (DriveDO driveDO : driveDOs.drives) {
            // A null expense becomes an empty cell. Otherwise String.valueOf is used, which is not
            // locale-formatted, unlike distance.
            String expenses = (driveDO.expenses != null) ? String.valueOf(driveDO.expenses) : "";

            Drive drive = new Drive();
            drive.startDate = ExportLogbookUtils.DATE_FORMATTER.format(new Date(driveDO.startDateTime));
            drive.startTime = ExportLogbookUtils.TIME_FORMATTER.format(driveDO.startDateTime);
            drive.endDate = ExportLogbookUtils.DATE_FORMATTER.format(new Date(driveDO.endDateTime));
            drive.endTime = ExportLogbookUtils.TIME_FORMATTER.format(driveDO.endDateTime);
            drive.totalDriveTime = DataFormatUtils.formatTimePeriod(driveDO.totalDriveTime);
            drive.driveTime = DataFormatUtils.formatTimePeriod(driveDO.driveTime);
            drive.carName = driveDO.carName;
            drive.carType = driveDO.carType.getModelName();
            drive.driveType = driveDO.driveType;
            // Rounds up, then applies locale grouping. For example, 1234.2 becomes 1235 and prints
            // as "1,235" in an English locale; 12.01 becomes "13".
            drive.distance = formatAndRoundDoubleByCeil(driveDO.distance);
            // Only the first element of the array returned by currency.format is written to the
            // cost column.
            drive.cost =  currency.format(Application.getInstance(), driveDO.driveCost, currencyCoeff)[0].toString();
            // Average consumption is neither rounded nor locale-formatted, so it keeps its full
            // double text.
            drive.averageConsumption = String.valueOf(driveDO.averageConsumption);
            drive.refuelling = (driveDO.refueling ? yes : no);
            drive.ecoScore = formatAndRoundDoubleByCeil(driveDO.efficiency);
            drive.odometerStart = formatAndRoundDoubleByCeil(driveDO.odometerStart);
            drive.odometerEnd = formatAndRoundDoubleByCeil(driveDO.odometerEnd);
            drive.expenses = expenses;
            drive.comment = driveDO.comment;
            drive.startAddress = getStringOrEmpty(driveDO.startAddress);
            drive.endAddress = getStringOrEmpty(driveDO.endAddress);
            // An invalid location leaves the GPS column empty instead of printing coordinates.
            drive.startLocation = driveDO.isStartLocationValid()
                    ? formatGPS(driveDO.startLocationLat, driveDO.startLocationLon)
                    : "";
            drive.endLocation = driveDO.isEndLocationValid()
                    ? formatGPS(driveDO.endLocationLat, driveDO.endLocationLon)
                    : "";

            list.add(drive);
        }

        // Dropping the caches frees them after the conversion and forces the next conversion to
        // start with empty maps.
        formattedLatitudeCache = null;
        formattedLongitudeCache = null;

        return list;
    }

    private String getStringOrEmpty(String string) {
        // Null addresses become empty cells, so every row keeps the same number of columns.
        return (string == null) ? "" : string;
    }

    /**
     * Used only on the failure path, where the folder is deleted right afterwards, so a second
     * close error is ignored.
     */
    private void closeQuietly(Writer writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException ignored) {
        }
    }
}
