package cz.quatano.android.oneapp.addon.acceleration.util;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Measures the time between start and stop on the monotonic clock. Start begins a new measurement
 * from zero; stop keeps the time until the next start or reset.
 */
public class Stopwatch {

    private long mStartTime = 0;
    private long mStopTime = 0;
    private boolean mRunning = false;

    public void start() {
        mStartTime = SystemClock.elapsedRealtime();
        mRunning = true;
    }

    /**
     * Only a running stopwatch takes the stop time, so stopping again keeps the measured time.
     */
    public void stop() {
        if (mRunning) {
            mStopTime = SystemClock.elapsedRealtime();
            mRunning = false;
        }
    }

    public void reset() {
        mStartTime = 0;
        mStopTime = 0;
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * @return milliseconds since start while running, else between start and stop
     */
    public long getElapsedTime() {
        return mRunning ? SystemClock.elapsedRealtime() - mStartTime : mStopTime - mStartTime;
    }

    /**
     * @return whole seconds, 7250 ms gives "7"
     */
    public String getElapsedTimeWholePart() {
        return String.valueOf(getElapsedTime() / 1000);
    }

    /**
     * @return hundredths of the second with the separator, 7250 ms gives ".25"
     */
    public String getElapsedTimeDecimalPart() {
        return String.format(Locale.US, ".%02d", getElapsedTime() % 1000 / 10);
    }

    /**
     * @return seconds and milliseconds, 7250 ms gives "7.250"
     */
    public String getElapsedTimeString() {
        long time = getElapsedTime();
        return String.format(Locale.US, "%d.%03d", time / 1000, time % 1000);
    }
}
