/*
 * Wraps one nullable Double with the same name as the class. It reads null until set, and the
 * setter does no range check or unit conversion.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class longitudinalAcceleration extends DataObject {

    private Double longitudinalAcceleration;

    public Double getlongitudinalAcceleration() {
        return longitudinalAcceleration;
    }

    public void setlongitudinalAcceleration(Double longitudinalAcceleration) {
        this.longitudinalAcceleration = longitudinalAcceleration;
    }
}
