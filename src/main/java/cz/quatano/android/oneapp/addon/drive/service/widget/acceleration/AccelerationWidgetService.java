/*
 * Collects lateral and longitudinal acceleration from the vehicle data client, forwards each raw
 * update to bound listeners, and keeps a 36-slot history of the farthest point seen in each
 * direction. onCreate fills the history with a zero placeholder and subscribes to both
 * acceleration types, and onDestroy releases that subscription. Each update stores one axis, and
 * once both stored axes are nonzero the pair becomes a candidate point for its angle bucket.
 * Listeners and history are reached through AccelerationWidgetBinder, which locks on the service,
 * the same monitor the update path holds.
 */
package cz.quatano.android.oneapp.addon.drive.service.widget.acceleration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model.AccelerationPoint;
import cz.quatano.android.oneapp.addon.drive.widget.big.acceleration.model.AccelerationStatistics;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccelerationWidgetService extends Service implements DataListener {

    /**
     * Width of one angle bucket; 360 / 10 gives the 36 slots of mCache.
     */
    private static final int ANGLE_STEP = 10;
    private AccelerationWidgetBinder binder;
    private Set<OnAccelerationDataChangeListener> listeners = new HashSet<OnAccelerationDataChangeListener>();
    private AccelerationStatistics accelerationStatsData;
    /**
     * Latest value of each axis; an update on one axis pairs with the other axis's last stored
     * value to form a point.
     */
    private float actualX, actualY;
    private final AccelerationPoint[] mCache = new AccelerationPoint[360 / ANGLE_STEP];

    @Override
    public void onCreate() {
        super.onCreate();

        accelerationStatsData = new AccelerationStatistics();

        // One shared origin point fills every slot. Any recorded point has two nonzero coordinates
        // and so lies farther out, which means it replaces the placeholder on first arrival.
        final AccelerationPoint zeroNotifier = new AccelerationPoint(0, 0);

        for (int i = 0; i < mCache.length; i++) {
            mCache[i] = zeroNotifier;
        }

        final Application app = Application.getInstance();

        // Without a data client nothing is subscribed, and the binder only ever serves the
        // placeholder history.
        if (app.getMibDataClient() != null) {
            app.getMibDataClient().addDataListener(this, LateralAcceleration.class);
            app.getMibDataClient().addDataListener(this, LongitudinalAcceleration.class);
        }
        binder = new AccelerationWidgetBinder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final Application app = Application.getInstance();
        if (app.getMibDataClient() != null) {
            app.getMibDataClient().releaseDataListener(this);
        }
        binder = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public synchronized void onDataUpdate(@NonNull DataObject dataObject) {
        if (dataObject instanceof LateralAcceleration) {
            notifyListeners(((LateralAcceleration) dataObject));
        } else if (dataObject instanceof LongitudinalAcceleration) {
            notifyListeners(((LongitudinalAcceleration) dataObject));
        }
    }

    private synchronized void notifyListeners(LongitudinalAcceleration accelerationY) {
        // Longitudinal values are converted to g before they are stored, while lateral values are
        // stored as received.
        actualY = (float) LongitudinalAcceleration.convertToG(accelerationY.getAcceleration());
        // A point is recorded only when both axes are nonzero; a zero on either axis skips the
        // history, but listeners still receive the update.
        if (actualY != 0 && actualX != 0) {
            addNewPoint(actualX, actualY);
        }

        if (!listeners.isEmpty()) {
            for (OnAccelerationDataChangeListener listener : listeners) {
                listener.onLongitudinalAcceleration(accelerationY);
            }
        }
    }

    private synchronized void notifyListeners(LateralAcceleration accelerationX) {
        actualX = (float) accelerationX.getAcceleration();
        if (actualY != 0 && actualX != 0) {
            addNewPoint(actualX, actualY);
        }

        if (!listeners.isEmpty()) {
            for (OnAccelerationDataChangeListener listener : listeners) {
                listener.onLateralAccelerationChange(accelerationX);
            }
        }
    }

    private void addNewPoint(float x, float y) {
        final AccelerationPoint newPoint = new AccelerationPoint(x, y);

        // Rounds angle / ANGLE_STEP to a bucket and wraps it by 36, so an angle of 360 gives 36
        // and folds into slot 0 together with angle 0.
        final int idx = (Math.round(newPoint.angle / ANGLE_STEP)) % mCache.length;

        final AccelerationPoint point = mCache[idx];
        // Keeps only the farthest point per bucket. A new point replaces the stored one and feeds
        // the statistics only when it is strictly farther from the origin; at equal distance the
        // old point stays.
        if (point == null || compare(point, newPoint) < 0) {
            mCache[idx] = newPoint;
            accelerationStatsData.updateStatistics(newPoint);
        }
    }


    /**
     * Compares the distances of two points from the origin.
     *
     * @param point first point
     * @param point2 second point
     * @return positive if the first point is farther from the origin, negative if closer, zero if equal
     */
    private int compare(@NonNull AccelerationPoint point, @NonNull AccelerationPoint point2) {
        final double radiusPoint = Math.sqrt(Math.pow(point.x, 2) + Math.pow(point.y, 2));
        final double radiusPoint2 = Math.sqrt(Math.pow(point2.x, 2) + Math.pow(point2.y, 2));
        return Double.compare(radiusPoint, radiusPoint2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    /**
     * Handed out by onBind; its listener methods lock on the service instance, so set changes
     * don't interleave with an update iterating the set.
     */
    public static class AccelerationWidgetBinder extends Binder {

        private final AccelerationWidgetService mService;

        public AccelerationWidgetBinder(AccelerationWidgetService mService) {
            this.mService = mService;
        }

        public void addAccelerationWidgetListener(OnAccelerationDataChangeListener listener) {
            if (mService != null) {
                synchronized (mService) {
                    mService.listeners.add(listener);
                }
            }
        }

        public void removeAccelerationWidgetListener(OnAccelerationDataChangeListener listener) {
            if (mService != null)
                synchronized (mService) {
                    mService.listeners.remove(listener);
                }
        }

        public synchronized List<AccelerationPoint> getHistoryData() {
            if (mService != null) {
                // Arrays.asList returns a fixed-size view backed by mCache, so callers see later
                // bucket replacements rather than a snapshot.
                return Arrays.asList(mService.mCache);
            }

            return new ArrayList<>();
        }

        public AccelerationStatistics getAccelerationStatistics() {
            return mService != null ? mService.accelerationStatsData : new AccelerationStatistics();
        }
    }
}
