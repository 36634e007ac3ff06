/*
 * Sort modes with fixed ids 0 to 3. getFilterById scans the values and returns null for any other
 * id.
 */
package de.lansavia.clevertankenlibrary.models;

public enum Filter {
    MAGIC(0), PREIS(1), ALPHABET(2), DISTANZ(3);

    private int id;

    private Filter(int id) {
        this.id = id;
    }

    public int getId() {
        return (this.id);
    }

    public static Filter getFilterById(int id) {
        for (Filter e : Filter.values()) {
            if (e.getId() == id) {
                return (e);
            }
        }
        return null;
    }


}
