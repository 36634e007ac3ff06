/*
 * Keeps one radio button checked among the MirrorLinkRadioButtons found at any depth below this
 * layout, walking the view tree again on each change. After inflation, each button found gets the
 * one shared child listener. When the user checks a button, that listener calls setCheckedId,
 * which stores the id, sets the checked state of every button and then notifies the group's
 * listener. The guard flag stops the resulting setChecked calls from re-entering the child
 * listener.
 */
package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group whose MirrorLinkRadioButtons may be nested in rows below it, which a plain
 * RadioGroup does not allow. At most one button is checked.
 */
public class MirrorLinkRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MirrorLinkRadioGroup group, int checkedId);
    }

    /**
     * Holds NO_ID until a button is checked, and again after check(View.NO_ID).
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True only while setCheckedId itself is changing the buttons' checked states.
     */
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An uncheck needs no action, because the group unchecks the others itself. The flag
            // skips the callbacks caused by setCheckedId's own setChecked calls.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MirrorLinkRadioGroup(Context context) {
        super(context);
    }

    public MirrorLinkRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A button checked in the layout sets the starting id without notifying any listener. If
        // several are checked, the last one in depth-first order wins.
        for (MirrorLinkRadioButton button : getButtons()) {
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                mCheckedId = button.getId();
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Checks the button with the given id and unchecks all others.
     */
    public void check(int id) {
        // Checking the id that is already checked does nothing, so the listener is not called
        // twice. NO_ID always gets through, which unchecks every button and reports NO_ID.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /**
     * An id that matches no button unchecks all of them, but it is still stored and reported.
     */
    private void setCheckedId(int id) {
        mCheckedId = id;
        mProtectFromCheckedChange = true;
        for (MirrorLinkRadioButton button : getButtons()) {
            button.setChecked(button.getId() == id);
        }
        mProtectFromCheckedChange = false;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private List<MirrorLinkRadioButton> getButtons() {
        List<MirrorLinkRadioButton> buttons = new ArrayList<>();
        collect(this, buttons);
        return buttons;
    }

    /**
     * Depth-first walk. A MirrorLinkRadioButton is taken without looking inside it, and any other
     * ViewGroup is searched, so the buttons come back in layout order.
     */
    private static void collect(ViewGroup parent, List<MirrorLinkRadioButton> buttons) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof MirrorLinkRadioButton) {
                buttons.add((MirrorLinkRadioButton) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, buttons);
            }
        }
    }
}
