/*
 * Splits the widget into nine overlapping FrameLayout regions and lets subclasses paint directly
 * on the widget's canvas over whichever regions are visible. createView must run before anything
 * else: it inflates the layout, tags each region with its Position and fills the list that sizing
 * and drawing walk. setView chooses which regions show. onSizeChanged then reports each visible
 * region's inner size to onChildSizeChanged, and onDraw passes each visible region's bounds, inset
 * by the border, to onChildDraw. A shared WidgetError draws an error drawable in place of subclass
 * content.
 */
package cz.quatano.android.oneapp.smallwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.SmallWidget;
import cz.quatano.android.oneapp.widget.WidgetError;

import java.util.ArrayList;
import java.util.List;

public abstract class Small2x2Widget extends SmallWidget {

    FrameLayout mTop;
    FrameLayout mTopLeft;
    FrameLayout mTopRight;
    FrameLayout mBottom;
    FrameLayout mBottomLeft;
    FrameLayout mBottomRight;
    FrameLayout mLeft;
    FrameLayout mRight;
    FrameLayout mFill;

    /**
     * Walk order for sizing and drawing: corners, then halves, then FILL, so a later region paints
     * over an earlier one wherever both are visible.
     */
    private List<FrameLayout> mLayouts;

    private WidgetError mWidgetError;

    /**
     * Each region's view tag holds its constant, which is how the sizing and drawing loops tell
     * regions apart.
     */
    public enum Position {
        TOP_LEFT,
        TOP_RIGHT,
        TOP,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        BOTTOM,
        RIGHT,
        LEFT,
        FILL
    }

    public Small2x2Widget(Context context, AddonWidgetHost addonWidgetHost, int widgetId, boolean previewMode) {
        super(context, addonWidgetHost, widgetId, previewMode);
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run and reach
        // onChildDraw.
        setWillNotDraw(false);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean previewMode) {
        View main = layoutInflater.inflate(R.layout.ui_small_2x2_widget, viewGroup, false);
        addView(main);

        mTop = (FrameLayout) main.findViewById(R.id.top);
        mTopRight = (FrameLayout) main.findViewById(R.id.topRight);
        mTopLeft = (FrameLayout) main.findViewById(R.id.topLeft);
        mBottom = (FrameLayout) main.findViewById(R.id.bottom);
        mBottomLeft = (FrameLayout) main.findViewById(R.id.bottomLeft);
        mBottomRight = (FrameLayout) main.findViewById(R.id.bottomRight);
        mLeft = (FrameLayout) main.findViewById(R.id.left);
        mRight = (FrameLayout) main.findViewById(R.id.right);
        mFill = (FrameLayout) main.findViewById(R.id.fill);

        mTopRight.setTag(Position.TOP_RIGHT);
        mTopLeft.setTag(Position.TOP_LEFT);
        mTop.setTag(Position.TOP);
        mBottomLeft.setTag(Position.BOTTOM_LEFT);
        mBottomRight.setTag(Position.BOTTOM_RIGHT);
        mBottom.setTag(Position.BOTTOM);
        mLeft.setTag(Position.LEFT);
        mRight.setTag(Position.RIGHT);
        mFill.setTag(Position.FILL);

        mLayouts = new ArrayList<>();
        mLayouts.add(mTopLeft);
        mLayouts.add(mTopRight);
        mLayouts.add(mTop);
        mLayouts.add(mBottomLeft);
        mLayouts.add(mBottomRight);
        mLayouts.add(mBottom);
        mLayouts.add(mLeft);
        mLayouts.add(mRight);
        mLayouts.add(mFill);

        mWidgetError = new WidgetError(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mWidgetError != null) {
            // The error area starts one border in from the top-left; the Rect takes left, top,
            // right, bottom, so right and bottom are w and h less two borders.
            mWidgetError.setupError( new Rect(getBorderSize(), getBorderSize(), w - getBorderSize() *2, h - getBorderSize() *2) , null);
        }

        if (mLayouts != null) {
            // Two borders come off each dimension. For a 300 x 300 widget with a 4 px border, FILL
            // gets 292 x 292, TOP or BOTTOM 292 x 142, LEFT or RIGHT 142 x 292, and each corner
            // 142 x 142.
            final int border = getBorderSize() * 2;
            for (FrameLayout frameLayout : mLayouts) {
                // Only regions that are VISIBLE when the size changes get a callback.
                if (frameLayout.getVisibility() == View.VISIBLE) {
                    Position position = (Position) frameLayout.getTag();
                    switch ((Position) frameLayout.getTag()) {
                    case FILL:
                        onChildSizeChanged(w - border, h - border, Position.FILL);
                        break;
                    case TOP:
                    case BOTTOM:
                        onChildSizeChanged(w - border, h / 2 - border, position);
                        break;
                    case TOP_RIGHT:
                    case TOP_LEFT:
                    case BOTTOM_RIGHT:
                    case BOTTOM_LEFT:
                        onChildSizeChanged(w / 2 - border, h / 2 - border, position);
                        break;
                    case LEFT:
                    case RIGHT:
                        onChildSizeChanged(w / 2 - border, h - border, position);
                        break;
                    }
                }
            }
        }
    }

