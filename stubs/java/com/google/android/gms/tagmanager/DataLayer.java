/*
 * Stand-in for com.google.android.gms.tagmanager.DataLayer of Google Tag Manager, which no
 * registry serves. Only what this project calls: an in-memory key/value layer.
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    private final Map<String, Object> mValues = new HashMap<>();

    public synchronized void push(Map<String, Object> update) {
        mValues.putAll(update);
    }

    public synchronized void push(String key, Object value) {
        mValues.put(key, value);
    }

    public synchronized void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>(update);
        values.put(EVENT_KEY, eventName);
        push(values);
    }

    public synchronized Object get(String key) {
        return mValues.get(key);
    }
}
