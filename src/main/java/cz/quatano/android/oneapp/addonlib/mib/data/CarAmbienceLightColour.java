/*
 * Holds two immutable colour strings, one in the SRGB field and one in the HMI field, and compares
 * instances by both.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class CarAmbienceLightColour extends DataObject {

    private final String mColourSRGB;
    private final String mColourHMI;

    public CarAmbienceLightColour(String mColourSRGB, String mColourHMI) {
        this.mColourSRGB = mColourSRGB;
        this.mColourHMI = mColourHMI;
    }

    public String getColourSRGB() {
        return mColourSRGB;
    }

    public String getColourHMI() {
        return mColourHMI;
    }

    /**
     * TextUtils.equals is null-safe, so two null colours count as equal and a null against a
     * non-null string is unequal; both strings must match.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
       CarAmbienceLightColour other = (CarAmbienceLightColour) object;
       return TextUtils.equals(other.mColourSRGB, mColourSRGB)
             && TextUtils.equals(other.mColourHMI, mColourHMI);
    }
}
