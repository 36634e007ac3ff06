/*
 * Hosts a square layout with a delete image that is kept drawn above all other children. Taps on
 * that image go to the listener given through setOnClickListener, with this layout passed as the
 * clicked view.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.ui.square.SquareRelativeLayout;

/**
 * Square layout with a removable delete image
 *
 */
public class DeleteRelativeLayout extends SquareRelativeLayout implements View.OnClickListener {

    /**
     * Frame around the delete image. It is null until init has found it, which the null checks in
     * onViewAdded and showDeleteButton allow for.
     */
    private FrameLayout mDeleteFrame;
    private OnClickListener mListener;

    public DeleteRelativeLayout(Context context) {
        super(context);
    }

    public DeleteRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DeleteRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(@Nullable AttributeSet attrs) {
        inflate(getContext(), R.layout.car_view_delete_relative_layout, this);
        mDeleteFrame = (FrameLayout) findViewById(R.id.delete_frame);
        findViewById(R.id.image_delete).setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only stores the listener and does not hand it to the parent, so taps elsewhere on the
        // layout never reach it. Only the delete image forwards clicks, through onClick.
        mListener = l;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Views added by the inflate in init arrive while mDeleteFrame is still null. Every later
        // child pulls the frame back to the top of the drawing order.
        if (mDeleteFrame != null) {
            bringChildToFront(mDeleteFrame);
            requestLayout();
            invalidate();
        }
    }

    public void showDeleteButton(boolean show) {
        if (mDeleteFrame != null) {
            // INVISIBLE keeps the frame's space in the layout, so hiding it does not shift other
            // children.
            mDeleteFrame.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onClick(DeleteRelativeLayout.this);
        }
    }
}
