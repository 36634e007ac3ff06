package cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview;

import org.simpleframework.xml.Element;

/**
 * Units <br />
 * Units XML logbook overview export model
 */
@SuppressWarnings("unused")
public class Units {

    /**
     * Only the distance unit is written in the overview; consumption and currency are left out.
     */
    @Element
    public String distanceUnit;
}
