/*
 * Draws an error state for a round widget: a filled, anti-aliased circle in the error background
 * colour, centred in the given bounds, with a WidgetError icon centred on top of it. setupError
 * must be called with non-null bounds before draw paints anything, since it derives the centre,
 * radius and icon box that draw reads.
 */
package cz.quatano.android.oneapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.addonlib.R;

/**
 * RoundWidget with an Error
 */
public class RoundWidgetWithError {
    private final Context mContext;
    private Paint mRoundPaint;
    private Point mCenter;
    /**
     * Boxed so it can stay null until setupError first gets bounds; draw checks it for null to
     * know whether setup has happened.
     */
    private Integer mRadius;
    private final WidgetError mWidgetError;

    /**
     * RoundWidget with Error constructor
     *
     * @param context context
     */
    public RoundWidgetWithError(Context context) {
        mContext = context;
        mWidgetError = new WidgetError(mContext);
        mRoundPaint = new Paint();
        mRoundPaint.setStyle(Paint.Style.FILL);
        // The circle's colour comes from the error background colour resource; the icon's tint is
        // set separately inside WidgetError.
        mRoundPaint.setColor(ContextCompat.getColor(mContext, R.color.small_widget_round_error_background));
        mRoundPaint.setAntiAlias(true);
    }


    /**
     * Set up the error work
     *
     * @param widgetRect         rectangular bounds of error
     * @param widgetErrorDrawable Icon to draw
     */
    public void setupError(@Nullable Rect widgetRect, @Nullable Drawable widgetErrorDrawable) {

        Rect widgetErrorRect = null;
        if (widgetRect != null) {
            // The circle uses the shorter side, so it fits inside wide or tall bounds. For bounds
            // (0,0,200,100): roundArea 100, centre (100,50), radius 50, half-side 25, icon box
            // (75,25,125,75).
            int roundArea = Math.min(widgetRect.width(), widgetRect.height());
            mCenter = new Point(widgetRect.left + widgetRect.width() / 2, widgetRect.top + widgetRect.height() / 2);
            mRadius = roundArea / 2;

            final int errorRoundAreaHalf = mRadius / 2;
            widgetErrorRect = new Rect(mCenter.x - errorRoundAreaHalf, mCenter.y - errorRoundAreaHalf, mCenter.x + errorRoundAreaHalf, mCenter.y + errorRoundAreaHalf);
        }

        // A null widgetRect passes a null box, and WidgetError then keeps its earlier box, but a
        // changed drawable is still applied.
        mWidgetError.setupError(widgetErrorRect, widgetErrorDrawable);
    }

    /**
     * Draw the error to canvas
     *
     * @param canvas Canvas to draw on
     */
    public void draw(Canvas canvas) {
        // The circle is painted first so the icon lies above it; nothing is drawn until a non-null
        // rect has reached setupError.
        if (mCenter != null && mRadius != null) {
            canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mRoundPaint);
            mWidgetError.draw(canvas);
        }
    }

}
