/*
 * Holds a list of entries, each pairing a numeric warning ID with a dynamic value string, and
 * compares two states entry by entry by position. The list comparison relies on the equals method
 * that Entry defines.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

public class CarVehicleState extends DataObject {

    public static class Entry {
        private final double mWarnID;
        private final String mDynamicValue;

        public Entry(double mWarnID, String mDynamicValue) {
            this.mWarnID = mWarnID;
            this.mDynamicValue = mDynamicValue;
        }

        public double getWarnID() {
            return mWarnID;
        }

        public String getDynamicValue() {
            return mDynamicValue;
        }

        /**
         * Rejects null and any object that is not an instance of this runtime class, then matches
         * the ID with == and the string with null-safe TextUtils.equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !getClass().isInstance(obj))
                return false;
            Entry other = (Entry) obj;
            return other.mWarnID == mWarnID && TextUtils.equals(other.mDynamicValue, mDynamicValue);
        }
    }

    private final List<Entry> mEntries;

    /**
     * The caller's list is stored as given, so later changes to it show through getEntries.
     */
    public CarVehicleState(List<Entry> entries) {
        mEntries = entries;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    /**
     * Null lists match only each other. Otherwise sizes must agree and entries are compared index
     * by index, so the same entries in a different order are unequal; for example, [A, B] against
     * [B, A] fails at index 0.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean shallowOnly) {
        CarVehicleState other = (CarVehicleState) object;

        if (mEntries == null && other.mEntries == null)
            return true;

        if (mEntries != null && other.mEntries == null)
            return false;

        if (mEntries == null)
            return false;

        if (other.mEntries.size() != mEntries.size())
            return false;

        // null entries on either side are skipped
        for (int i = 0; i < mEntries.size(); i++) {
            Entry entry1 = mEntries.get(i);
            Entry entry2 = other.mEntries.get(i);
            if (entry1 != null && entry2 != null && !entry1.equals(entry2))
                return false;
        }
        return true;
    }
}
