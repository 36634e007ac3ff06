package cz.quatano.misc.hockeyapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;

/**
 * Class handling simple report containing logged data as well as present info on device.
 * Unlike normal HockeyApp crash reports, these can be sent any time.
 *
 * <p>Rules to logs:<br>
 *     <li><b>log</b> - Maximum length of log is 200KB with oldest part of log cropped in case
 *     it has to match to the limitation (i.e. last 200KB is kept in log)</li>
 *     <li><b>description</b> - textual description of crash (eg. what user was doing prior to crash)
 *     has no limit.</li>
 *     <li><b>name</b> - User ID - max length 255 characters - any characters above this limit are cropped</li>
 *     <li><b>phone</b> - Contact - max length 255 characters - any characters above this limit are cropped</li>
 * </p>
 */
@SuppressWarnings("unused")
public class CustomCrashReport implements Serializable
{
    private static final String TAG = "CustomCrashReport";
    private static final int ENTRY_MAX_CHARS = 255;
    /**
     * Byte limit for header plus log, applied before URL encoding. The encoded text sent or saved
     * is longer.
     */
    private static final int LOG_MAX_SIZE = 200 * 1024;
    private static final String UTF8 = "UTF-8";
    /**
     * Matched against a reloaded file. It expects the URL-encoded header written by
     * createCrashLog, where ':' becomes %3A, space '+' and newline %0A.
     */
    private static final String REPORT_CONSISTENCY_REGEX =
            "^raw=Package%3A\\+.*%0AVersion%3A\\+.*%0AAndroid%3A\\+.*%0AManufacturer%3A\\+.*%0AModel%3A\\+.*%0ADate%3A\\+.*%0A%0A.*(&description=*.)?(&userID=*.)?(&contact=*.)?";

    private static final String NAME_RAW = "raw=%s";
    private static final String NAME_DESCRIPTION = "&description=%s";
    private static final String NAME_CONTACT = "&contact=%s";
    private static final String NAME_USER_ID = "&userID=%s";

    private String mUrlEncoded;
    private File mSourceFile;

    /**
     * Constructor
     *
     * @param context     Application context (Activity context may cause problems)
     * @param log         Additional (relevant) log output to be sent with report
     * @param description Description of crash conditions (eg. what user was doing prior to crash)
     * @param name        UserId
     * @param phone       Contact
     *
     * @throws IllegalArgumentException When log is null or empty
     */
    public CustomCrashReport(@NonNull Context context, @NonNull String log, @Nullable String description, @Nullable String name, @Nullable String phone)
            throws IllegalArgumentException
    {
        try
        {
            StringBuilder buffer = new StringBuilder();
            // The empty check runs before any header is built. Its IllegalArgumentException is not
            // caught below and reaches the caller.
            if (!TextUtils.isEmpty(log))
            {
                // The log is turned into bytes with the platform default charset and cut to size
                // in createCrashLog before encoding.
                buffer.append(String.format(NAME_RAW,
                        URLEncoder.encode(createCrashLog(context, log.getBytes()), UTF8)));
            }
            else
            {
                throw new IllegalArgumentException("Log cannot be empty");
            }
            if (!TextUtils.isEmpty(description))
            {
                buffer.append(String.format(NAME_DESCRIPTION, URLEncoder.encode(description, UTF8)));
            }
            if (!TextUtils.isEmpty(name))
            {
                // The limit counts UTF-16 chars before encoding, so the encoded value can exceed
                // 255.
                if (name.length() > ENTRY_MAX_CHARS)
                {
                    name = name.substring(0, ENTRY_MAX_CHARS);
                }
                buffer.append(String.format(NAME_USER_ID, URLEncoder.encode(name, UTF8)));
            }
            if (!TextUtils.isEmpty(phone))
            {
                if (phone.length() > ENTRY_MAX_CHARS)
                {
                    phone = phone.substring(0, ENTRY_MAX_CHARS);
                }
                buffer.append(String.format(NAME_CONTACT, URLEncoder.encode(phone, UTF8)));
            }

            // Parts always come in the order raw, description, userID, contact. Null or empty
            // optional fields are left out.
            mUrlEncoded = buffer.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8. A null result makes CustomCrashSender
            // neither send nor save the report.
            mUrlEncoded = null;
        }

        // Not backed by a file until saveToFile succeeds.
        mSourceFile = null;
    }

