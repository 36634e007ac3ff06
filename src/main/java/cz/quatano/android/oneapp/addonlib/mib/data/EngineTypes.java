/*
 * Pairs the primary and secondary engine types and compares readings on both.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;

public class EngineTypes extends DataObject {

    private final EngineType mPrimary;
    private final EngineType mSecondary;

    public EngineTypes(EngineType engineTypePrimary, EngineType engineTypeSecondary) {
        mPrimary = engineTypePrimary;
        mSecondary = engineTypeSecondary;
    }

    public EngineType getPrimary() {
        return mPrimary;
    }

    public EngineType getSecondary() {
        return mSecondary;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        EngineTypes dataInstance = (EngineTypes)dataObject;

        // equals is called on the other object's values, so a null type there throws
        // NullPointerException, while a null on this side only makes the result false.
        return dataInstance.getPrimary().equals(mPrimary) && dataInstance.getSecondary().equals(mSecondary);
    }
}
