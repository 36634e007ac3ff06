/*
 * Wraps one boolean, read through inRange(), as a DataObject whose equality depends on that flag
 * alone.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class SystemProximityRecognition extends DataObject {
    private final boolean mRange;

    public SystemProximityRecognition(boolean range) {
        mRange = range;
    }

    public boolean inRange() {
        return mRange;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // The semanticCompare flag is ignored, so both modes compare the same boolean.
        return ((SystemProximityRecognition) o).inRange() == mRange;
    }
}
