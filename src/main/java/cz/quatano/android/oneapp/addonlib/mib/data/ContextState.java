/*
 * Holds a context's state string and name, fixed at construction; the constructor parameter status
 * fills mState.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class ContextState extends DataObject {
    private final String mState;
    private final String mName;

    public ContextState(String status, String name) {
        mState = status;
        mName = name;
    }

    public String getState() {
        return mState;
    }

    public String getName() {
        return mName;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // TextUtils.equals treats two nulls as equal and one null as different, so missing strings
        // compare without throwing.
        ContextState otherPosition = (ContextState)dataObject;
        return TextUtils.equals(otherPosition.mState, mState) && TextUtils.equals(otherPosition.mName, mName);
    }
}
