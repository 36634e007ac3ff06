/*
 * Base for 2x2 widgets that show a value as a liquid level. The area fills from the bottom with a
 * top-to-bottom gradient, up to a height set by mProgress within mMin..mMax, and the surface is a
 * moving sine wave. Subclasses supply the value, unit and bottom label, plus masks whose widths
 * fix the text size. createView must run before sizing or drawing: it builds the paints and starts
 * an endlessly repeating animator whose only job is to invalidate each frame, and each draw then
 * advances the wave phase. setProgress animates mProgress on the main thread, and an error icon,
 * when set, replaces all other drawing.
 */
package cz.quatano.android.oneapp.smallwidget;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;

public abstract class BaseLevelSmallWidget extends Small2x2Widget
{
    /**
     * Text and spacing sizes are fractions of the smaller side of the view.
     */
    private static final float BOTTOM_TEXT_SIZE = 0.11f;
    protected static final float PADDING_TEXT = 0.1f;
    /**
     * Not final, so a change here applies to every instance of every subclass.
     */
    protected static float UNIT_SIZE = 0.15f;
    protected static float VALUE_SIZE = 0.3f;
    private static final float SPACE_BETWEEN_UNIT_VALUE = 0.08f;
    /**
     * Fraction of the height by which the fill top is raised above the exact level.
     */
    private static final float BUBBLE_HEIGHT = 0.04f;
    /**
     * Horizontal step, in pixels, between points of the wave path.
     */
    private static final float DEFAULT_DENSITY = 5f;
    /**
     * Wave amplitude as a fraction of the distance from the surface to the view top, less 4 px.
     */
    private static final float DEFAULT_AMPLITUDE = 0.02f;

    /**
     * Change of the sine wave phase per drawn frame.
     */
    private static final float DEFAULT_PHASE_SHIFT = -0.15f;

    /**
     * Frequency of sine wave in phases per width.
     */
    private static final float DEFAULT_FREQUENCY = 0.7f;

    /**
     * Progress range. When mMin equals mMax, no fill is drawn.
     */
    private int mMax = 100;
    private int mMin = 0;
    private int mColorTop;
    private int mColorBottom;
    private float cornerRadius;
    private Paint mPaint;
    private Paint mPaintUnit;
    private Paint mPaintArcBackground;
    private Paint mPaintBackground;
    private Paint mPaintRectBackground;
    private Path mSinePath;
    private Paint mWavePaintColor;
    private float phase;
    private float phaseShift;
    private ValueAnimator mSineValueAnimator;
    private ValueAnimator mProgressAnimator;
    private int mProgress;
    private String mBottomText;
    /**
     * Gap in pixels between the value and unit text, set when the text is fitted.
     */
    private float mSpaceSize;

    private Drawable mErrorIcon;
    protected Paint mPaintValue;

    public BaseLevelSmallWidget(Context context, AddonWidgetHost addonWidgetHost, int widgetId, boolean previewMode)
    {
        super(context, addonWidgetHost, widgetId, previewMode);
        setView(Position.FILL);
        // Read once, during construction and before any subclass constructor body runs, so
        // getBottomText cannot rely on subclass fields.
        mBottomText = getBottomText();
    }

    @Override
    protected void onChildSizeChanged(int w, int h, Position view)
    {
        // Needs the paints created in createView.
        final int size = Math.min(w, h);
        if (view == Position.FILL)
        {
            String uMask = getUnitMask();
            String vMask = getValueMask();
            final float valueTextSize = VALUE_SIZE * size;
            final float unitTextSize = UNIT_SIZE * size;
            final float spaceBetweenTextSize = SPACE_BETWEEN_UNIT_VALUE * size;
            float sc = 1f;
            float xSize;
            // Text may use the side minus PADDING_TEXT at each edge. With a size of 200 that gives
            // 60 px value text, 30 px unit text, a 16 px gap and a 160 px limit; the scale then
            // drops by 0.05 per pass (1, 0.95, 0.9 …) until the masks fit.
            float maxSize = size - 2 * PADDING_TEXT * size;
            do {
                mPaintValue.setTextSize(valueTextSize * sc);
                mPaintUnit.setTextSize(unitTextSize * sc);
                xSize = mPaintValue.measureText(vMask);
                float xSizeUnit;
                // An empty unit mask measures 0, so no gap is reserved for it.
                if ((xSizeUnit = mPaintUnit.measureText(uMask)) != 0f)
                {
                    xSize += xSizeUnit + (spaceBetweenTextSize * sc);
                }
                sc-=0.05;
            } while (xSize > maxSize);
            // The gap uses the scale of the last measured pass, before its decrement.
            mSpaceSize = spaceBetweenTextSize * (sc + .05f);
        }
        // The bottom label size is set for every position, not only FILL.
        mPaint.setTextSize(size * BOTTOM_TEXT_SIZE);
    }

