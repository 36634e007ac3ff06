/*
 * Writes a logbook's drives to an XML file in the logbook folder, as either an overview or a
 * detail export, and optionally bundles photos with it. Each public entry point resolves the
 * folder, empties it, and calls a private overload of the same name. That overload serializes with
 * Simple XML, using transformers bound to Date and Time. The model it serializes is built by
 * getOverviewXmlObject or getDetailXmlObject, which copy each DriveDO into the matching XML class.
 * Both paths share the folder: it is cleared before every export and again when serialization
 * fails.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.service.command;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DriveDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DrivesDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ExportResult;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.DateFormatTransformer;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.TimeFormatTransformer;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.DataDetail;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.DriveDetail;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.EndGPS;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.StartGPS;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.UnitsDetail;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview.Data;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview.Drive;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview.Units;

import java.io.File;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.RegistryMatcher;

import timber.log.Timber;

/**
 * Command for exporting into XML format
 */
public class XmlExportCommand extends BaseExportCommand {

    /**
     * Passed to getOutputFile with the base names "overview" and "detail".
     */
    private static final String FILE_EXTENSION = "xml";

    /**
     * Returns null when the logbook folder is unavailable or there are no drives. Otherwise it
     * returns a result even when the XML write failed, in which case the wrapped file is null.
     */
    @Nullable
    @Override
    @WorkerThread
    public ExportResult executeOverviewExport(@NonNull Application app, @NonNull DrivesDO drivesDO, boolean withPhotos) {
        File rideLogFolder = getLogbookFolder(app);

        if (rideLogFolder != null) {
            // Clearing the folder first leaves only this export's output in it, which
            // exportWithPhotos then bundles.
            deleteContents(rideLogFolder);

            if (drivesDO.drives != null && drivesDO.hasDrives()) {
                // Picks the private overload because the third argument is a File rather than a
                // boolean.
                File outputFile = executeOverviewExport(app, drivesDO, rideLogFolder);
                if (withPhotos && outputFile != null && outputFile.exists()) {
                    // Photos are attached only when a file was actually written, so a failed write
                    // never reaches exportWithPhotos.
                    return exportWithPhotos(outputFile, "overview", app, drivesDO);
                } else {
                    return new ExportResult(outputFile, ELogbookExportFormat.XML);
                }
            }
        }

        return null;
    }

    /**
     * Same flow as executeOverviewExport, but it writes the "detail" file from the richer
     * per-drive model.
     */
    @Nullable
    @Override
    @WorkerThread
    public ExportResult executeDetailExport(@NonNull Application app, @NonNull DrivesDO drivesDO, boolean withPhotos) {
        File rideLogFolder = getLogbookFolder(app);

        if (rideLogFolder != null) {
            deleteContents(rideLogFolder);

            if (drivesDO.drives != null && drivesDO.hasDrives()) {
                File outputFile = executeDetailExport(app, drivesDO, rideLogFolder);
                if (withPhotos && outputFile != null && outputFile.exists()) {
                    return exportWithPhotos(outputFile, "detail", app, drivesDO);
                } else {
                    return new ExportResult(outputFile, ELogbookExportFormat.XML);
                }
            }
        }

        return null;
    }

