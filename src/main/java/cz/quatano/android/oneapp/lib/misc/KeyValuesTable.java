package cz.quatano.android.oneapp.lib.misc;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Simple mapping table implementation for getting array of values from a key.
 */
public class KeyValuesTable<K, V> {

    private final Hashtable<K, HashSet<V>> mTable;

    /**
     * Creates a new instance of this mapping table.
     */
    public KeyValuesTable() {
        this.mTable = new Hashtable<>();
    }

    /**
     * Puts a value under each of the given keys.
     *
     * @param keys Desired key values.
     * @param value Value to put. Null is also allowed.
     */
    public synchronized void put(K[] keys, V value) {
        for (K key : keys) {
            put(key, value);
        }
    }

    /**
     * Puts a desired key and value to the table.
     *
     * @param key Desired key.
     * @param value Desired value.
     */
    public synchronized void put(K key, V value) {
        HashSet<V> values = mTable.get(key);
        if (values == null) {
            values = new HashSet<>();
            mTable.put(key, values);
        }
        // Adding a value already present under the key has no effect.
        values.add(value);
    }

    /**
     * Removes a value from each of the given keys.
     *
     * @param keys Desired keys for removal.
     * @param value Desired value to get removed.
     */
    public synchronized void remove(K[] keys, V value) {
        for (K key : keys) {
            remove(key, value);
        }
    }

    /**
     * Removes a value from desired key.
     *
     * @param key Desired key for removal.
     * @param value Desired value to get removed.
     */
    public synchronized void remove(K key, V value) {
        HashSet<V> values = mTable.get(key);
        if (values != null) {
            values.remove(value);
            // Keys whose set becomes empty are dropped, so get() returns null for them and
            // getKeys() leaves them out.
            if (values.isEmpty()) {
                mTable.remove(key);
            }
        }
    }

    /**
     * Removes all occurrences of a value from the whole table.
     *
     * @param value Desired value to remove.
     */
    public synchronized void removeValue(V value) {
        // Iterates over a copy of the keys because remove() may delete entries while the loop
        // runs.
        Iterator<K> keys = new ArrayList<>(mTable.keySet()).iterator();
        while (keys.hasNext()) {
            K key = keys.next();
            remove(key, value);
        }
    }

    /**
     * Removes a key with all values from the table.
     *
     * @param key Desired key to remove from table.
     */
    public synchronized void removeKey(K key) {
        mTable.remove(key);
    }

    /**
     * Gets a list of available values for desired key.
     *
     * @param key Desired key to get values for.
     *
     * @return A list of value for desired key or <code>null</code> if not exist.
     */
    @Nullable
    public synchronized List<V> get(K key) {
        HashSet<V> values = mTable.get(key);
        // Never returns an empty list. A missing key gives null, and the list is a copy in no
        // defined order.
        if (values == null || values.isEmpty()) {
            return null;
        } else {
            return new ArrayList<>(values);
        }
    }

    /**
     * Get a list of all values in table.
     *
     * @return A list of values in table.
     */
    public synchronized List<V> getValues() {
        // A set is used so that a value held under several keys appears only once in the result.
        HashSet<V> values = new HashSet<>();

        // Iterate each the relations for a specific key.
        for (HashSet<V> entry : mTable.values()) {
            // Iterate through all values.
            for (V value : entry) {
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        }
        return new ArrayList<>(values);
    }

    /**
     * Get a list of all keys in table.
     *
     * @return A list of keys in table.
     */
    public synchronized List<K> getKeys() {
        return new ArrayList<>(mTable.keySet());
    }
}
