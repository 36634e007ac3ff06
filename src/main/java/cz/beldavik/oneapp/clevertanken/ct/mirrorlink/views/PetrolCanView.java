package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Petrol can button of the toolbar; its text is written over the can drawn as background. A click
 * opens the search settings.
 */
public class PetrolCanView extends TextView {

    public PetrolCanView(Context context) {
        super(context);
        init();
    }

    public PetrolCanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PetrolCanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
