/*
 * Gson target for one regular_open entry: a weekday with its opening and closing times kept as the
 * raw strings from the JSON.
 */
package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.SerializedName;

public class RegularOpeningTime {

    @SerializedName("closing_at")
    String closingAt;

    @SerializedName("opening_at")
    String openingAt;

    @SerializedName("weekday")
    Weekday weekday;

    public String getOpeningAt() {
        return openingAt;
    }

    public String getClosingAt() {
        return closingAt;
    }

    public Weekday getWeekday() {
        return weekday;
    }
}
