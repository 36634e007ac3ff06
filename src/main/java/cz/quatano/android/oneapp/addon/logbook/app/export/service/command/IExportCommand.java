package cz.quatano.android.oneapp.addon.logbook.app.export.service.command;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DrivesDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ExportResult;

/**
 * Interface for implementing different export commands
 *
 */
public interface IExportCommand {

    /**
     * Execute overview export
     *
     * @param application App context
     * @param drivesDO drives data to export
     * @param withPhotos whether to zip the export together with the drive photos
     * @return ExportResult or null
     */
    ExportResult executeOverviewExport(@NonNull Application application, @NonNull DrivesDO drivesDO, boolean withPhotos);

    /**
     * Execute detail export
     *
     * @param application App context
     * @param drivesDO drives data to export
     * @param withPhotos whether to zip the export together with the drive photos
     * @return ExportResult or null
     */
    ExportResult executeDetailExport(@NonNull Application application, @NonNull DrivesDO drivesDO, boolean withPhotos);
}