    /**
     * Constructor - for late deserialization and sending
     *
     * @param source File containing serialized report
     */
    public CustomCrashReport(File source) throws IOException
    {
        StringBuilder buffer = new StringBuilder();
        BufferedReader read = new BufferedReader(new FileReader(source));
        String line;

        // URL encoding leaves no raw line breaks, so joining lines without separators restores the
        // exact saved string.
        try
        {
            while ((line = read.readLine()) != null)
            {
                buffer.append(line);
            }
        }
        finally
        {
            read.close();
        }
        // Set before validation, but a failed check throws, so such an instance never reaches the
        // caller.
        mSourceFile = source;
        mUrlEncoded = buffer.toString();

        if (!mUrlEncoded.matches(REPORT_CONSISTENCY_REGEX))
        {
            throw new IOException(String.format("File %s is not matching custom crash report format",
                                                source.getAbsolutePath()));
        }
    }

    /**
     * Generates report header
     * Format:
     * Package: %Package%
     * Version: %Version%
     * Android: %Android version%
     * Manufacturer: %Manufacturer of device%
     * Model: %Model of device%
     * Date: %Date at which log is created%
     *
     * @param context Application context
     * @param crash   Log buffer
     *
     * @return Whole crash log content
     */
    private String createCrashLog(Context context, byte[] crash)
    {
        StringBuilder buffer = new StringBuilder();

        // Package
        String packageName = context.getApplicationContext().getPackageName();
        buffer.append(String.format("Package: %s\n", packageName));

        // Version
        try
        {
            // The Version line is left out when package info cannot be found.
            buffer.append(String.format("Version: %s\n",
                                        context.getPackageManager().getPackageInfo(packageName, 0).versionCode));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // No version info :(
        }

        // Android version
        buffer.append(String.format("Android: %s\n", Build.VERSION.RELEASE));

        // Device manufacturer
        buffer.append(String.format("Manufacturer: %s\n", Build.MANUFACTURER));

        // Device model
        buffer.append(String.format("Model: %s\n", Build.MODEL));

        // Date of generating this log
        buffer.append(String.format("Date: %s\n", (new Date()).toString()));

        // Empty line separating header from crash data
        buffer.append("\n");
        // Header bytes use the platform default charset, as do the log bytes and the returned
        // String.
        byte[] header = buffer.toString().getBytes();

        // Check size invariant
        int maxBufferSize = LOG_MAX_SIZE - header.length;
        // Keeps the newest bytes. Example: a 300-byte header leaves 204500 bytes, so a 250000-byte
        // log loses its first 45500 bytes.
        if (crash.length > maxBufferSize)
        {
            crash = Arrays.copyOfRange(crash, crash.length - maxBufferSize, crash.length);
        }

        // Merge header & buffer
        byte[] fullLog = Arrays.copyOf(header, header.length + crash.length);
        System.arraycopy(crash, 0, fullLog, header.length, crash.length);

        return new String(fullLog);
    }

    /**
     * Saves report to file
     *
     * @param reportFile File to save (if exists will be overwritten) to.
     *                   <b>MUST</b> be writable
     *
     * @throws IOException On any error
     */
    public void saveToFile(@NonNull File reportFile) throws IOException
    {
        // Pre-clear
        if (reportFile.exists())
        {
            // An existing file is replaced. If it cannot be deleted, nothing is written and the
            // source file stays unchanged.
            if (!reportFile.delete())
            {
                throw new IOException(String.format("Could not delete file %s", reportFile.getAbsolutePath()));
            }
        }

        // Parent file creation
        if (reportFile.getParentFile() != null &&
            !reportFile.getParentFile().exists()
                )
        {
            if (!reportFile.getParentFile().mkdirs())
            {
                throw new IOException(String.format("Could not create parent file for %s",
                                                    reportFile.getAbsoluteFile()));
            }
        }

        // Write
        BufferedWriter write = new BufferedWriter(new FileWriter(reportFile));
        try
        {
            // The content is URL-encoded, so it holds only ASCII whatever the default charset.
            write.write(mUrlEncoded);
        }
        finally
        {
            write.close();
        }

        // Set it as source
        mSourceFile = reportFile;
    }

    /**
     * Delete source file
     *
     * @return true when there is no source file left, false when deletion failed
     */
    public boolean deleteSourceFile()
    {
        if (mSourceFile != null &&
            mSourceFile.exists()
                )
        {
            // The reference is cleared, so later calls return true without touching the disk.
            if (mSourceFile.delete())
            {
                mSourceFile = null;
                return true;
            }

            // The reference is kept so deletion can be retried.
            return false;
        }

        // No file, or it is already gone. Nothing is left to delete, so this counts as success.
        mSourceFile = null;
        return true;
    }

    /**
     * @return Source file (if class was created from file or saved to file) or null
     */
    @Nullable
    public File getSourceFile()
    {
        return mSourceFile;
    }

    /**
     * @return Encoded message for POST
     */
    @Nullable
    public String getUrlEncoded()
    {
        return mUrlEncoded;
    }
}
