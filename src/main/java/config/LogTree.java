package config;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree of non-debug builds: only warnings and errors reach the system log.
 */
public class LogTree extends Timber.Tree {

    private static final String TAG = "OneApp";

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Timber has already appended the stack trace of t to the message.
        Log.println(priority, tag != null ? tag : TAG, message);
    }
}
