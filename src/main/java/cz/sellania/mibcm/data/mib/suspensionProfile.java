/*
 * Holds the profile as a single String, stored as given with no check.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

public class suspensionProfile extends DataObject {

    private String profile;

    public String getprofile() {
        return profile;
    }

    public void setprofile(String profile) {
        this.profile = profile;
    }
}
