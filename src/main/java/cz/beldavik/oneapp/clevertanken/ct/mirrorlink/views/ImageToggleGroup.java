/*
 * Keeps at most one ImageToggleButton checked among the direct children of this row. A toggle that
 * becomes checked calls onChildChecked here, and this layout then unchecks every other toggle
 * child.
 */
package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of the toolbar's sort toggles, of which at most one is checked.
 */
public class ImageToggleGroup extends LinearLayout {

    public ImageToggleGroup(Context context) {
        super(context);
    }

    public ImageToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageToggleGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only direct children are scanned, so a toggle nested inside another layout is never reached.
     * setChecked(false) does not call back into the group, so unchecking the siblings causes no
     * recursion.
     */
    void onChildChecked(ImageToggleButton checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != checked && child instanceof ImageToggleButton) {
                ((ImageToggleButton) child).setChecked(false);
            }
        }
    }
}
