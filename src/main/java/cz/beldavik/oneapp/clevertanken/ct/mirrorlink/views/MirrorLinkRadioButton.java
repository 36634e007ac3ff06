package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button of a MirrorLinkRadioGroup. It may sit at any depth below its group.
 */
public class MirrorLinkRadioButton extends RadioButton {

    public MirrorLinkRadioButton(Context context) {
        super(context);
    }

    public MirrorLinkRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorLinkRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
