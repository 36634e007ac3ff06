package cz.quatano.misc.hockeyapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cz.quatano.misc.http.ServerAddress;
import cz.quatano.misc.storage.StorageUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class taking care of sending custom crash reports
 */
public class CustomCrashSender
{
    private static final String TAG = "CustomCrashSender";

    /**
     * %s is filled with the app id passed to sendReport.
     */
    protected static final String CRASH_UPLOAD_URI = "https://rink.hockeyapp.net/api/2/apps/%s/crashes";
    protected static final String REPORT_FILE_PREFIX = "custom_crash_report";
    protected static final String REPORT_STORAGE_FOLDER = "custom_crash_reports";

    /**
     * Opens stream and reads it to the string.
     *
     * @param is Inputstream to read
     *
     * @return Stream content as string
     *
     * @throws IOException When anything fails
     */
    @NonNull
    private String readStream(@NonNull InputStream is) throws IOException
    {
        StringBuilder response = new StringBuilder();
        String line;
        // Uses the platform default charset. Lines are joined with single newlines and no trailing
        // newline.
        BufferedReader read = new BufferedReader(new InputStreamReader(is));

        try
        {
            while ((line = read.readLine()) != null)
            {
                if (response.length() != 0)
                {
                    response.append("\n");
                }
                response.append(line);
            }
        }
        finally
        {
            read.close();
        }

        return response.toString();
    }

    /**
     * Sends custom crash report
     *
     * @param context Context of sending app - must be not null
     * @param report  Report to send
     * @param appId   Hockey app id to send to
     *
     * @return True when report has been sent, false if not
     */
    public boolean sendReport(@NonNull Context context, @NonNull CustomCrashReport report, @NonNull String appId)
    {
        String params = report.getUrlEncoded();

        // Null when encoding failed in the report. Such a report is neither sent nor saved.
        if (!TextUtils.isEmpty(params))
        {
            HttpURLConnection connection = null;
            try
            {
                connection =
                        (HttpURLConnection) (new URL(ServerAddress.resolve(String.format(CRASH_UPLOAD_URI, appId)))).openConnection();

                // Send data
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is URL-encoded ASCII, so its default-charset byte count equals the char
                // count that writeBytes sends, one low byte per char.
                connection.setRequestProperty("Content-Length", Integer.toString(params.getBytes().length));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();

                // Connect
                connection.connect();

                // Check response
                int code = connection.getResponseCode();
                // Any 2xx counts as delivered, and the stored copy, if any, is then deleted.
                if (code >= 200 &&
                    code < 300
                        )
                {
                    // Valid response, delete stored report
                    if (!report.deleteSourceFile())
                    {
                        // Still returns true because the server took the report. The leftover file
                        // may be sent again on the next resend.
                        Log.e(TAG,
                              String.format("Could not delete successfully sent custom crash report file %s",
                                            report.getSourceFile() != null ? report.getSourceFile().getAbsolutePath() : "unknown"));
                    }

                    return true;
                }

                // Remember as unsent
                saveReport(context, report);

                // Log (unsuccessful operation)
                String response = "";
                try
                {
                    // HttpURLConnection throws here for 4xx and 5xx statuses, so the body is often
                    // empty. Any failure is ignored so logging cannot change the result.
                    response = readStream(connection.getInputStream());
                }
                catch (Exception ignored)
                {
                }
                Log.e(TAG, String.format("Custom HockeyApp crash could not be send. Server response: %d - %s\n\t%s",
                                         connection.getResponseCode(),
                                         connection.getResponseMessage(),
                                         response));

                // No more action from here
                return false;
            }
            catch (Exception e)
            {
                // Remember as unsent
                saveReport(context, report);

                // Log (unsuccessful operation)
                Log.e(TAG, "Exception during custom crash report sending", e);
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }

        // Sending failed
        return false;
    }

    /**
     * Resend all unsent reports from storage
     *
     * @param context App context
     * @param appId   Hockey app id to send to
     *
     * @return Number of reports (re)sent
     */
    public int resendReports(Context context, String appId)
    {
        int sentCount = 0;

        try
        {
            File reportsDir = getCustomCrashFolder(context);
            if (reportsDir.exists() &&
                reportsDir.isDirectory()
                    )
            {
                // Get all reports to resend
                File[] reports = reportsDir.listFiles();
                // listFiles returns null on an I/O error, and then nothing is resent.
                if (reports != null)
                {
                    // Load and send each report
                    for (File crashFile : reports)
                    {
                        // Stays null when loading fails, so the send below is skipped.
                        CustomCrashReport report = null;

                        // Load report form crash file
                        try
                        {
                            report = new CustomCrashReport(crashFile);
                        }
                        catch (IOException e)
                        {
                            // Illegal file - delete
                            Log.e(TAG, String.format("Could not load report from file %s - deleting...", crashFile.getAbsolutePath()), e);
                            // Every file in the folder is read whatever its name, and anything not
                            // in report format is deleted.
                            if (crashFile.exists() &&
                                !crashFile.delete()
                                    )
                            {
                                // At least logging here
                                Log.e(TAG, String.format("Could not delete corrupted crash file %s", crashFile.getAbsolutePath()));
                            }
                        }

                        // Send loaded report
                        if (report != null &&
                            sendReport(context, report, appId)
                                )
                        {
                            // Only successful sends are counted. A failed send keeps its file for
                            // the next run, because saveReport skips reports that already have a
                            // source file.
                            ++sentCount;
                        }
                    }
                }
            }
        }
        catch (IOException exception)
        {
            // Log (unsuccessful operation)
            Log.e(TAG, "Exception during resending reports", exception);
        }

        return sentCount;
    }

    /**
     * Saves report to storage folder
     *
     * @param context App context
     * @param report  Report to store
     */
    public void saveReport(Context context, CustomCrashReport report)
    {
        // A report loaded from or already saved to a file is not written again, so retries never
        // create duplicate files.
        if (report.getSourceFile() == null)
        {
            try
            {
                // createTempFile picks a unique name in the report folder and creates an empty
                // file, which saveToFile then deletes and rewrites.
                File reportFile = File.createTempFile(REPORT_FILE_PREFIX, null, getCustomCrashFolder(context));
                report.saveToFile(reportFile);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Could not save unsent custom crash report", e);
            }
        }
    }

    /**
     * @param context App context
     *
     * @return Folder where custom crash reports are placed
     */
    public File getCustomCrashFolder(@NonNull Context context) throws IOException
    {
        File storageFolder = new File(StorageUtils.getCacheDir(context), REPORT_STORAGE_FOLDER);

        if (!storageFolder.exists())
        {
            // mkdirs also creates missing parents. Failure makes callers skip saving or resending.
            if (!storageFolder.mkdirs())
            {
                throw new IOException("Could not create crash folder");
            }
        }

        return storageFolder;
    }
}
