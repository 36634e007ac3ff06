/*
 * Stores the active drive mode profile as a free-form String, with one plain getter and setter and
 * no check on its value.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * Object for drive mode.
 */
public class driveMode extends DataObject {
    private String activeProfile;
    
    public String getactiveProfile() {
        return activeProfile;
    }
    
    public void setactiveProfile(String activeProfile) {
        this.activeProfile = activeProfile;
    }
}
