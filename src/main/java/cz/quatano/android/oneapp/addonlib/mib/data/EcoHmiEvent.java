/*
 * Wraps one event description string and compares events by that text.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class EcoHmiEvent extends DataObject {

    private final String mDescription;

    public EcoHmiEvent(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        EcoHmiEvent otherEvent = (EcoHmiEvent)dataObject;

        // TextUtils.equals returns true for two nulls and false when only one side is null,
        // without throwing.
        return TextUtils.equals(otherEvent.getDescription(), mDescription);
    }
}
