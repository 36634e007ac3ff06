/*
 * Shows a value and a caption in two text views from an inflated layout instead of drawing on a
 * canvas. Until createView has looked up the views they are null, and the setters drop their
 * updates.
 */
package cz.quatano.android.oneapp.smallwidget;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.SmallWidget;

public abstract class BaseSmallWidget2 extends SmallWidget {

    protected TextView mTxtValue;
    protected TextView mTxtCaption;

    public BaseSmallWidget2(Context context, AddonWidgetHost addonWidgetHost, int widgetId, boolean previewMode) {
        super(context, addonWidgetHost, widgetId, previewMode);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean previewMode) {
        LayoutInflater.from(getContext()).inflate(R.layout.car_small_widget, viewGroup);
        mTxtValue = (TextView) findViewById(R.id.txt_value);
        mTxtCaption = (TextView) findViewById(R.id.txt_caption);

    }

    protected void setCaption(Spanned caption) {
        // The update is run through ThreadUtils.runOnMainThread, so callers on any thread can use
        // it. The null check skips it while the view is not yet looked up.
        ThreadUtils.runOnMainThread(() -> {
            if (mTxtCaption != null) {
                mTxtCaption.setText(caption);
            }
        }, null);
    }

    protected void setValue(Spanned value) {
        ThreadUtils.runOnMainThread(() -> {
            if (mTxtValue != null) {
                mTxtValue.setText(value);
            }
        },null);
    }
}
