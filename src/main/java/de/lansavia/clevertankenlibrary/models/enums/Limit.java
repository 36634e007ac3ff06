/*
 * Three fixed count caps, 5000, 50 and 25, each returned as an int by getValue.
 */
package de.lansavia.clevertankenlibrary.models.enums;

public enum Limit {
    ALLE(5000),
    MAX_50(50),
    MAX_25(25);

    private int limit;

    Limit(int limit) {
        this.limit = limit;
    }

    public int getValue() {
        return limit;
    }
}
