/*
 * Holds one String, dateFormat, stored as given with no check of its pattern.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class unitDateFormat extends DataObject {

    private String dateFormat;

    public String getdateFormat() {
        return dateFormat;
    }

    public void setdateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
