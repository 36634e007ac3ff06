/*
 * Carries one flag that chooses the night (true) or day (false) display design.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * <h3>Description:</h3>
 * Sets mode of display design to the day or night mode.
 */
public class DisplayNightDesign extends DataObject {

    private final boolean mDisplay;

    public DisplayNightDesign(boolean display) {
        mDisplay = display;
    }

    /**
     * Returns the stored flag; true selects the night design.
     */
    public boolean useNightDesign() {
        return mDisplay;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // Two readings match when both select the same design.
        DisplayNightDesign otherPosition = (DisplayNightDesign)dataObject;

        return otherPosition.useNightDesign() == mDisplay;
    }
}
