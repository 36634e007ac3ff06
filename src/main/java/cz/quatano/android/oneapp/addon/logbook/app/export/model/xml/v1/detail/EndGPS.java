package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail;

import org.simpleframework.xml.Element;

/**
 * EndGPS <br />
 * EndGPS XML logbook detail export model
 */
@SuppressWarnings("unused")
public class EndGPS {

    /**
     * Both coordinates are required, so build this only when both are known.
     */
    @Element
    public Double lat;

    @Element
    public Double lon;
}
