/*
 * Maps a weekday as Gson reads it from JSON and turns its numeric id into a short localized label,
 * with ids 1 to 7 running from Monday to Sunday. Equality and hashing use only the id, so two days
 * with the same id are equal even when their names differ.
 */
package de.lansavia.clevertankenlibrary.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.lansavia.clevertankenlibrary.R;

public class Weekday {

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


    /**
     * Any id outside 1 to 7, including the default 0, returns an empty string.
     */
    public String getShortName(Context context) {
        switch (id) {
        case 1:
            return context.getString(R.string.weekday_monday_short);
        case 2:
            return context.getString(R.string.weekday_tuesday_short);
        case 3:
            return context.getString(R.string.weekday_wednesday_short);
        case 4:
            return context.getString(R.string.weekday_thursday_short);
        case 5:
            return context.getString(R.string.weekday_friday_short);
        case 6:
            return context.getString(R.string.weekday_saturday_short);
        case 7:
            return context.getString(R.string.weekday_sunday_short);
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Weekday weekday = (Weekday) o;

        if (id != weekday.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
