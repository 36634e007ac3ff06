package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.SerializedName;

/**
 * Fuel type of a price in the station detail JSON. Its group id is the id of the Spritsorte enum
 * constant it belongs to.
 */
public class FuelType {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("group")
    Spritsorte group;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Spritsorte getGroup() {
        return group;
    }

    /**
     * Same id and same group id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FuelType fuelType = (FuelType) o;

        if (id != fuelType.id) return false;
        int groupId = group != null ? group.getId() : 0;
        int otherGroupId = fuelType.group != null ? fuelType.group.getId() : 0;
        return groupId == otherGroupId;
    }

    @Override
    public int hashCode() {
        return 31 * id + (group != null ? group.getId() : 0);
    }
}
