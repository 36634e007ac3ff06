/*
 * Horizontal tab that inflates its own title layout and switches the title color between white
 * when checked and the layout's own color when unchecked.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class CustomTab extends LinearLayout {
    
    /**
     * Captured in init() after inflation, so setUnchecked() restores whatever color the layout or
     * theme gave the title, not a fixed value.
     */
    private int mOriginalTextColor;
    private TextView mTxtTitle;
    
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
    
    /**
     * Every constructor calls this. The layout is attached to this view, so rootView is the tab
     * itself and the title is found among its children.
     */
    private void init(Context context) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.drive_app_custom_tab, this, true);
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        setOrientation(LinearLayout.HORIZONTAL);
        mOriginalTextColor = mTxtTitle.getCurrentTextColor();
    }

    public void setChecked(){
        mTxtTitle.setTextColor(Color.WHITE);
    }

    public void setUnchecked(){
        mTxtTitle.setTextColor(mOriginalTextColor);
    }

    public void setTexts(String title){
        mTxtTitle.setText(title);
    }
}
