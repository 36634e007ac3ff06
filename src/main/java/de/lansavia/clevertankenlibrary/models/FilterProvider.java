/*
 * Supplies whichever Filter is currently active to its callers.
 */
package de.lansavia.clevertankenlibrary.models;

public interface FilterProvider {
    public Filter getActiveFilter();
}
