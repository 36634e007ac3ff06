package de.lansavia.clevertankenlibrary.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Named group of favorite stations. Its member ids are rebuilt from the list positions by
 * Favoriten.storeFavorites.
 */
public class Group extends FavoriteRecord {

    @Expose
    private String name;
    @Expose
    private List<Integer> itemsID = new ArrayList<Integer>();

    public Group() {
        super(FavoriteRecordType.GROUP);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getItemsID() {
        return itemsID;
    }

    public void addItemID(int id) {
        itemsID.add(id);
    }

    public void clearID() {
        itemsID.clear();
    }
}
