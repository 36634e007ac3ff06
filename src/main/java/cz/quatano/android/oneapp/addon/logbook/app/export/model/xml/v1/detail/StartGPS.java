package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail;

import org.simpleframework.xml.Element;

/**
 * StartGPS <br />
 * StartGPS XML logbook detail export model
 */
@SuppressWarnings("unused")
public class StartGPS {

    /**
     * Both coordinates are required, so build this only when both are known.
     */
    @Element
    public Double lat;

    @Element
    public Double lon;
}
