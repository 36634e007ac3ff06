package cz.quatano.android.oneapp.addon.logbook.app.export.service.command;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DriveDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.DrivesDO;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ExportResult;
import cz.quatano.android.oneapp.addonlib.AddonApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Abstract class which provides base Utility methods for file creation used in all export services.
 */
public abstract class BaseExportCommand implements IExportCommand {

    /**
     * The pattern has no colons, so its output can be used in file and zip entry names.
     */
    private static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());

    protected static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.getDefault());
    protected static final long SECOND_MS = 1000;

    private final String mTimeString;

    /**
     * Constructor
     */
    public BaseExportCommand() {
        // The time stamp is taken once, when the command is built, so every file this instance
        // writes (CSV and zip) carries the same suffix. Create a new command for each export to
        // get a fresh stamp.
        mTimeString = FILE_TIME_FORMAT.format(new Date());
    }

    /**
     * Gets the logbook folder. If it does not exist, creates it.
     */
    @Nullable
    protected File getLogbookFolder(AddonApplication application) {
        File logbookFolder = new File(application.getExternalCacheDir(), "logbook-exp");
        // Check existence first, so that mkdirs returning false for an existing folder is not
        // treated as failure.
        if (!logbookFolder.exists() && !logbookFolder.mkdirs()) {
            application.onError(null, "Could not create logbook folder on path %s", logbookFolder.getAbsolutePath());
            return null;
        }

        return logbookFolder;
    }

    /**
     * Rounds a double number to specific integer with ceil method.
     * @param number The number to be rounded.
     * @return The rounded number.
     */
    @SuppressWarnings("SameParameterValue")
    protected int roundDoubleByCeil(double number) {
        return (int) Math.ceil(number);
    }

    /**
     * Rounds a double number to specific integer with ceil method and returns it as String value.
     * @param number The number to be rounded.
     * @return The rounded number as a String.
     */
    protected String formatAndRoundDoubleByCeil(double number) {
        // Rounds up, then formats with the default locale's grouping. For example, 1234.2 gives
        // "1,235" in an English locale.
        return NUMBER_FORMAT.format(Math.ceil(number));
    }

    /**
     * Delete folder contents
     *
     * @param folder folder to delete contents from
     */
    public boolean deleteContents(File folder) {
        boolean success = true;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children go first because File.delete fails on a non-empty directory. If a
                    // child fails, the directory delete below also fails and success becomes
                    // false. The passed folder itself is kept.
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Timber.w("Failed to delete %s", file);
                    success = false;
                }
            }
        }
        return success;
    }

    public ExportResult exportWithPhotos(@NonNull File fileToZip, String prefix, @NonNull Application application, @NonNull DrivesDO drivesDO) {

        // If the logbook folder cannot be created, this file is null. Opening the stream then
        // throws, and the catch below turns that into a result with a null file.
        File zipFile = getOutputFile(getLogbookFolder(application), prefix, "zip");
        ZipOutputStream zos = null;
        try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            zip(zos, fileToZip, fileToZip.getName());

            for (DriveDO driveDO : drivesDO.drives) {
                for (int i = 0; i < driveDO.photos.size(); i++) {
                    String photoPath = driveDO.photos.get(i);
                    File photoFile = new File(photoPath);
                    // Entry names come from the drive start time plus a 1-based index, so photos
                    // of different drives stay apart unless two drives start in the same second.
                    zip(zos, photoFile, getPhotoZipName(photoFile, driveDO.startDateTime, i));
                }
            }

            zos.close();

        } catch (Throwable t) {
            Timber.e(t, "Could not zip images");
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ignored) {
                }
            }
            zipFile = null;
            File logbookFolder = getLogbookFolder(application);
            if (logbookFolder != null) {
                deleteContents(logbookFolder);
            }
        }
        return new ExportResult(zipFile, ELogbookExportFormat.ZIP);
    }

    /**
     * Gets the file from given folder with specific name, time stamp and desired extension.
     * @param folder Folder with export base folder.
     * @param typeString The name of the export file.
     * @param extension Desired file extension.
     * @return The created File.
     */
    @Nullable
    protected File getOutputFile(File folder, String typeString, String extension) {
        if (folder == null) {
            return null;
        }

        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }

        // For example, "overview" and "csv" give logbook_overview_<time>.csv. An extension that
        // already starts with a dot is not given a second one.
        return new File(
                folder,
                TextUtils.concat("logbook_", typeString, "_", mTimeString, extension.startsWith(".") ? "" : ".", extension).toString()
        );
    }

    private void zip(ZipOutputStream zos, File fileToZip, String zipName) throws IOException {
        // A missing photo is skipped silently, so one deleted file does not abort the archive.
        if (fileToZip == null || !fileToZip.exists()) {
            return;
        }

        InputStream inputStream = new BufferedInputStream(new FileInputStream(fileToZip));
        try {
            ZipEntry entry = new ZipEntry(zipName);
            zos.putNextEntry(entry);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                zos.write(buffer, 0, bytesRead);
            }
            zos.closeEntry();
        } finally {
            inputStream.close();
        }
        zos.flush();
    }

    private String getPhotoZipName(File photoFile, long dateTime, int index) {
        // getFileExtensionFromUrl can return empty for paths it cannot parse. The fallback reads
        // only the image header (inJustDecodeBounds), so no pixel memory is allocated.
        String extension = MimeTypeMap.getFileExtensionFromUrl(photoFile.getPath());
        if (extension == null || extension.length() == 0) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getAbsolutePath(), bmOptions);
            if (bmOptions.outMimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(bmOptions.outMimeType);
            }
        }

        //If still is null or empty, provide a default value
        if (TextUtils.isEmpty(extension)) {
            extension = "jpg";
        }

        return TextUtils.concat(
                FILE_TIME_FORMAT.format(new Date(dateTime)),
                "_", Integer.toString(index + 1), extension.startsWith(".") ? "" : ".", extension
        ).toString();
    }
}
