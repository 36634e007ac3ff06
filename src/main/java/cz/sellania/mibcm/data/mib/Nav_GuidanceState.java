/*
 * Data holder for a guidance state string, read and written through getstate and setstate.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class Nav_GuidanceState extends DataObject {
    private String state;

    /* Constructor */
    public Nav_GuidanceState() {
    }

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }
}
