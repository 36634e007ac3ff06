package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail;

import org.simpleframework.xml.Element;

/**
 * Units <br />
 * Units XML logbook detail export model
 */
@SuppressWarnings("unused")
public class UnitsDetail {

    /**
     * All three units are required elements and must be non-null when written.
     */
    @Element
    public String distanceUnit;

    @Element
    public String consumption;

    @Element
    public String currency;
}
