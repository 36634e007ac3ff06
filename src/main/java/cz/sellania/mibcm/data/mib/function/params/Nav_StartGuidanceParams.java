/*
 * Parameters for the Nav_StartGuidance call, holding the target position as separate Longitude and
 * Latitude numeric values.
 */
package cz.sellania.mibcm.data.mib.function.params;

import cz.sellania.mibcm.internal.module.protocol.xml.type.simple.AbsType;

public final class Nav_StartGuidanceParams extends BaseFunctionParams {

    public Nav_StartGuidanceParams() {
        super("Nav_StartGuidance");
    }

    /**
     * Longitude and latitude are independent entries, so both setters must run for getParams() to
     * hold the full position.
     */
    public void setLongitude(double param) {
        parameters.put("Longitude", new AbsType("Longitude", param));
    }

    /**
     * Unboxing fails with NullPointerException if the coordinate was never set.
     */
    public double getLongitude() {
        return (Double) parameters.get("Longitude").getAttributeValue();
    }

    public void setLatitude(double param) {
        parameters.put("Latitude", new AbsType("Latitude", param));
    }

    public double getLatitude() {
        return (Double) parameters.get("Latitude").getAttributeValue();
    }
}
