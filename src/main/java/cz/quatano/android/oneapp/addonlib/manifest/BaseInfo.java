/*
 * Base for manifest entries, each holding the class of the component it describes, which must be T
 * or a subtype of T.
 */
package cz.quatano.android.oneapp.addonlib.manifest;

import android.support.annotation.NonNull;

public abstract class BaseInfo<T> {

    private final Class<? extends T> mComponentClass;

    public BaseInfo(@NonNull Class<? extends T> componentClass) {
        this.mComponentClass = componentClass;
    }

    public Class<? extends T> getComponentClass() {
        return mComponentClass;
    }
}
