/*
 * Carries a distance unit as a raw string rather than an enum, and compares instances by that
 * text.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class SystemUnitDistance extends DataObject {

    private final String mUnit;

    public SystemUnitDistance(String unit) {
        mUnit = unit;
    }

    public String getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // The comparison tolerates null: two null units are equal, while null against a non-null
        // unit is not. semanticCompare has no effect.
        return TextUtils.equals(((SystemUnitDistance) o).getUnit(), mUnit);
    }
}
