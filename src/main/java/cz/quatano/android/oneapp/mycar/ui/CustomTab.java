/*
 * A horizontal tab that shows a title and an optional count from an inflated layout. The title is
 * drawn white while checked and returns to its layout color while unchecked. The count view is
 * shown only when a non-empty count text is given.
 */
package cz.quatano.android.oneapp.mycar.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class CustomTab extends LinearLayout {

    private TextView mTxtNumber;
    private TextView mTxtTitle;

    /**
     * Holds the title color as it was set in the layout. setUnchecked restores this color after
     * setChecked has made the title white.
     */
    private int mOriginalTextColor;

    public CustomTab(Context context) {
        super(context);
        init(context);
    }

    public CustomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated with attach set to true, so the returned view is this tab itself.
        View view = LayoutInflater.from(context).inflate(R.layout.mycar_app_custom_tab, this, true);
        mTxtTitle = view.findViewById(R.id.txt_title);
        mTxtNumber = view.findViewById(R.id.txt_number);
        setOrientation(LinearLayout.HORIZONTAL);
        // This must run after the inflate so that it reads the layout's title color rather than a
        // default color.
        mOriginalTextColor = mTxtTitle.getCurrentTextColor();
    }

    public void setChecked() {
        mTxtTitle.setTextColor(Color.WHITE);
    }

    public void setUnchecked() {
        mTxtTitle.setTextColor(mOriginalTextColor);
    }

    public void setTexts(String title, @Nullable String number) {
        mTxtTitle.setText(title);
        // TextUtils.isEmpty is true for both null and "". In either case the count view is removed
        // with GONE and its old text is left untouched.
        if (!TextUtils.isEmpty(number)) {
            mTxtNumber.setText(number);
            mTxtNumber.setVisibility(View.VISIBLE);
        } else {
            mTxtNumber.setVisibility(View.GONE);
        }
    }
}
