/*
 * Handles incoming car data on one background HandlerThread: each data object becomes telemetry
 * metrics, saved to the database under the current vehicle id. Metrics that arrive before an id is
 * known are held in memory and written once a VehicleID object supplies one. A flush message
 * clears the id and drops that buffer. After each save, and on a flush, an upload thread running
 * TelemetryApiSendingRunnable is started if none is alive. Callers use the static postData and
 * flushData; the vehicle id, buffer and upload thread are touched only from handleMessage.
 */
package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;
import cz.quatano.android.oneapp.lib.App;

import java.util.ArrayList;

import timber.log.Timber;

public class TelemetryDataHandler extends Handler {

    private static final String HANDLER_THREAD_NAME = "telemetryThread";

    /**
     * Created lazily by the first postData or flushData call.
     */
    private static TelemetryDataHandler sInstance;
    private static HandlerThread sHandlerThread;

    private static final int MSG_WHAT_DATA = 0;
    private static final int MSG_WHAT_FLUSH = 1;

    private String mVehicleId = null;
    private ArrayList<CarTelemetryMetric> mNonVehicleIdMetrics = new ArrayList<>();

    private Thread mTelemetrySendingThread;

    private static TelemetryDataHandler getInstance() {

        if (sInstance == null) {
            sInstance = new TelemetryDataHandler();
        }
        return sInstance;
    }

    /**
     * Starts a new named thread when none exists or the previous one has died; its Looper runs
     * handleMessage.
     */
    private static HandlerThread getHandlerThread() {

        if (sHandlerThread == null || !sHandlerThread.isAlive()) {

            sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            sHandlerThread.start();
        }
        return sHandlerThread;
    }

    public static boolean flushData() {

        return getInstance().sendEmptyMessage(MSG_WHAT_FLUSH);
    }

    public static boolean postData(@NonNull DataObject dataObject) {

        Message m = getInstance().obtainMessage(MSG_WHAT_DATA, dataObject);
        return getInstance().sendMessage(m);
    }

    private TelemetryDataHandler() {

        super(getHandlerThread().getLooper());
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case MSG_WHAT_DATA:
                if (msg.obj != null && msg.obj instanceof DataObject) {

                    DataObject dataObject = (DataObject) msg.obj;

                    // A VehicleID updates the id before it is converted, so its own metrics are
                    // already saved under the new id.
                    if (dataObject instanceof VehicleID) {

                        String vehicleId = ((VehicleID) dataObject).getId();
                        // Receiving the same id again changes nothing, so the buffer is written
                        // only when the id changes.
                        if (!TextUtils.equals(vehicleId, mVehicleId)) {

                            setVehicleId(vehicleId);
                        }
                    }

                    CarTelemetryMetric[] telemetryMetrics = TelemetryMetricConvert.getCarTelemetryMetics(dataObject);
                    if (telemetryMetrics != null && telemetryMetrics.length > 0) {

                        for (CarTelemetryMetric metric : telemetryMetrics) {

                            onNewData(metric);
                        }
                    }
                }
                break;

            case MSG_WHAT_FLUSH:
                // A flush ends the current vehicle session; later metrics are buffered until a new
                // VehicleID arrives.
                setVehicleId(null);
                break;
        }
    }

    /**
     * A non-null id writes all buffered metrics under that id. A null id drops the buffer, waits
     * for any running upload and then starts a fresh one.
     */
    private void setVehicleId(@Nullable String vehicleId) {

        mVehicleId = vehicleId;

        if (mVehicleId == null) {
            mNonVehicleIdMetrics.clear();

            if (mTelemetrySendingThread != null && mTelemetrySendingThread.isAlive()) {
                try {
                    // The join blocks the handler thread until the upload ends; new messages wait
                    // in the queue meanwhile. An interrupt is ignored and a new upload still
                    // starts.
                    mTelemetrySendingThread.join();
                } catch (InterruptedException e) {
                }
            }

            mTelemetrySendingThread = new Thread(new TelemetryApiSendingRunnable());
            mTelemetrySendingThread.start();
        } else if (!mNonVehicleIdMetrics.isEmpty()) {

            for (CarTelemetryMetric metric : mNonVehicleIdMetrics) {

                saveMetric(mVehicleId, metric);
            }
            mNonVehicleIdMetrics.clear();
        }
    }

    /**
     * Metrics arriving before the first id, or after a flush, are buffered instead of saved.
     */
    private void onNewData(CarTelemetryMetric metric) {


        if (mVehicleId == null) {
            mNonVehicleIdMetrics.add(metric);
        } else {
            saveMetric(mVehicleId, metric);
        }
    }

    private void saveMetric(String vehicleId, CarTelemetryMetric carTelemetryMetric) {

        ContentResolver contentResolver = App.getInstance().getContentResolver();

        TelemetryDbEntry telemetryDbEntry = new TelemetryDbEntry(vehicleId, carTelemetryMetric);
        Uri dataUri = contentResolver.insert(TelemetryDbEntry.CONTENT_URI, telemetryDbEntry.getContentValues());

        // A failed insert is only logged, so that metric is lost.
        if (dataUri == null || ContentUris.parseId(dataUri) == -1) {

            Timber.e(
                    "Could not save telemetry db entry: %s\nUri: %s",
                    telemetryDbEntry.getContentValues().toString(),
                    dataUri != null ? dataUri.toString() : "null"
            );
        }

        // At most one upload thread runs at a time; the upload itself sends only once 100 rows are
        // stored.
        if (mTelemetrySendingThread == null || !mTelemetrySendingThread.isAlive()) {
            mTelemetrySendingThread = new Thread(new TelemetryApiSendingRunnable());
            mTelemetrySendingThread.start();
        }
    }
}
