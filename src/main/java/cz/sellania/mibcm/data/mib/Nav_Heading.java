/*
 * Data holder for one heading value as a boxed Double, which is null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Nav_Heading extends DataObject {
    private Double heading;

    /* Constructor */
    public Nav_Heading() {
    }

    public Double getHeading() {
        return heading;
    }

    public void setHeading(Double heading) {
        this.heading = heading;
    }
}
