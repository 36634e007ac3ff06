/*
 * Holds an identifier string as a DataObject, and two instances are equal when the strings match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class VehicleID extends DataObject {

    private final String mId;

    public VehicleID(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Two null ids compare equal, and semanticCompare has no effect.
        return TextUtils.equals(((VehicleID) o).getId(), mId);
    }
}
