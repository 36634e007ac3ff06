package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Possible values from navigation service.
 */
public enum NavGuidanceStateEnum {
    destination_reached,
    active,
    not_active,
    unavailable;

    /**
     * Parse state of guidance
     *
     * @param guidState The state of guidance;
     * @return enum representation
     */
    public static NavGuidanceStateEnum parseState(final @Nullable String guidState) {
        // guidState is annotated @Nullable, so null is passed through to EnumSerializer.
        // unavailable is the fallback.
        return EnumSerializer.parseEnum(NavGuidanceStateEnum.class, unavailable, guidState);
    }
}
