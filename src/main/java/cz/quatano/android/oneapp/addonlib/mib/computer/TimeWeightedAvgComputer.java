/*
 * Extends AvgComputer to cut the incoming MIB data into time intervals. Each interval runs from
 * one accepted update to the next, and its length goes to the abstract compute. Registration also
 * subscribes EngineSpeed and records the registration time. Only updates at or after both the
 * registration time and the last accepted update close intervals. Older updates merely refresh the
 * stored object if they are newer than it.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;

import java.util.Hashtable;

public abstract class TimeWeightedAvgComputer extends AvgComputer {

    @Nullable
    protected Long mLastUpdateTime;

    @Nullable
    protected Long mMibRegistrationTime;

    /**
     * Average computer.
     *
     * @param context        {@link Context application context}
     * @param looper         thread looper to be used
     * @param preferenceName name of {@link android.content.SharedPreferences} file that will be
     *                       used for persistence storing of computation data
     */
    public TimeWeightedAvgComputer(Context context, Looper looper, String preferenceName) {
        super(context, looper, preferenceName);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        super.onClear(editor);
        mLastUpdateTime = null;
        mMibRegistrationTime = null;
    }

    @Override
    protected void onRegisterMib(MibClient mibClient) {
        super.onRegisterMib(mibClient);
        mibClient.addDataListener(this, EngineSpeed.class);
        // Updates stamped earlier than this moment are not counted as elapsed time.
        mMibRegistrationTime = System.currentTimeMillis();
    }

    @Override
    protected void onReleaseMib(MibClient mibClient) {
        super.onReleaseMib(mibClient);
        // Clearing both means the first update after registering again only sets the reference
        // point, so paused time is never counted.
        mLastUpdateTime = mMibRegistrationTime = null;
    }

    @Override
    protected void compute(Hashtable<String, DataObject> objects, @NonNull DataObject data) {
        // Example: registered at 1000 with no last update. An update at 900 is only stored. One at
        // 1200 becomes the reference but closes no interval, and the next at 1700 calls compute
        // with 500. A timestamp equal to the last one is accepted and gives an interval of 0.
        if (mMibRegistrationTime == null || data.getUpdatedAtTimestamp() < (mLastUpdateTime == null ? mMibRegistrationTime : mLastUpdateTime)) {
            DataObject o = objects.get(data.getClass().getName());
            // Stale data still replaces the stored copy when it is newer, so the map holds the
            // latest known value of each class.
            if (o == null || o.getUpdatedAtTimestamp() < data.getUpdatedAtTimestamp()) {
                objects.put(data.getClass().getName(), data);
            }
        } else {
            // Needs an earlier accepted update for the interval to have a start. It also skips
            // when the map is empty.
            if (!objects.isEmpty() && mLastUpdateTime != null) {
                compute(objects, data.getUpdatedAtTimestamp() - mLastUpdateTime);
            }
            mLastUpdateTime = data.getUpdatedAtTimestamp();
            objects.put(data.getClass().getName(), data);
        }
    }

    protected abstract void compute(Hashtable<String, DataObject> objects, long timeDiff);
}
