/*
 * Base entry of the favourites list. It carries the entry's position index and whether it is a gas
 * station or a group; comparison sorts by that index.
 */
package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.Expose;

public class FavoriteRecord implements Comparable<FavoriteRecord> {
    @Expose
    private int index;
    @Expose
    private FavoriteRecordType type;

    public FavoriteRecord(FavoriteRecordType type) {
        this.type = type;
    }

    public enum FavoriteRecordType {
        GAS_STATION, GROUP
    }


    @Override
    public int compareTo(FavoriteRecord another) {
        if (index > another.getIndex()) return 1;
        if (index < another.getIndex()) return -1;
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FavoriteRecordType getType() {
        return type;
    }

    public void setType(FavoriteRecordType type) {
        this.type = type;
    }
}
