/*
 * Keeps string-keyed preferences in one Gson JsonObject that is read from the given file at
 * construction and written back only by commit. The same instance acts as both preferences and
 * editor: edit returns this, so each put or remove changes the shared object at once. commit
 * serializes the whole object to a temporary file and renames it over the target, and apply runs
 * commit on a new thread with retries. Every write posts a change callback for each registered
 * listener to the main thread, and every method except apply synchronizes on the instance.
 */
package cz.quatano.android.oneapp.lib.misc;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Simple JSON SharedPreferences solution.
 */
public class JsonSharedPreferences implements SharedPreferences, SharedPreferences.Editor {

    private static final String TAG = "JsonSP";
    /**
     * Built with serializeNulls, so keys holding JsonNull are written out by commit and still
     * exist after a reload.
     */
    private final Gson mGson;
    /**
     * The single in-memory store: reads, puts and getAll's cleanup all act on it, and commit
     * writes it out whole.
     */
    private final JsonObject mJson;
    private final File mPropertiesFile;
    /**
     * A set, so registering the same listener twice keeps a single entry.
     */
    private final HashSet<OnSharedPreferenceChangeListener> mListeners;

    /**
     * Creates the instance of the JsonSharedPreferences.
     *
     * <b>Note</b><br/>Creating this instance is cost intensive. Try not to create this too much. Best is to create
     * instance once for the application wide usage.
     *
     * @param propertiesFile Desired properties file. The directory should already exist.
     *
     * @throws IOException If the existing properties file could not be read.
     */
    public JsonSharedPreferences(@NonNull File propertiesFile) throws IOException {
        mGson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
        mPropertiesFile = propertiesFile;
        mListeners = new HashSet<>();
        // Load the properties file if it exists, otherwise start with an empty object.
        if (mPropertiesFile.exists()) {
            FileReader fileReader = new FileReader(mPropertiesFile);
            try {
                mJson = mGson.fromJson(new JsonReader(fileReader), JsonObject.class);
            } finally {
                fileReader.close();
            }
        } else {
            mJson = new JsonObject();
        }
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        Map<String, Object> out = new HashMap<>();

        // Iterates over a copy because unsupported entries are removed from mJson inside the loop.
        for (Map.Entry<String, JsonElement> entry : new ArrayList<>(mJson.entrySet())) {
            // JsonNull values, stored by putString or putStringSet with null, appear as null
            // entries in the map.
            if (entry.getValue().isJsonNull()) {
                out.put(entry.getKey(), null);
            } else if (entry.getValue().isJsonArray()) {
                // Arrays come back as newly built string sets.
                out.put(entry.getKey(), getStringSet(entry.getKey(), null));
            } else if (entry.getValue().isJsonPrimitive()) {
                JsonPrimitive primitive = entry.getValue().getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    out.put(entry.getKey(), getBoolean(entry.getKey(), false));
                } else if (primitive.isNumber()) {
                    // Tries int first, then long, then float. Each next step runs only if the
                    // value does not fit exactly in the previous type. If all three fail, the key
                    // maps to null. The MIN_VALUE default is never returned, because the element is
                    // known to be a number.
                    Number value = null;
                    try {
                        // Example: "42" becomes Integer 42; "3000000000" overflows int and becomes
                        // Long 3000000000; "1.5" has a fraction, fails both exact conversions and
                        // becomes Float 1.5.
                        value = new BigDecimal(primitive.getAsString()).intValueExact();
                    } catch (NumberFormatException | ArithmeticException e) {
                        try {
                            value = new BigDecimal(primitive.getAsString()).longValueExact();
                        } catch (NumberFormatException | ArithmeticException e1) {
                            try {
                                value = getFloat(entry.getKey(), Float.MIN_VALUE);
                            } catch (NumberFormatException e3) {
                                //ignore
                            }
                        }
                    }
                    out.put(entry.getKey(), value);
                } else if (primitive.isString()) {
                    out.put(entry.getKey(), getString(entry.getKey(), null));
                } else {
                    mJson.remove(entry.getKey());
                }
            } else {
                // Nested JSON objects are not a preference type and are dropped from the in-memory
                // store; the file keeps them until the next commit.
                mJson.remove(entry.getKey());
            }
        }
        return out;
    }

    @Nullable
    @Override
    public synchronized String getString(String key, String defValue) {

        JsonElement element = mJson.get(key);
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            // Only string primitives match; a number or boolean stored under the key yields
            // defValue, not its text.
            if (primitive.isString()) {
                return primitive.getAsString();
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    @Nullable
    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValue) {

        JsonElement element = mJson.get(key);
        // A new set is built on each call, so changing the returned set does not change the store;
        // duplicate strings in the array collapse into one entry.
        if (element != null && element.isJsonArray()) {
            Set<String> value = new HashSet<>();
            JsonArray array = element.getAsJsonArray();

            for (JsonElement entry : array) {
                // Null elements, written by putStringSet for null strings, are restored as null.
                if (entry.isJsonNull()) {
                    value.add(null);
                } else {
                    value.add(entry.getAsString());
                }
            }
            return value;
        } else {
            return defValue;
        }
    }

    @Override
    public synchronized int getInt(String key, int defValue) {

        JsonElement element = mJson.get(key);
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            // Any numeric primitive is accepted, so a stored long or fractional value is narrowed
            // by Gson rather than yielding defValue.
            if (primitive.isNumber()) {
                return primitive.getAsInt();
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    @Override
    public synchronized long getLong(String key, long defValue) {

        JsonElement element = mJson.get(key);
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return primitive.getAsLong();
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {

        JsonElement element = mJson.get(key);
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return primitive.getAsFloat();
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {

        JsonElement element = mJson.get(key);
        if (element != null && element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            // Only JSON booleans match; a string such as "true" yields defValue.
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    @Override
    public synchronized boolean contains(String key) {
        // True even for keys holding JsonNull, for which getString and getStringSet still return
        // the default.
        return mJson.has(key);
    }

    @Override
    public synchronized Editor edit() {
        // The same object is its own editor, so puts change the live store immediately and readers
        // see them before commit or apply.
        return this;
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.remove(listener);
    }

    private synchronized void notifyListeners(String key) {
        // One main-thread task is posted per listener. Every put, remove and clear notifies, even
        // when the value is unchanged or the key was absent.
        for (final OnSharedPreferenceChangeListener listener : mListeners) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSharedPreferenceChanged(JsonSharedPreferences.this, key);
                }
            }, null);
        }
    }

    @Override
    public synchronized Editor putString(String key, String value) {

        mJson.remove(key);
        if (value != null) {
            mJson.add(key, new JsonPrimitive(value));
        } else {
            // A null value is stored as JsonNull instead of removing the key, so contains stays
            // true and getAll maps the key to null.
            mJson.add(key, JsonNull.INSTANCE);
        }
        notifyListeners(key);
        return this;

    }

    @Override
    public synchronized Editor putStringSet(String key, Set<String> values) {
        mJson.remove(key);
        if (values != null) {
            JsonArray array = new JsonArray();
            for (String value : values) {
                // Gson's JsonArray.add stores a null string as JsonNull, which getStringSet reads
                // back as null.
                array.add(value);
            }
            mJson.add(key, array);
        } else {
            mJson.add(key, JsonNull.INSTANCE);
        }
        notifyListeners(key);
        return this;
    }

    @Override
    public synchronized Editor putInt(String key, int value) {

        mJson.remove(key);
        mJson.add(key, new JsonPrimitive(value));
        notifyListeners(key);
        return this;
    }

    @Override
    public synchronized Editor putLong(String key, long value) {

        mJson.remove(key);
        mJson.add(key, new JsonPrimitive(value));
        notifyListeners(key);
        return this;
    }

    @Override
    public synchronized Editor putFloat(String key, float value) {

        mJson.remove(key);
        mJson.add(key, new JsonPrimitive(value));
        notifyListeners(key);
        return this;
    }

    @Override
    public synchronized Editor putBoolean(String key, boolean value) {

        mJson.remove(key);
        mJson.add(key, new JsonPrimitive(value));
        notifyListeners(key);
        return this;
    }

    @Override
    public synchronized Editor remove(String key) {

        mJson.remove(key);
        notifyListeners(key);
        return this;
    }

    @Override
    public synchronized Editor clear() {

        for (Map.Entry<String, JsonElement> entry : new ArrayList<>(mJson.entrySet())) {
            // Each key goes through remove on a copied entry list, so listeners get one
            // notification per key and the live entry set is not changed while it is being
            // iterated.
            remove(entry.getKey());
        }
        return this;
    }

    @Override
    public synchronized boolean commit() {
        // Write a temporary file first, then move it over the old file.
        File tempFile = new File(mPropertiesFile.getPath() + ".tmp");
        FileWriter fileWriter = null;
        try {
            // Writes the whole store, not only the changes made since edit; because the method is
            // synchronized, no put can alter the object during serialization.
            fileWriter = new FileWriter(tempFile);
            mGson.toJson(mJson, new JsonWriter(fileWriter));
            fileWriter.flush();
            fileWriter.close();
            // When the rename fails, commit returns false and the temporary file is not removed.
            if (!tempFile.renameTo(mPropertiesFile)) {
                Timber.e("Could not replace properties File %s", mPropertiesFile.getAbsolutePath());
                return false;
            }
            return true;
        } catch (IOException e) {
            Timber.e(e, "commit - Could not save json in File %s", mPropertiesFile.getAbsolutePath());
            return false;
        } finally {
            // Closes the writer when an exception skipped the close above; on the normal path this
            // second close has no effect.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    @Override
    public void apply() {
        // Returns at once; the write happens on a new thread, and its outcome is only logged by
        // commit.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // At most three attempts; after a failed attempt i it sleeps i seconds, so the
                // waits are 0, 1 and 2 seconds, the last one coming after the final attempt.
                for (int i = 0; i < 3 && !commit(); i++) {
                    try {
                        Thread.sleep(i * 1000);
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
            }
        }).start();
    }
}