    @WorkerThread
    @Nullable
    private File executeOverviewExport(@NonNull Application app, @NonNull DrivesDO drivesDO, @NonNull File rideLogFolder) {
        // This check repeats the caller's, so the method also returns null for empty input when
        // called on its own.
        if (drivesDO.drives == null || !drivesDO.hasDrives()) {
            return null;
        }

        File overviewXmlFile = getOutputFile(rideLogFolder, "overview", FILE_EXTENSION);
        try {
            // The transformers are bound by type, so Date fields and java.sql.Time fields are each
            // converted by their own transformer when written.
            RegistryMatcher matcher = new RegistryMatcher();
            matcher.bind(java.util.Date.class, new DateFormatTransformer());
            matcher.bind(Time.class, new TimeFormatTransformer());

            // The Format string becomes the XML prolog written at the top of the file.
            Serializer serializer = new Persister(matcher, new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
            serializer.write(getOverviewXmlObject(drivesDO), overviewXmlFile);

            return overviewXmlFile;

        } catch (Exception e) {
            // Emptying the folder on failure keeps a partly written file from being exported
            // later.
            Timber.w(e, "Logbook Overview Export Failed!!!");
            deleteContents(rideLogFolder);
        }

        return null;
    }

    @WorkerThread
    @Nullable
    private File executeDetailExport(@NonNull Application app, @NonNull DrivesDO drivesDO, @NonNull File rideLogFolder) {
        if (drivesDO.drives == null || !drivesDO.hasDrives()) {
            return null;
        }

        File detailXmlFile = getOutputFile(rideLogFolder, "detail", FILE_EXTENSION);
        try {
            RegistryMatcher matcher = new RegistryMatcher();
            matcher.bind(java.util.Date.class, new DateFormatTransformer());
            matcher.bind(Time.class, new TimeFormatTransformer());

            Serializer serializer = new Persister(matcher, new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
            serializer.write(getDetailXmlObject(drivesDO), detailXmlFile);

            return detailXmlFile;
        } catch (Exception e) {
            Timber.w(e, "Logbook Overview Export Failed!!!");
            deleteContents(rideLogFolder);
        }

        return null;
    }

    @NonNull
    private Data getOverviewXmlObject(@NonNull DrivesDO drivesDO) {
        // Every start and end instant is stored twice, once as a Date and once as a Time, so the
        // two bound transformers can render it separately.
        Data data = new Data();
        for (DriveDO driveDO : drivesDO.drives) {
            Drive drive = new Drive();
            drive.startDate = new java.util.Date(driveDO.startDateTime);
            drive.endDate = new java.util.Date(driveDO.endDateTime);
            drive.startTime = new Time(driveDO.startDateTime);
            drive.endTime = new Time(driveDO.endDateTime);
            // The drive time is divided by 1000 before export, so 125000 is written as 125.
            drive.totalDriveTime = driveDO.totalDriveTime / 1000;
            drive.carVIN = driveDO.carVIN;
            drive.carName = driveDO.carName;
            drive.driveType = driveDO.driveType;
            drive.startAddress = driveDO.startAddress;
            drive.endAddress = driveDO.endAddress;
            // Odometer values are rounded up, not to the nearest value: 12345.1 becomes 12346, and
            // -3.7 becomes -3.
            drive.odometerStart = (int) Math.ceil(driveDO.odometerStart);
            drive.odometerEnd = (int) Math.ceil(driveDO.odometerEnd);
            data.addDrive(drive);
        }

        Units units = new Units();
        // drivesDO.units is dereferenced here, so it must be non-null.
        units.distanceUnit = drivesDO.units.distanceUnit;
        data.units = units;

        return data;
    }

    @NonNull
    private Calendar getCalendar(long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return calendar;
    }

    @NonNull
    private DataDetail getDetailXmlObject(@NonNull DrivesDO drivesDO) {
        DataDetail dataDetail = new DataDetail();
        for (DriveDO driveDO : drivesDO.drives) {
            DriveDetail driveDetail = new DriveDetail();
            driveDetail.startDate = new java.util.Date(driveDO.startDateTime);
            driveDetail.endDate = new java.util.Date(driveDO.endDateTime);
            driveDetail.startTime = new Time(driveDO.startDateTime);
            driveDetail.endTime = new Time(driveDO.endDateTime);
            driveDetail.totalDriveTime = driveDO.totalDriveTime / 1000;
            driveDetail.carVIN = driveDO.carVIN;
            driveDetail.carName = driveDO.carName;
            driveDetail.driveType = driveDO.driveType;
            driveDetail.odometerStart = roundDoubleByCeil(driveDO.odometerStart);
            driveDetail.odometerEnd = roundDoubleByCeil(driveDO.odometerEnd);
            // This writes the enum constant's name, and carType must be non-null.
            driveDetail.carType = driveDO.carType.name();
            driveDetail.driveTime = driveDO.driveTime / 1000;
            driveDetail.distance = roundDoubleByCeil(driveDO.distance);
            driveDetail.driveCost = driveDO.driveCost;
            driveDetail.averageConsumption = driveDO.averageConsumption;
            driveDetail.refueling = driveDO.refueling;
            driveDetail.efficiency = roundDoubleByCeil(driveDO.efficiency);
            driveDetail.expenses = driveDO.expenses;
            driveDetail.comment = driveDO.comment;

            // A GPS element is set only when the DriveDO reports that location as valid; otherwise
            // it is left null on the detail object.
            if (driveDO.isStartLocationValid()) {
                StartGPS startGPS = new StartGPS();
                startGPS.lat = driveDO.startLocationLat;
                startGPS.lon = driveDO.startLocationLon;
                driveDetail.startGPS = startGPS;
            }
            if (driveDO.isEndLocationValid()) {
                EndGPS endGPS = new EndGPS();
                endGPS.lat = driveDO.endLocationLat;
                endGPS.lon = driveDO.endLocationLon;
                driveDetail.endGPS = endGPS;
            }

            driveDetail.startAddress = driveDO.startAddress;
            driveDetail.endAddress = driveDO.endAddress;
            dataDetail.addDrive(driveDetail);
        }

        UnitsDetail unitsDetail = new UnitsDetail();
        // Unlike the overview, the detail export also carries consumption and currency units.
        unitsDetail.consumption = drivesDO.units.consumption;
        unitsDetail.currency = drivesDO.units.currency;
        unitsDetail.distanceUnit = drivesDO.units.distanceUnit;
        dataDetail.units = unitsDetail;

        return dataDetail;
    }

}
