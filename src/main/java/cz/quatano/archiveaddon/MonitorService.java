/*
 * Foreground service that records every data update from the MIB client to a new text file in the
 * app's external cache, one JSON object per line, and echoes each update's text over the default
 * EventBus. onCreate prepares the file, the shared writer thread and the data listener, then posts
 * true. onDestroy releases the listener, writes a final MibHelper.getUnmarked row and posts false.
 * All file writes are queued through writeRowToFile onto one background thread, so rows are
 * written in the order they were posted.
 */
package cz.quatano.archiveaddon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class MonitorService extends Service {
    File mLogFile;
    /**
     * serializeNulls writes fields whose value is null into each JSON row as explicit nulls
     * instead of leaving them out.
     */
    Gson mGson = new GsonBuilder().serializeNulls().create();
    /**
     * Static, so the background thread is created once per process and reused by later instances
     * of the service. Having a single thread keeps the file rows in posting order.
     */
    static Handler mHandler;
    private DataListener mDataListener = new DataListener() {
        @Override
        public void onDataUpdate(@NonNull DataObject dataObject) {
            // MibHelper sees each object before it is written; onDestroy later asks MibHelper for
            // its getUnmarked value.
            MibHelper.markClass(dataObject);
            writeData(dataObject);
        }

        private void writeData(@NonNull DataObject dataObject) {
            EventBus.getDefault().post(dataObject.toString());
            try {

                JsonObject jsonObject = dataObject.getAsJson(mGson);
                // Newlines are removed so each JSON object takes exactly one line of the file,
                // ending at the newLine written after it.
                writeRowToFile(jsonObject.toString().replace("\n",""));

            } catch (Exception e) {
                // A failure while serializing skips only this row; the text event above has
                // already been posted.
                e.printStackTrace();
            }
        }
    };

    /**
     * Pairs a running count with the most recent DataObject; inc increases the count and stores
     * the object.
     */
    private class Entry {
        DataObject mLastEntry = null;
        int mCount = 0;

        void increment() {
            mCount++;
        }

        public DataObject getLastEntry() {
            return mLastEntry;
        }

        void setLastEntry(DataObject lastEntry) {
            mLastEntry = lastEntry;
        }
    }

    private void inc(Entry entry, DataObject dataObject) {
        entry.increment();
        entry.setLastEntry(dataObject);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //create output directory if it does not exists
        File file = new File(getExternalCacheDir(), "archive-addon");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new RuntimeException("Could not create directory");
            }
        }
        try {
            // createTempFile adds a unique part to the name, so each creation of the service
            // starts a new log file.
            mLogFile =  File.createTempFile("log-oneapp-all_signals", ".txt",file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("whatever", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();

            mHandler = new Handler(handlerThread.getLooper());
        }
        MibHelper.initMiBDataListener(App.getInstance().getMibDataClient(), mDataListener);

        EventBus.getDefault().post(true);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification notification =
                new NotificationCompat.Builder(this)
                        .setContentTitle("Archive Addon")
                        .setContentText("recording...")
                        .build();

        // Runs in the foreground under notification id 321. START_STICKY asks the system to
        // recreate the service if its process is killed.
        startForeground(321, notification);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final MibClient mibDataClient = App.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.releaseDataListener(mDataListener);

            String value = MibHelper.getUnmarked();
            EventBus.getDefault().post(value);
            try {
                // Queued on the background thread, so this last row is written after onDestroy has
                // returned.
                writeRowToFile(value);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDataListener = null;
        EventBus.getDefault().post(false);
    }

    private void writeRowToFile(final String value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BufferedWriter writer = null;
                try {
                    // Append mode, opened once per row, adds each row to the end of the file
                    // created in onCreate.
                    writer = new BufferedWriter (new FileWriter(mLogFile, true));    //Set true for append mode
                    writer.write(value);
                    writer.newLine();   //Add new line
                    writer.flush();
                    writer.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Covers the case where write or flush throws before the close above. After a
                    // close that succeeded, closing a BufferedWriter again does nothing.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }


}
