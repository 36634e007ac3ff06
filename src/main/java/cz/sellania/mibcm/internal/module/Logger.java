package cz.sellania.mibcm.internal.module;

import android.util.Log;

/**
 * Error log of the library's protocol code. A null message (an exception without one) is logged
 * as the text "null".
 */
public class Logger {

    private Logger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