    protected abstract void onChildDraw(Canvas canvas, float left, float top, float right, float bottom, Position position);

    protected abstract void onChildSizeChanged(int width, int height, Position position);

    /**
     * Attaches the listener to that region only, so taps are told apart by region; a null listener
     * removes it. The regions exist only after createView.
     */
    public void setOnClickListener(@Nullable OnClickListener listener, Position position) {
        switch (position) {
            case FILL:
                mFill.setOnClickListener(listener);
                break;
            case BOTTOM:
                mBottom.setOnClickListener(listener);
                break;
            case BOTTOM_LEFT:
                mBottomLeft.setOnClickListener(listener);
                break;
            case BOTTOM_RIGHT:
                mBottomRight.setOnClickListener(listener);
                break;
            case LEFT:
                mLeft.setOnClickListener(listener);
                break;
            case RIGHT:
                mRight.setOnClickListener(listener);
                break;
            case TOP:
                mTop.setOnClickListener(listener);
                break;
            case TOP_LEFT:
                mTopLeft.setOnClickListener(listener);
                break;
            case TOP_RIGHT:
                mTopRight.setOnClickListener(listener);
                break;
        }
    }

    /**
     * Shows the chosen region and hides just the regions that overlap it, leaving the rest as they
     * were, so calls combine. TOP then BOTTOM leaves both halves visible, FILL hides all eight
     * others, and any other position hides FILL.
     */
    public void setView(Position position) {
        switch (position) {
            case TOP_LEFT:
                setVisible(mTopLeft);
                setInvisible(mFill);
                setInvisible(mTop);
                setInvisible(mLeft);
                break;

            case TOP_RIGHT:
                setVisible(mTopRight);
                setInvisible(mFill);
                setInvisible(mTop);
                setInvisible(mRight);
                break;

            case BOTTOM_RIGHT:
                setVisible(mBottomRight);
                setInvisible(mFill);
                setInvisible(mBottom);
                setInvisible(mRight);
                break;

            case BOTTOM_LEFT:
                setVisible(mBottomLeft);
                setInvisible(mFill);
                setInvisible(mBottom);
                setInvisible(mLeft);
                break;

            case TOP:
                setVisible(mTop);
                setInvisible(mFill);
                setInvisible(mLeft);
                setInvisible(mRight);
                setInvisible(mTopRight);
                setInvisible(mTopLeft);
                break;

            case BOTTOM:
                setVisible(mBottom);
                setInvisible(mFill);
                setInvisible(mLeft);
                setInvisible(mRight);
                setInvisible(mBottomLeft);
                setInvisible(mBottomRight);
                break;

            case LEFT:
                setVisible(mLeft);
                setInvisible(mFill);
                setInvisible(mTop);
                setInvisible(mBottom);
                setInvisible(mBottomLeft);
                setInvisible(mTopLeft);
                break;

            case RIGHT:
                setVisible(mRight);
                setInvisible(mFill);
                setInvisible(mTop);
                setInvisible(mBottom);
                setInvisible(mBottomRight);
                setInvisible(mTopRight);
                break;

            case FILL:
                setVisible(mFill);
                setInvisible(mTop);
                setInvisible(mBottom);
                setInvisible(mLeft);
                setInvisible(mRight);
                setInvisible(mBottomRight);
                setInvisible(mTopRight);
                setInvisible(mBottomLeft);
                setInvisible(mTopLeft);
                break;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Each visible region gets its left and top from getX and getY and its right and bottom
        // edges, all moved inward by one border. mLayouts comes from createView.
        for (FrameLayout frameLayout : mLayouts) {
            if (frameLayout.getVisibility() == View.VISIBLE) {
                float border = getBorderSize();
                // Draw in data for children
                onChildDraw(canvas, frameLayout.getX() + border, frameLayout.getY() + border,
                        frameLayout.getRight() - border, frameLayout.getBottom() - border, (Position)frameLayout.getTag());
            }
        }
    }

    private void setInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    private void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Read from the dimension resource on every call and rounded to whole pixels.
     */
    protected int getBorderSize() {
        return getResources().getDimensionPixelSize(R.dimen.small_2x2_widget_stroke_width);
    }

    /**
     * Does nothing before createView, where the WidgetError is made; the drawable is handed to it
     * on each call before drawing.
     */
    public void showError(Canvas canvas, Drawable drawable){
        if(mWidgetError!=null){
            mWidgetError.setupError(null, drawable);
            mWidgetError.draw(canvas);
        }
    }
}
