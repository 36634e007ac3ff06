/*
 * Draws a square widget of four corner items around a center item and turns a tap on any of the
 * five into the matching call on an optional listener. init inflates the layout, keeps the center
 * view and registers this view as the click handler of all five items. drawChild uses the center's
 * width to cut a circle out of each corner item, and onClick dispatches by view id.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.ui.square.SquareRelativeLayout;

/**
 * Square view with four corner items and a center item, each reporting its own click
 *
 */
public class EditCompleteWidgetView extends SquareRelativeLayout implements View.OnClickListener {

    /**
     * Read in drawChild to size the circle cut out of the corners, so init must have run before
     * the first draw.
     */
    private View mCenter;
    @Nullable
    private OnEditItemClickListener mListener;

    public EditCompleteWidgetView(Context context) {
        super(context);
    }

    public EditCompleteWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditCompleteWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditCompleteWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(@Nullable AttributeSet attrs) {
        inflate(getContext(), R.layout.car_view_edit_complete_widget, this);

        mCenter = findViewById(R.id.center);

        findViewById(R.id.topLeft).setOnClickListener(this);
        findViewById(R.id.topRight).setOnClickListener(this);
        findViewById(R.id.bottomRight).setOnClickListener(this);
        findViewById(R.id.bottomLeft).setOnClickListener(this);
        findViewById(R.id.center).setOnClickListener(this);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;
        boolean clip;

        // Only the four corner ids are clipped. The center and any other child are drawn
        // unchanged.
        if (child.getId() == R.id.topLeft || child.getId() == R.id.topRight
                || child.getId() == R.id.bottomRight || child.getId() == R.id.bottomLeft) {
            // corner items are cut out around the center circle
            Path clipPath = new Path();
            // The circle is centred on the canvas and has the center item's radius. For example, a
            // 300x300 canvas with a 120-wide center gives a circle at (150,150) with radius 60,
            // and DIFFERENCE then keeps only what lies outside it.
            clipPath.addCircle(canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F, mCenter.getWidth() / 2.0F,
                    Path.Direction.CW);
            // This save pairs with the restore after the child is drawn, so the clip affects this
            // one child and not later siblings.
            canvas.save();
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            clip = true;
        } else {
            clip = false;
        }

        // The parent's result is passed through unchanged whether or not a clip was applied.
        more = super.drawChild(canvas, child, drawingTime);

        if (clip) {
            canvas.restore();
        }
        return more;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are dropped, and a view with any other id is ignored.
        if (mListener != null) {
            if (view.getId() == R.id.topLeft) {
                mListener.onTopLeftClick();
            } else if (view.getId() == R.id.topRight) {
                mListener.onTopRightClick();
            } else if (view.getId() == R.id.bottomRight) {
                mListener.onBottomRightClick();
            } else if (view.getId() == R.id.bottomLeft) {
                mListener.onBottomLeftClick();
            } else if (view.getId() == R.id.center) {
                mListener.onCenterClick();
            }
        }
    }
    /**
     * Only one listener is held, so a new one replaces the old, and null removes it.
     */
    public void setOnEditItemClickListener(@Nullable OnEditItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Interface for clicks interface
     *
     */
    public interface OnEditItemClickListener {
        /**
         * Called when top left click occurs
         */
        void onTopLeftClick();

        /**
         * Called when top right click occurs
         */
        void onTopRightClick();

        /**
         * Called when bottom right click occurs
         */
        void onBottomRightClick();

        /**
         * Called when bottom left click occurs
         */
        void onBottomLeftClick();

        /**
         * Called when center click occurs
         */
        void onCenterClick();
    }
}
