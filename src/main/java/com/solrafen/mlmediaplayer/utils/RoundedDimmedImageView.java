/*
 * Draws the image clipped to a rounded rectangle with a translucent black layer over it. onDraw
 * rebuilds the clip path from the current size and radius each frame, lets ImageView draw inside
 * the clip, paints DIM_COLOR over the clipped area and restores the canvas. The radius is zero
 * until setRadius is called, which gives square corners.
 */
package com.solrafen.mlmediaplayer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with rounded corners and a dark layer over it, so text drawn over the album art stays
 * readable.
 */
public class RoundedDimmedImageView extends ImageView {

    /**
     * ARGB colour with alpha 0x66 of 0xFF, about 40 percent black.
     */
    private static final int DIM_COLOR = 0x66000000;

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private float mRadius;

    public RoundedDimmedImageView(Context context) {
        super(context);
    }

    public RoundedDimmedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedDimmedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param radius corner radius in pixels
     */
    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are rebuilt on each draw so the clip follows size changes without an
        // onSizeChanged hook.
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);

        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        // Painting inside the clip keeps the dim layer within the rounded corners.
        canvas.drawColor(DIM_COLOR);
        // Restoring to the saved count removes the clip before the rest of the view hierarchy
        // draws.
        canvas.restoreToCount(save);
    }
}
