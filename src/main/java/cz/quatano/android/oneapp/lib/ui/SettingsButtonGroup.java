package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;

/**
 * This view is used for displaying icon button to separate setting options
 */
public class SettingsButtonGroup extends LinearLayout implements View.OnClickListener {

    private ClickListener mListener;

    public SettingsButtonGroup(Context context) {
        super(context);
        init();
    }

    public SettingsButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsButtonGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsButtonGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Init settings button group
     */
    private void init() {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only direct Button children present at attach time get the listener. Buttons added
        // later, or nested deeper, are not wired until the view is attached again.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            // Selection styling is applied before the listener runs, so the listener sees the new
            // state. This overload takes a Button and is separate from View.setSelected(boolean).
            setSelected(button);
            if (mListener != null) {
                mListener.onSettingsItemClicked(button);
            }
        }
    }

    /**
     * Set listener which is called when some setting item was clicked
     *
     * @param listener
     *          Listener which is called. Can be <code>null</code>
     */
    public void setOnSettingItemSelectedListener(@Nullable ClickListener listener) {
        mListener = listener;
    }

    /**
     * Mark one of button as selected. Inactive another buttons
     *
     * @param button
     *         selected button provided by click listener
     */
    public void setSelected(Button button) {
        // set button as selected
        // set every button non selectable except selected one
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof Button) {
                if (child == button) {
                    // selected button
                    Button iButton = (Button) child;
                    setFont(iButton, R.string.font_medium);
                    setBackground(iButton, true, i, count);
                } else {
                    // non selected
                    Button iButton = (Button) child;
                    setFont(iButton, R.string.font_medium);
                    setBackground(iButton, false, i, count);
                }
            }
        }
    }

    private void setBackground(Button button, boolean selected, int position, int count) {
        // Buttons with no background are left untouched.
        if (button.getBackground() != null) {
            if (selected) {
                // A single child is index 0 and gets the left-corner shape, because the first
                // branch wins.
                if (position == 0) {
                    button.setBackgroundResource(R.drawable.button_white_full_corners_left);
                } else if (position + 1 == count) {
                    button.setBackgroundResource(R.drawable.button_white_full_corners_right);
                } else {
                    button.setBackgroundResource(R.drawable.button_white_full);
                }
            } else {
                if (position == 0) {
                    button.setBackgroundResource(R.drawable.button_white_transparent_corners_left);
                } else if (position + 1 == count) {
                    button.setBackgroundResource(R.drawable.button_white_transparent_corners_right);
                } else {
                    button.setBackgroundResource(R.drawable.button_white_transparent);
                }
            }
        }
    }

    private void setFont(Button button, @StringRes int type) {
        // The string resource holds a font name passed to Fonts.getTypeface.
        button.setTypeface(Fonts.getTypeface(getContext(), getResources().getString(type)));
    }

    /**
     * Listener which is called when some button item inside this group is clicked
     */
    public interface ClickListener {
        /**
         * Some button item in this group was clicked
         *
         * @param button
         *           selected button
         */
        void onSettingsItemClicked(Button button);
    }

}
