/*
 * Data holder for an event's description and event time, both plain strings. Each stays null until
 * set through its lowercase-named accessor.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class EcoHMI_Event extends DataObject {
    private String description;
    private String eventTime;

    /* Constructor */
    public EcoHMI_Event() {
    }

    public String getdescription() {
        return description;
    }

    public void setdescription(String description) {
        this.description = description;
    }

    public String geteventTime() {
        return eventTime;
    }

    public void seteventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
