/*
 * Holds a component's manifest info of type I, compares components by that info, and leaves
 * release to subclasses.
 */
package cz.quatano.android.oneapp.lib.addon.component;

import cz.quatano.android.oneapp.addonlib.manifest.BaseInfo;

public abstract class BaseComponent<C, I extends BaseInfo<C>> {

    protected final I mInfo;

    public BaseComponent(final I info) {
        mInfo = info;
    }

    public boolean isInfoEquals(final I otherInfo) {
        return mInfo.equals(otherInfo);
    }

    public abstract void release();

}
