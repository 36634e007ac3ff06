/*
 * Turns an injection type string into an EngineInjectionType at construction and compares
 * instances by that parsed type.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineInjectionType;

import java.util.Objects;

public class CombustionEngineInjection extends DataObject {

    private final EngineInjectionType mType;

    /**
     * Parsing happens once here, so the raw string is not kept and only the parsed type is
     * compared later.
     */
    public CombustionEngineInjection(String injectionType) {
        this.mType = EngineInjectionType.parseType(injectionType);
    }

    public EngineInjectionType getType() {
        return mType;
    }

    /**
     * Objects.equals is null-safe, so two instances whose parsed types are both null compare
     * equal.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean shallowOnly) {
        CombustionEngineInjection other = (CombustionEngineInjection) object;
        return Objects.equals(other.getType(), getType());
    }
}
