package cz.quatano.android.oneapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.addonlib.R;

/**
 * Error icon drawn inside a widget
 */
public class WidgetError {
    private static final float MARGIN = 0.1f;
    private final Context mContext;
    private float mMargin;
    private float mWidth;
    private float mHeight;
    private int mColor;
    private @Nullable
    Rect mRect;
    private @Nullable
    Drawable mDrawable;

    /**
     * Widget error constructor
     *
     * @param context context
     */
    public WidgetError(Context context) {
        mContext = context;
        mColor = ContextCompat.getColor(mContext, R.color.small_widget_cherry);
    }

    /**
     * Set up the error work
     *
     * @param widgetErrorRect     rectangular bounds of error
     * @param widgetErrorDrawable Icon to draw
     */
    public void setupError(@Nullable Rect widgetErrorRect, @Nullable Drawable widgetErrorDrawable) {
        boolean invalidate = false;
        // Rect equality compares coordinates, so an unchanged rect skips the recompute. A null
        // argument keeps the previous value.
        if (widgetErrorRect != null && !widgetErrorRect.equals(mRect)) {
            mRect = widgetErrorRect;
            invalidate = true;
            recomputeContainer();
        }

        if (widgetErrorDrawable != null && !widgetErrorDrawable.equals(mDrawable)) {
            mDrawable = widgetErrorDrawable;
            invalidate = true;
            // SRC_ATOP keeps the icon's own alpha shape and paints it in the single error colour.
            mDrawable.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        }

        if (invalidate) {
            // The icon bounds depend on both the box and the drawable, so a change to either
            // recomputes them.
            recomputeIcon();
        }
    }

    private void recomputeContainer() {
        if (mRect != null) {
            mWidth = mRect.width();
            // Only the upper half of the rect is used for the icon box. Example: a 60x60 rect
            // gives 60x30 and margin min(6,3)=3, so the box is 54x24.
            mHeight = mRect.height() / 2f;
            mMargin = Math.min(mWidth * MARGIN, mHeight * MARGIN);
            mWidth -= mMargin * 2f;
            mHeight -= mMargin * 2f;
        }
    }

    private void recomputeIcon() {
        if (mRect != null && mDrawable != null) {
            final float scaleX = mWidth / mDrawable.getIntrinsicWidth();
            final float scaleY = mHeight / mDrawable.getIntrinsicHeight();
            // eventually scale up, or scale down, consider ImageView scale modes
            final float scale;
            // When the drawable is larger than the box in both directions, the smaller ratio is
            // taken, as it is otherwise. Example: box 54x24 and a 100x100 icon give ratios 0.54
            // and 0.24, so scale 0.24 and a 24x24 icon.
            if (scaleX <= 1 && scaleY <= 1) {
                scale = Math.min(scaleX, scaleY);
            } else {
                scale = Math.min(scaleX, scaleY);
            }
            final float newWidth = mDrawable.getIntrinsicWidth() * scale;
            final float newHeight = mDrawable.getIntrinsicHeight() * scale;

            final float left = mMargin + ((mWidth - newWidth) / 2f);
            // Bounds are relative to the rect's top-left, matching the translate in draw. The
            // vertical centre is mHeight + mMargin; the 24x24 example gives (18,15,42,39).
            mDrawable.setBounds((int) left, (int) ((mHeight + mMargin) - (newHeight / 2f)), (int) (left + newWidth), (int) ((mHeight + mMargin) + (newHeight / 2f)));
        }
    }

    /**
     * Draw the error to canvas
     *
     * @param canvas Canvas to draw on
     */
    public void draw(Canvas canvas) {
        if (mRect != null) {
            // save/restore undoes the translate and clip, so later drawing on the canvas is
            // unaffected.
            canvas.save();
            canvas.translate(mRect.left, mRect.top);
            // Clipping keeps an icon scaled past its box inside the error rect.
            canvas.clipRect(0, 0, mRect.width(), mRect.height());
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }

}
