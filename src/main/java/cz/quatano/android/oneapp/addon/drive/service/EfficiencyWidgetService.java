/*
 * Keeps a rolling 20-second history of an eco score for a widget. Each EcoHmiScore update only
 * stores the latest value and its arrival time. An endlessly repeating animator, started in
 * onCreate, appends a new point on every frame, easing from the previous point toward that latest
 * value. Each frame drops points older than 20 seconds from the front of the list. The same list
 * is then handed to every listener registered through the binder, so the animator callback and the
 * binder calls share both the list and the listener set.
 */
package cz.quatano.android.oneapp.addon.drive.service;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Service class that takes {@link EcoHmiScore} data and produce some output through {@link Binder}
 *
 */
public class EfficiencyWidgetService extends Service implements DataListener<EcoHmiScore>,
        ValueAnimator.AnimatorUpdateListener
{
    public static final float MAX_PERCENTAGE = 100f;
    /**
     * Span after a score update over which the easing factor grows from 0 to 1.
     */
    public static final long DIFF_ANIME_TIME = 1000L * 10;
    /**
     * The animated 0..1 value is never read, so this duration only sets the cycle length of an
     * animation that exists to produce frame callbacks.
     */
    public static final long ANIMATOR_DURATION = 1000L * 10;

    private ArrayList<Pair<Long, Float>> mGraphValues;
    private long mLastUpdateTime;
    private float mLastValue;
    private ValueAnimator mAnimator;
    private EfficiencyWidgetBinder mBinder;
    private HashSet<OnEfficiencyChangeListener> mListeners;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Application app = Application.getInstance();
        // Without a data client no scores arrive, so every point stays at the default mLastValue
        // of 0.
        if (app.getMibDataClient() != null)
        {
            app.getMibDataClient().addDataListener(this, EcoHmiScore.class);
        }

        mGraphValues = new ArrayList<>();
        mBinder = new EfficiencyWidgetBinder();
        mListeners = new HashSet<>();

        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.addUpdateListener(this);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(ANIMATOR_DURATION);
        mAnimator.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Application app = Application.getInstance();
        if (app.getMibDataClient() != null)
        {
            app.getMibDataClient().releaseDataListener(this);
        }

        mBinder = null;
        // Ending the animator stops the frame callbacks that build the history.
        mAnimator.end();
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onDataUpdate(@NonNull final EcoHmiScore data)
    {
        // Stores the score as a fraction, e.g. an average of 75 becomes 0.75.
        mLastValue = (float)(data.getAverageShort() / 100.0);
        mLastUpdateTime = System.currentTimeMillis();
    }


    @Override
    public void onAnimationUpdate(final ValueAnimator animation)
    {
        final long currentTime = System.currentTimeMillis();

        // animate data for displaying
        final float mult = Math.min((currentTime - mLastUpdateTime) / (float)DIFF_ANIME_TIME, 1f);
        final float from = mGraphValues.isEmpty() ? 1f : mGraphValues.get(mGraphValues.size() - 1).second;
        // With from 1.0, latest 0.6 and mult 0.4 this gives 0.84. Because from is the previous
        // frame's point rather than the value at the time of the update, successive frames close
        // the gap faster than linearly.
        final float percentage = from + ((mLastValue - from) * mult);

        // remove old values
        for (Iterator<Pair<Long, Float>> iterator = mGraphValues.iterator(); iterator.hasNext();)
        {
            final Pair<Long, Float> item = iterator.next();
            // Points are appended with the current time, so the list is in time order and the scan
            // can stop at the first point younger than 20 seconds.
            if (currentTime - item.first > 20000)
            {
                iterator.remove();
            }
            else
            {
                break;
            }
        }

        // add new value
        mGraphValues.add(new Pair<>(currentTime, percentage));

        // Listeners receive the live list, which later frames keep changing, not a snapshot.
        for (OnEfficiencyChangeListener listener : mListeners)
        {
            listener.onEfficiencyChange(mGraphValues);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Asks the system to restart the service after it is killed, keeping the animator and data
        // listener alive.
        return START_STICKY;
    }

    public class EfficiencyWidgetBinder extends Binder
    {
        public void addListener(OnEfficiencyChangeListener listener)
        {
            mListeners.add(listener);
        }

        public void removeListener(OnEfficiencyChangeListener listener)
        {
            mListeners.remove(listener);
        }
    }

    public interface OnEfficiencyChangeListener
    {
        void onEfficiencyChange(List<Pair<Long, Float>> history);
    }
}
