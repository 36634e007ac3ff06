/*
 * Lists car models, each paired with a display name, and turns incoming strings into a model
 * through the shared EnumSerializer, with UNKNOWN given as the fallback value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * Skoda car model/type/appearance
 */
public enum SkodaModelEnum {
    /**
     * The display name swaps underscores for spaces, so FABIA_COMBI shows as "FABIA COMBI", while
     * one-word models keep the same text.
     */
    FABIA("FABIA"), FABIA_COMBI("FABIA COMBI"), RAPID("RAPID"), RAPID_SPACEBACK("RAPID SPACEBACK"),
    OCTAVIA("OCTAVIA"), OCTAVIA_COMBI("OCTAVIA COMBI"), OCTAVIA_RS("OCTAVIA RS"), OCTAVIA_COMBI_RS("OCTAVIA COMBI RS"),
    SUPERB("SUPERB"), SUPERB_COMBI("SUPERB COMBI"),
    KODIAQ("KODIAQ"), YETI("YETI"), KAROQ("KAROQ"),
    UNKNOWN("UNKNOWN");

    /**
     * Set once in the constructor and only read afterwards through getModelName.
     */
    private String modelName;

    SkodaModelEnum(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * Parse String to enum
     *
     * @param model enum name
     * @return enum, or UNKNOWN if not exists
     */
    public static SkodaModelEnum parseModel(String model) {
        return EnumSerializer.parseEnum(SkodaModelEnum.class, UNKNOWN, model);
    }
}
