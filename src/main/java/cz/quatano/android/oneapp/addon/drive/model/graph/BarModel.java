/*
 * One graph bar: its height value, a packed ARGB colour int, and the date it stands for.
 */
package cz.quatano.android.oneapp.addon.drive.model.graph;

import android.support.annotation.ColorInt;

import java.util.Date;

public class BarModel {
    public final double value;
    @ColorInt
    public final int    color;
    public final Date   time;

    public BarModel(double value, @ColorInt int color, Date time) {
        this.value = value;
        this.color = color;
        this.time  = time;
    }
}
