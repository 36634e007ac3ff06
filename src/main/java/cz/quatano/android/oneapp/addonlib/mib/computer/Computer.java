/*
 * Averages MIB data on one looper thread. MIB updates arrive through onDataUpdate from any thread
 * and are handed to the looper. There they go to compute together with mObjects, the shared map of
 * stored data objects, and then every OnRecomputedListener is told. mObjects and each subclass's
 * own fields survive restarts in a private SharedPreferences file. The constructor restores them
 * before anything else runs. Public operations go to the looper through runOnLooper: all of them
 * post asynchronously except fillIn, which waits for the result.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public abstract class Computer extends Handler implements DataListener {
    public interface OnRecomputedListener {
        void onRecomputed(Computer computer);
    }

    protected final Context mContext;
    /**
     * Each persisted entry is a JSON object whose "key" property holds the map key and whose
     * "dataObject" property holds the serialized data object.
     */
    private static final String SP_DATA_OBJECTS = "dataObjects",
            JSON_KEY_NAME = "key", JSON_DATA_OBJECT_NAME = "dataObject";
    /**
     * Created lazily on first use and shared by all computers.
     */
    private static Gson sGson;
    private final SharedPreferences mPreferences;
    private final HashSet<OnRecomputedListener> mListeners;

    /**
     * Keyed by strings chosen by the subclasses; TimeWeightedAvgComputer, for one, uses the data
     * class name.
     */
    protected final Hashtable<String, DataObject> mObjects;

    public Computer(Context context, Looper looper, String preferenceName) {
        super(looper);
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mListeners = new HashSet<>();
        mObjects = new Hashtable<>();
        // Null when nothing was saved, or when the last save found the map empty and removed the
        // key.
        Set<String> s = mPreferences.getStringSet(SP_DATA_OBJECTS, null);
        JsonObject jsonObj;
        String cn;
        DataObject data;
        if (s != null) {
            for (String item : s) {
                jsonObj = getGson().fromJson(item, JsonObject.class);
                cn = jsonObj.getAsJsonPrimitive(JSON_KEY_NAME).getAsString();
                data = DataObject.getFromJson(getGson(), jsonObj.getAsJsonObject(JSON_DATA_OBJECT_NAME), mContext);
                // An entry whose data object cannot be rebuilt from JSON is skipped, so one bad
                // entry does not stop the rest from loading.
                if (data != null && cn != null) {
                    mObjects.put(cn, data);
                }
            }
        }
        // This runs from the base constructor, before subclass constructor bodies and field
        // initializers. Overrides may therefore only set fields whose values nothing later
        // replaces.
        onReloadPersistent(mPreferences);
        // Off the looper thread the notification is posted, so listeners added before it runs
        // still receive it. On the looper thread it runs at once, while the listener set is still
        // empty.
        notifyListeners();
    }

    protected static Gson getGson() {
        if (sGson == null) {
            sGson = new GsonBuilder().create();
        }
        return sGson;
    }

    protected void onReloadPersistent(SharedPreferences prefs) {}

    protected void onSavePersistent(SharedPreferences.Editor editor) {}

    protected void onReset(SharedPreferences.Editor editor) {}

    protected void onClear(SharedPreferences.Editor editor) {}

    protected abstract void onFillIn(ContentValues values);

    protected void onReleaseMib(MibClient mibClient) {}

    protected void onRegisterMib(MibClient mibClient) {}

    @NonNull
    protected abstract Class<? extends DataObject>[] getComputerSourceDataObjects();

    protected abstract void compute(Hashtable<String, DataObject> objects, @NonNull DataObject data);

    /**
     * On the looper thread the runnable runs inline and synchronously. With wait set, it is posted
     * at the front of the queue, ahead of work posted earlier, and the caller blocks on the latch
     * until it finishes. An interrupt ends that wait early without a sign. Otherwise the runnable
     * is queued behind the existing work.
     */
    protected void runOnLooper(@NonNull final Runnable runnable, boolean wait) {
        if (getLooper().getThread().equals(Thread.currentThread())) {
            runnable.run();
        } else if (wait) {
            final CountDownLatch latch = new CountDownLatch(1);
            postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException ignored) {}
        } else {
            post(runnable);
        }
    }

    public final synchronized void savePersistent() {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPreferences.edit();
                // The map is written fresh on every save, so entries removed from mObjects also
                // disappear from storage.
                Set<String> s = new HashSet<>();
                if (mObjects.isEmpty()) {
                    // An empty map removes the key, which the constructor reads back as null and
                    // restores nothing.
                    editor.remove(SP_DATA_OBJECTS);
                } else {
                    DataObject data;
                    JsonObject jsonObj;
                    for (String key : mObjects.keySet()) {
                        data = mObjects.get(key);
                        jsonObj = new JsonObject();
                        jsonObj.addProperty(JSON_KEY_NAME, key);
                        jsonObj.add(JSON_DATA_OBJECT_NAME, data.getAsJson(getGson()));
                        s.add(getGson().toJson(jsonObj));
                    }
                    editor.putStringSet(SP_DATA_OBJECTS, s);
                }
                onSavePersistent(editor);
                // apply writes to disk asynchronously; the in-memory preferences reflect the
                // change at once.
                editor.apply();
            }
        }, false);
    }

    public final synchronized void registerMib(@NonNull final MibClient mibClient) {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                // Subscribes only the classes that the subclass lists. onRegisterMib overrides add
                // further classes after this loop.
                for (Class<? extends DataObject> clazz : getComputerSourceDataObjects()) {
                    mibClient.addDataListener(Computer.this, clazz);
                }
                onRegisterMib(mibClient);
            }
        }, false);
    }

    public final synchronized void releaseMib(@NonNull final MibClient mibClient) {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                // Uses the overload that drops every registration of this listener, including
                // classes added in onRegisterMib overrides.
                mibClient.releaseDataListener(Computer.this);
                onReleaseMib(mibClient);
            }
        }, false);
    }

    public final synchronized void clear() {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                // Clearing the editor wipes every key in the file, subclass keys included. onClear
                // therefore only has to reset in-memory fields.
                SharedPreferences.Editor editor = mPreferences.edit().clear();
                mObjects.clear();
                onClear(editor);
                editor.apply();
                notifyListeners();
            }
        }, false);
    }

    public final synchronized void reset() {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPreferences.edit();
                // Unlike clear, reset keeps mObjects and the stored data objects. What is dropped
                // is left entirely to the onReset overrides.
                onReset(editor);
                editor.apply();
                notifyListeners();
            }
        }, false);
    }

    @Override
    public final synchronized void onDataUpdate(@NonNull final DataObject data) {
        // Updates are computed one at a time in looper order, so compute never runs concurrently
        // with itself or with the other queued operations.
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                compute(mObjects, data);
                notifyListeners();
            }
        }, false);
    }

    /**
     * Off the looper thread this waits until the looper has filled the values.
     */
    public final void fillIn(final ContentValues values) {
        // Blocks until onFillIn has written into values. Because the task jumps the queue, data
        // updates that are already posted but not yet handled are not reflected in the values.
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                onFillIn(values);
            }
        }, true);
    }

    public final synchronized void addRecomputeListener(OnRecomputedListener listener) {
        mListeners.add(listener);
    }

    public final synchronized void removeRecomputeListener(OnRecomputedListener listener) {
        mListeners.remove(listener);
    }

    private synchronized void notifyListeners() {
        runOnLooper(new Runnable() {
            @Override
            public void run() {
                // Listeners are invoked on the looper thread, after the change that triggered
                // them.
                for (OnRecomputedListener listener : mListeners) {
                    listener.onRecomputed(Computer.this);
                }
            }
        }, false);
    }
}
