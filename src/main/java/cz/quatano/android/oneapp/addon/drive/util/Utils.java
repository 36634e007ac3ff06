/*
 * Provides two static helpers: one formats a Date in the current locale's default date style, and
 * the other blends two colors channel by channel into an opaque color.
 */
package cz.quatano.android.oneapp.addon.drive.util;

import android.graphics.Color;

import java.text.DateFormat;
import java.util.Date;

public class Utils {

    /**
     * Converts {@link Date} into the default date format of the current locale
     * @param date value to be converted
     * @return formatted date
     */
    public static String convertDateIntoDateAndMonthFormat(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    /**
     * Linearly interpolates red, green and blue from colorOne (ratio 0) to colorTwo (ratio 1) and
     * drops alpha; for example, red 0 and 255 at ratio 0.5 gives round(127.5) = 128.
     */
    public static int getGradientColor(int colorOne, int colorTwo, float ratio) {
        int redColorOne = Color.red(colorOne);
        int greenColorOne = Color.green(colorOne);
        int blueColorOne = Color.blue(colorOne);
        int redColorTwo = Color.red(colorTwo);
        int greenColorTwo = Color.green(colorTwo);
        int blueColorTwo = Color.blue(colorTwo);

        int red = Math.round(redColorOne + ((redColorTwo - redColorOne) * ratio));
        int green = Math.round(greenColorOne + ((greenColorTwo - greenColorOne) * ratio));
        int blue = Math.round(blueColorOne + (ratio * (blueColorTwo - blueColorOne)));

        return Color.rgb(Math.min(255, red), Math.min(255, green), Math.min(255, blue));
    }
}
