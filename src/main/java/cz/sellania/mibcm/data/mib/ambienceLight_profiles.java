/*
 * Holds a snapshot of ambience light settings: the number of the active profile, plus one
 * brightness value for each of eight profiles. Each field is a boxed Double that stays null until
 * its setter is called, and each getter returns exactly what was stored. Nothing ties
 * activeProfile to the per-profile fields, so to find the brightness in use a caller must read
 * activeProfile and then call the matching profileN getter itself.
 */
package cz.sellania.mibcm.data.mib;

import cz.sellania.mibcm.data.DataObject;

/**
 * brightness value (1-100) for specific profile (1 - 8).
 */
public class ambienceLight_profiles extends DataObject {
    /** Active ambience light profile (1-8). */
    private Double activeProfile;
    
    /**
     * Brightness of profile 1. Profiles 2 to 8 follow the same pattern with one field each rather
     * than an array, so adding a profile means adding a new field with its own getter and setter.
     */
    private Double profile1_brightness;
    
    private Double profile2_brightness;
    
    private Double profile3_brightness;
    
    private Double profile4_brightness;
    
    private Double profile5_brightness;
    
    private Double profile6_brightness;
    
    private Double profile7_brightness;
    
    private Double profile8_brightness;
    
    /**
     * Returns the profile number as a Double, e.g. 3.0 for profile 3, so a caller must convert it
     * before using it to choose a profile. Unboxing a null value throws NullPointerException.
     */
    public Double getactiveProfile () {
        return activeProfile;
    }
    
    /**
     * Stores the value as given; the 1-8 range is not checked here, so callers must keep to it.
     */
    public void setactiveProfile(Double activeProfile) {
        this.activeProfile = activeProfile;
    }
    
    public Double getprofile1_brightness () {
        return profile1_brightness;
    }
    
    public void setprofile1_brightness(Double profile1_brightness) {
        this.profile1_brightness = profile1_brightness;
    }
    
    public Double getprofile2_brightness () {
        return profile2_brightness;
    }
    
    public void setprofile2_brightness(Double profile2_brightness) {
        this.profile2_brightness = profile2_brightness;
    }
    
    public Double getprofile3_brightness () {
        return profile3_brightness;
    }
    
    public void setprofile3_brightness(Double profile3_brightness) {
        this.profile3_brightness = profile3_brightness;
    }
    
    public Double getprofile4_brightness () {
        return profile4_brightness;
    }
    
    public void setprofile4_brightness(Double profile4_brightness) {
        this.profile4_brightness = profile4_brightness;
    }
    
    public Double getprofile5_brightness () {
        return profile5_brightness;
    }
    
    public void setprofile5_brightness(Double profile5_brightness) {
        this.profile5_brightness = profile5_brightness;
    }
    
    public Double getprofile6_brightness () {
        return profile6_brightness;
    }
    
    public void setprofile6_brightness(Double profile6_brightness) {
        this.profile6_brightness = profile6_brightness;
    }
    
    public Double getprofile7_brightness () {
        return profile7_brightness;
    }
    
    public void setprofile7_brightness(Double profile7_brightness) {
        this.profile7_brightness = profile7_brightness;
    }
    
    public Double getprofile8_brightness () {
        return profile8_brightness;
    }
    
    public void setprofile8_brightness(Double profile8_brightness) {
        this.profile8_brightness = profile8_brightness;
    }
}
