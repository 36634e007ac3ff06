/*
 * Static helpers that forward tagged messages to android.util.Log at info, error or debug level,
 * but only when CustomBuildConfig.DEBUG is set. The m and p overloads also check DEBUG, and the
 * variants that take debugEnabled require both flags, and traceCall forwards to m. dumpIntent
 * writes an intent's action, categories and extras at info level without checking DEBUG.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cz.beldavik.oneapp.clevertanken.CustomBuildConfig;

import java.util.Iterator;
import java.util.Set;

public class Logger {

    public static final String GA_TAG = "Google Analytics";

    /**
     * Nothing is passed to Log when DEBUG is false, so callers need no check of their own.
     */
    public static void i(String TAG, String message) {
        if (CustomBuildConfig.DEBUG) {
            Log.i(TAG, message);
        }
    }

    public static void e(String TAG, String message) {
        if (CustomBuildConfig.DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static void d(String TAG, String message) {
        if (CustomBuildConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void m(String TAG, String funcName) {
        if (CustomBuildConfig.DEBUG) {
        }
    }

    /**
     * Has exactly the effect of m(TAG, funcName).
     */
    public static void traceCall(String TAG, String funcName) {
        m(TAG, funcName);
    }

    public static void m(String TAG, String funcName, boolean debugEnabled) {
        if (CustomBuildConfig.DEBUG && debugEnabled) {
        }
    }

    public static void p(String TAG, Object[] args) {
        if (CustomBuildConfig.DEBUG) {
        }
    }

    public static void p(String TAG, Object[] args, boolean debugEnabled) {
        if (CustomBuildConfig.DEBUG && debugEnabled) {
        }
    }

    /**
     * Writes nothing when the intent has no extras, even if it has an action or categories. Each
     * category is written with three leading spaces on a single line, and each extra is written as
     * key=value on its own line.
     */
    public static void dumpIntent(String TAG, Intent i) {
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            StringBuilder message = new StringBuilder();
            message.append(String.format("Intent: %s\n\r", i.getAction()));
            message.append("Categories -------------------------------------------------------------\n\r");
            Set<String> categories = i.getCategories();
            if (categories != null) {
                Iterator<String> it = categories.iterator();
                while (it.hasNext()) {
                    message.append(String.format("   %s", it.next()));
                }
            }
            message.append("Extras -------------------------------------------------------------\n\r");
            for (String key : keys) {
                message.append(key).append("=").append(bundle.get(key)).append("\n\r");
            }
            message.append("--------------------------------------------------------------------\n\r");
            Log.i(TAG, message.toString());
        }
    }
}
