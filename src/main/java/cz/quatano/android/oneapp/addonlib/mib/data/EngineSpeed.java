/*
 * Holds one engine speed value and compares readings by exact equality of that number.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class EngineSpeed extends DataObject {
    private final double mSpeed;

    public EngineSpeed(double speed) {
        mSpeed = speed;
    }

    public double getSpeed() {
        return mSpeed;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // The cast relies on isEquals having checked the runtime class.
        return ((EngineSpeed)dataObject).getSpeed() == mSpeed;
    }
}
