package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.SerializedName;

/**
 * Brand of a station as given in the station detail JSON.
 */
public class Brand {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
