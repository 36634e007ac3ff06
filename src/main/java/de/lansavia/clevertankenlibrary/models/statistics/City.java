package de.lansavia.clevertankenlibrary.models.statistics;

import com.google.gson.annotations.SerializedName;

/**
 * City of the price statistics, as listed by the statistics cities call.
 */
public class City {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
