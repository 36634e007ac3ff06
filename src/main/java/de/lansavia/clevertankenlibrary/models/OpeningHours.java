/*
 * Gson target for a station's opening-hours object; each field is filled from the snake_case JSON
 * key named in its SerializedName annotation and exposed read-only.
 */
package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpeningHours {

    @SerializedName("is_24_7")
    boolean is247;

    @SerializedName("open_next")
    String openNext;

    @SerializedName("open_now")
    boolean openNow;

    /**
     * Stays null when the JSON has no regular_open key.
     */
    @SerializedName("regular_open")
    List<RegularOpeningTime> regularOpen;

    public String getOpenNext() {
        return openNext;
    }

    public List<RegularOpeningTime> getRegularOpen() {
        return regularOpen;
    }

    public boolean is247() {
        return is247;
    }

    public boolean isOpenNow() {
        return openNow;
    }
}
