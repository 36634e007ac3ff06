/*
 * Data holder for an ambience light brightness as a Double and a Boolean state. Both are boxed, so
 * each reads null until its setter is called.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class ambienceLight_brightness extends DataObject {
    private Double brightness;
    private Boolean state;

    /* Constructor */
    public ambienceLight_brightness() {
    }

    public Double getbrightness() {
        return brightness;
    }

    public void setbrightness(Double brightness) {
        this.brightness = brightness;
    }

    public Boolean getstate() {
        return state;
    }

    public void setstate(Boolean state) {
        this.state = state;
    }
}
