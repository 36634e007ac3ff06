/*
 * Holds one String, state, stored as given and null until set.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class startStopState extends DataObject {

    private String state;

    public String getstate() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }
}
