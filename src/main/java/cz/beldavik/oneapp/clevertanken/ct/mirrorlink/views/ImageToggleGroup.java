package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal row that holds the toolbar's sort toggles. Which one is checked is set by
 * Toolbar.setActiveFilter.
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
}