    @NonNull
    protected String getUnitMask()
    {
        // Masks stand for the widest expected text; overriding them changes the fitted size, not
        // the text shown.
        return "mmm";
    }

    @NonNull
    protected String getValueMask()
    {
        return "XX XXX";
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, boolean isPreviewMode)
    {
        super.createView(inflater, parent, isPreviewMode);

        mColorTop = getResources().getColor(R.color.small_widget_top);
        mColorBottom = getResources().getColor(R.color.small_widget_bottom);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStyle(Paint.Style.FILL);
        // The bottom label is drawn at about 70% opacity; the unit and value copies below reset
        // alpha to full.
        mPaint.setAlpha(178);
        mPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));

        mPaintUnit = new Paint(mPaint);
        mPaintUnit.setAlpha(255);
        mPaintUnit.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));

        mPaintValue = new Paint(mPaint);
        mPaintValue.setAlpha(255);
        mPaintValue.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));

        // All background paints start with the top colour, and the fill paint gets its gradient
        // shader at draw time.
        mPaintBackground = new Paint();
        mPaintBackground.setAntiAlias(true);
        mPaintBackground.setColor(getResources().getColor(R.color.small_widget_top));
        mPaintBackground.setStyle(Paint.Style.FILL);

        mPaintArcBackground = new Paint();
        mPaintArcBackground.setAntiAlias(true);
        mPaintArcBackground.setColor(getResources().getColor(R.color.small_widget_top));
        mPaintArcBackground.setStyle(Paint.Style.FILL);

        mPaintRectBackground = new Paint();
        mPaintRectBackground.setAntiAlias(true);
        mPaintRectBackground.setColor(getResources().getColor(R.color.small_widget_top));
        mPaintRectBackground.setStyle(Paint.Style.FILL);

        mWavePaintColor = new Paint();
        mWavePaintColor.setColor(getResources().getColor(R.color.small_widget_top));
        mWavePaintColor.setStyle(Paint.Style.FILL);
        mWavePaintColor.setAntiAlias(true);

        phaseShift = DEFAULT_PHASE_SHIFT;
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.small_2x2_widget_radius);

        // The animated value is unused. The animator only forces a redraw every frame while the
        // widget is on a window, and each draw advances the wave phase.
        mSineValueAnimator = ValueAnimator.ofInt(0, 300);
        mSineValueAnimator.addUpdateListener(animation -> invalidate());
        mSineValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // It is also restarted on attach and cancelled on detach, so the wave moves only while the
        // widget is on a window.
        mSineValueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mSineValueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mSineValueAnimator.cancel();
    }

    @NonNull
    protected abstract String getUnit();

    @NonNull
    protected abstract String getValue();

    @NonNull
    protected abstract String getBottomText();

    @Override
    protected void onChildDraw(Canvas canvas, float startX, float startY, float endX, float endY, Position view)
    {

        if (view == Position.FILL)
        {
            final float height = endY - startY;
            final float width = endX - startX;
            if (mErrorIcon != null)
            {
                showError(canvas, mErrorIcon);
            }
            else
            {
                // fillPercent is the share of the height left empty above the level: min 0, max
                // 100 and progress 25 give 0.75.
                Double fillPercent = null;
                if (mMax != mMin)
                {
                    fillPercent = 1 - ((double)mProgress - (double) mMin) / (mMax - mMin);
                }
                if (fillPercent != null)
                {
                    // With endY 200 and fillPercent 0.75, fillTop is 200 × 0.71 = 142, and the
                    // gradient runs from there to the bottom.
                    float fillTop = (float) (endY * (fillPercent - BUBBLE_HEIGHT));
                    LinearGradient lg = new LinearGradient(0, fillTop, 0, endY, mColorTop, mColorBottom, Shader.TileMode.CLAMP);
                    mPaintBackground.setShader(lg);
                    canvas.save();
                    // Clipping to the wave path before drawing the rounded rectangle keeps both
                    // the rounded corners and the wavy surface; save and restore undo the clip
                    // before the text is drawn.
                    canvas.clipPath(createSinePath(startX, startY, endX, endY, fillTop));
                    canvas.drawRoundRect(new RectF(startX, startY, endX, endY), cornerRadius, cornerRadius, mPaintBackground);
                    canvas.restore();
                }

                float bottomTextStart = (width - mPaint.measureText(mBottomText)) / 2;
                // Centred across the width, with the baseline PADDING_TEXT of the height above the
                // bottom.
                canvas.drawText(mBottomText, bottomTextStart, endY - PADDING_TEXT * height, mPaint);

                final String value = getValue();
                final String unit = getUnit();
                // Value and unit are centred as one run of value, gap and unit. The unit's x,
                // (width + sizeValue + gap − sizeUnit) / 2, equals xStart + sizeValue + gap.
                if (!TextUtils.isEmpty(getUnit()))
                {
                    float sizeValue = mPaintValue.measureText(value);
                    float sizeUnit = mPaintUnit.measureText(unit);
                    float fullSize = sizeValue + mSpaceSize + sizeUnit;
                    float xStart = (width - fullSize) / 2;
                    final float yStart = (height - PADDING_TEXT * height) / 2;
                    // Subtracting half of descent plus ascent centres the glyphs vertically on
                    // yStart, the middle of the area above the bottom padding.
                    canvas.drawText(value, xStart, yStart - (mPaintValue.descent() + mPaintValue.ascent()) / 2f, mPaintValue);
                    canvas.drawText(unit, ((width + sizeValue + mSpaceSize) - sizeUnit) / 2, yStart - (mPaintUnit.descent() + mPaintUnit.ascent()) / 2f, mPaintUnit);
                }
                else
                {
                    float lenght = mPaintValue.measureText(value);
                    canvas.drawText(value, (width - lenght) / 2, (height - PADDING_TEXT * height) / 2 - (mPaintValue.descent() + mPaintValue.ascent()) / 2f, mPaintValue);
                }
            }
        }
    }

    private Path createSinePath(float startX, float minY, float endX, float endY, float fillTop)
    {
        // One path object is reused across frames and cleared before each rebuild.
        if (mSinePath == null)
        {
            mSinePath = new Path();
        }
        else
        {
            mSinePath.reset();
        }

        float waterLevel = fillTop - BUBBLE_HEIGHT;
        // Kept no higher than the top of the view.
        waterLevel = Math.max(waterLevel, minY);

        float waveRight = endX + DEFAULT_DENSITY;
        float halfWidth = endX / 2f;
        float waveHeight = waterLevel - 4f;
        float firstWaveOffset = 0f;

        float x = startX;
        // Steps past endX so the last point reaches the right edge.
        for (; x < waveRight; x += DEFAULT_DENSITY)
        {
            float y2;

            // The height is waterLevel plus a sine offset, scaled by a parabola that is 1 at x =
            // endX / 2 and 0 at x = 0 and x = endX, so the wave flattens toward the sides. With a
            // waveHeight of 100, the centre swings by ±2 px.
            y2 = (float) (waveHeight * (1 - Math.pow(1f / halfWidth * (x - halfWidth), 2)) * DEFAULT_AMPLITUDE * Math.sin(x / endX * 2 * Math.PI
                    * DEFAULT_FREQUENCY + phase) + waterLevel);
            if (x == startX)
            {
                mSinePath.moveTo(x, y2);
                firstWaveOffset = y2;
            }
            else
            {
                mSinePath.lineTo(x, y2);
            }
        }
        // Closes the shape down the right side, along the bottom and back up to the first wave
        // point, so the clip covers everything below the surface.
        mSinePath.lineTo(x, endY);
        mSinePath.lineTo(startX, endY);
        mSinePath.lineTo(startX, firstWaveOffset);
        // The phase moves on each build, and so on each draw, which makes the wave speed follow
        // the frame rate.
        phase += phaseShift;
        return mSinePath;
    }

    private Context getOriginalContext()
    {
        Context context = getContext();
        // Walks wrappers until it reaches an Application, each step jumping to the base context's
        // application context; a context that is not a wrapper is returned as it is.
        while (context instanceof ContextWrapper)
        {
            if (context instanceof Application)
            {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext().getApplicationContext();
        }
        return context;
    }

    public void setError(Drawable error)
    {
        // A null icon restores normal drawing, and postInvalidate lets this be called from any
        // thread.
        mErrorIcon = error;
        postInvalidate();
    }

    public void clearError()
    {
        setError(null);
    }

    public void setProgress(final int progress)
    {
        // The work moves to the main thread, where the animator runs. Any running animation is
        // cancelled first, and a value outside mMin..mMax starts nothing, leaving mProgress where
        // the cancelled animation stopped.
        ThreadUtils.runOnMainThread(() ->
        {
            if (mProgressAnimator != null)
            {
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }

            if (progress >= mMin && progress <= mMax)
            {
                mProgressAnimator = ValueAnimator.ofInt(mProgress, progress);
                // In preview, the animation runs over 3 s with easing; otherwise it uses the
                // default duration and a linear curve.
                if (isPreviewMode())
                {
                    mProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    mProgressAnimator.setDuration(3000);
                }
                else
                {
                    mProgressAnimator.setInterpolator(new LinearInterpolator());
                }

                mProgressAnimator.addUpdateListener(valueAnimator -> setAnimatedProgress((int) valueAnimator.getAnimatedValue()));
            }
            if (mProgressAnimator != null)
            {
                mProgressAnimator.start();
            }
        }, null);
    }

    private void setAnimatedProgress(int progress)
    {
        // Checked again because the range can change while an animation runs; out-of-range frames
        // only redraw.
        if (progress >= mMin && progress <= mMax)
        {
            mProgress = progress;
        }
        postInvalidate();
    }

    public void setMax(int max)
    {
        // No ordering against mMin is enforced, and equal values hide the fill.
        mMax = max;
        postInvalidate();
    }

    public void setMin(int min)
    {
        mMin = min;
        postInvalidate();
    }

    public void setColorBottom(@ColorInt int colorBottom)
    {
        mColorBottom = colorBottom;
        postInvalidate();
    }

    public void setColorTop(@ColorInt int colorTop)
    {
        mColorTop = colorTop;

        // The paints are null before createView, so until then the colour is only stored.
        if (mPaintArcBackground != null)
        {
            mPaintArcBackground.setColor(mColorTop);
        }
        if (mPaintBackground != null)
        {
            mPaintBackground.setColor(mColorTop);
        }
        if (mPaintRectBackground != null)
        {
            mPaintRectBackground.setColor(mColorTop);
        }
        postInvalidate();
    }

    public void setColors(@ColorInt int colorBottom, @ColorInt int colorTop)
    {
        // Same as setting both colours separately, but with a single redraw.
        mColorBottom = colorBottom;
        mColorTop = colorTop;

        if (mPaintArcBackground != null)
        {
            mPaintArcBackground.setColor(mColorTop);
        }
        if (mPaintBackground != null)
        {
            mPaintBackground.setColor(mColorTop);
        }
        if (mPaintRectBackground != null)
        {
            mPaintRectBackground.setColor(mColorTop);
        }
        postInvalidate();
    }

    /**
     * Evaluates the end color, the argb value will be interpolated by the float value between current start and end color.
     *
     * @param fraction          The float value of current index, it should be in range of [0,1].
     * @param currrentStartColor The current start color of the chunk.
     * @param currentEndColor   The current end color of the chunk.
     *
     * @return The end color for the current chunk.
     */
    protected int evaluateEndcolor(float fraction, int currrentStartColor, int currentEndColor)
    {
        // evaluate the endcolor for current chunk
        // rgb as well as alpha channel
        int endColorA = currrentStartColor >> 24 & 0xff;
        // The endColor locals hold the start colour's channels. The & 0xff drops the sign bits
        // that >> copies down from a negative colour.
        int endColorR = currrentStartColor >> 16 & 0xff;
        int endColorG = currrentStartColor >> 8 & 0xff;
        // Each channel moves linearly toward the end colour, with truncation: start 0xFF000000,
        // end 0xFFFFFFFF and fraction 0.5 give 0 + (int)(255 × 0.5) = 127 per colour channel, so
        // 0xFF7F7F7F.
        int endColorB = currrentStartColor & 0xff;

        // the calculated color's channel value will be interpolated between current start and end color
        return (endColorA + (int) (((currentEndColor >> 24 & 0xff) - endColorA) * fraction)) << 24 | // A
                (endColorR + (int) (((currentEndColor >> 16 & 0xff) - endColorR) * fraction)) << 16 | // R
                (endColorG + (int) (((currentEndColor >> 8 & 0xff) - endColorG) * fraction)) << 8 | // G
                (endColorB + (int) (((currentEndColor & 0xff) - endColorB) * fraction)); // B
    }
}
