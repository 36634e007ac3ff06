/*
 * Immutable row holding a day label, its opening hours text and a flag isBold.
 */
package cz.quatano.android.oneapp.poi.model;

public class OpeningHoursModel {
    final public String dayOfWeek;
    final public String openingHours;
    final public boolean isBold;

    public OpeningHoursModel(String dayOfWeek, String openingHours, boolean isBold) {
        this.dayOfWeek = dayOfWeek;
        this.openingHours = openingHours;
        this.isBold = isBold;
    }
}
