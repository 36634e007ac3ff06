/*
 * Draws an animated circular gauge: a track in the divider colour with round ends, a coloured arc
 * from the start angle out to the current value, the formatted value in the middle, and min and
 * max labels under the two ends. Callers pass the range, the value, three formatters and a warning
 * flag to setValues. It recolours the paints, rescales the shown position into the new range and
 * starts a one-second ValueAnimator toward the new value. Each animator frame stores the
 * interpolated value and invalidates, so onDraw repaints the track, the value arc, the centre text
 * and the labels in that order. onSizeChanged supplies the geometry and drops the cached track
 * paths.
 */
package cz.quatano.android.oneapp.mycar.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;

public class AppGaugeView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Angles are in degrees, clockwise from the positive x axis as Canvas measures them. MIN_ANGLE
     * is where the arc starts, at the lower left. MAX_ANGLE is used as a sweep rather than an end
     * angle, so the track ends at 130 + 280 = 410, which is 50°, at the lower right, and leaves an
     * 80° gap at the bottom.
     */
    public static final int MIN_ANGLE = 130;
    public static final int MAX_ANGLE = 280;

    private ValueAnimator mAnimator;
    /**
     * Value currently shown by the arc and the centre text. The animator moves it toward
     * mActualValue, so between frames it can differ from the target.
     */
    private float mActualValueCircle = 1;
    private RectF mArcRect;
    private Path mArcEmptyPath;
    private Paint mArcEmptyStrokePaint;
    private Paint mArcEmptyFillPaint;
    private Paint mArcValuePaint;
    private Path mArcValuePath;
    private Paint mArcValueStrokePaint;
    private Paint mArcValueFillPaint;
    private Path mStartCirclePath;
    private Path mEndCirclePath;
    private Path mValueCirclePath;
    private Paint mCenterTextPaint;
    private Paint mBottomTextPaint;
    private float mArcWidth;
    private int mCircleR;
    private float mCenterTextSize;
    private float mBottomTextSize;
    private float mMinValue = 0;
    private float mMaxValue = 1;
    private float mTopPadding;
    private int mCenterX;
    private int mCenterY;
    private int mWidth;
    private int mHeight;
    private Context oneAppContext;
    private boolean mAnimationInProgress;
    /**
     * Target value from the last setValues call. drawValueCircle checks it, not the animated
     * value, to decide whether any value arc is drawn.
     */
    private float mActualValue;
    private Formatter mMinValueFormatter;
    private Formatter mMaxValueFormatter;
    private Formatter mActualValueFormatter;

    public AppGaugeView(Context context) {
        super(context);
        init(context);
    }

    public AppGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public AppGaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Keeps the shown position at the same fraction of the range when the range changes, then
     * animates from there. For example, with an old range of 0..100, a shown value of 50 and a new
     * range of 0..200, ratio is 0.5, so the animation starts at 100. An empty old range gives
     * ratio 0, and the animation starts at the new minimum.
     */
    private void updateCircleValue(float value, float oldMin, float oldMax) {
        float newMin = mMinValue;
        float newMax = mMaxValue;

        // Stops a running animation before the start point is rescaled and reused, so the new
        // animation begins from the rescaled position.
        mAnimator.cancel();

        float oldRange = (oldMax - oldMin);
        float value0 = (mActualValueCircle - oldMin);
        float ratio = (oldRange != 0) ? (value0 / oldRange) : 0;
        mActualValueCircle = (newMin + ((newMax - newMin) * ratio));

        mAnimator.setFloatValues(mActualValueCircle, value);
        mAnimator.start();
    }

    /**
     * onDraw reads the three formatters stored here, so this is called before the view is first
     * drawn. The old bounds are captured before they are overwritten, because updateCircleValue
     * needs both the old and the new range.
     */
    public void setValues(float maxValue, Formatter maxFormatter, float minValue, Formatter minFormatter, float
            actualValue, Formatter actFormatter, boolean warning) {
        float oldMax = mMaxValue;
        mMaxValue = maxValue;
        mMaxValueFormatter = maxFormatter;
        float oldMin = mMinValue;
        mMinValue = minValue;
        mMinValueFormatter = minFormatter;

        mActualValue = actualValue;
        mActualValueFormatter = actFormatter;

        setupColors(warning);

        updateCircleValue(actualValue, oldMin, oldMax);
        invalidate();
    }

    /**
     * In warning mode the value arc, its end caps and the centre text all take the warning colour.
     * Otherwise the arc uses the default green and the centre text goes back to white, so each
     * call fully resets the three paints.
     */
    private void setupColors(boolean warning) {
        if(warning) {
            int warningColor = ContextCompat.getColor(getContext(), R.color.warning_orange);
            mArcValueStrokePaint.setColor(warningColor);
            mArcValueFillPaint.setColor(warningColor);
            mCenterTextPaint.setColor(warningColor);
        } else {
            int colorSkoGr = ContextCompat.getColor(getContext(), R.color.skoda_green);
            mArcValueStrokePaint.setColor(colorSkoGr);
            mArcValueFillPaint.setColor(colorSkoGr);
            mCenterTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * The loop starts from getContext(). While the context is a ContextWrapper that is not an
     * Application, it replaces it with the application context of its base. It stops at the first
     * Application or at a context that is not a wrapper.
     */
    public void init(Context context) {
        oneAppContext = getContext();
        while (oneAppContext instanceof ContextWrapper) {
            if (oneAppContext instanceof Application) {
                break;
            }
            oneAppContext = ((ContextWrapper) oneAppContext).getBaseContext().getApplicationContext();
        }

        // The 0..0 range is only a placeholder. updateCircleValue sets real start and end values
        // before each start, and this view listens both for per-frame updates and for lifecycle
        // events.
        mAnimator = ValueAnimator.ofFloat(0, 0);
        mAnimator.addUpdateListener(this);
        mAnimator.addListener(this);
        mAnimator.setDuration(1000);

        mArcWidth = getResources().getDimension(R.dimen.mycar_app_gauge_arc_width);
        mCenterTextSize = getResources().getDimension(R.dimen.mycar_app_gauge_center_text_size);
        mBottomTextSize = getResources().getDimension(R.dimen.mycar_app_gauge_bottom_text_size);
        mTopPadding = getResources().getDimension(R.dimen.mycar_app_gauge_arc_top_padding);

        mArcValuePath = new Path();
        mValueCirclePath = new Path();

        // Arc painters
        mArcEmptyStrokePaint = new Paint();
        mArcEmptyStrokePaint.setAntiAlias(true);
        mArcEmptyStrokePaint.setStrokeWidth(mArcWidth);
        mArcEmptyStrokePaint.setStyle(Paint.Style.STROKE);
        mArcEmptyStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.dividers));

        mArcEmptyFillPaint = new Paint();
        mArcEmptyFillPaint.setAntiAlias(true);
        mArcEmptyFillPaint.setStyle(Paint.Style.FILL);
        mArcEmptyFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.dividers));

        mArcValueStrokePaint = new Paint();
        mArcValueStrokePaint.setAntiAlias(true);
        mArcValueStrokePaint.setStrokeWidth(mArcWidth);
        mArcValueStrokePaint.setStyle(Paint.Style.STROKE);
        mArcValueStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.skoda_green));

        mArcValueFillPaint = new Paint();
        mArcValueFillPaint.setAntiAlias(true);
        mArcValueFillPaint.setStyle(Paint.Style.FILL);
        mArcValueFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.skoda_green));

        // Text painters
        mCenterTextPaint = new Paint();
        mCenterTextPaint.setAntiAlias(true);
        mCenterTextPaint.setTextSize(mCenterTextSize);
        mCenterTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mCenterTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        mBottomTextPaint = new Paint();
        mBottomTextPaint.setAntiAlias(true);
        mBottomTextPaint.setTextSize(mBottomTextSize);
        mBottomTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mBottomTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        // Replaces the configured size with the measured pixel height of "888" in the centre font.
        // drawCenterValue adds half of this height to the arc centre's y to place the baseline,
        // which centres digits vertically.
        Rect rect = new Rect();
        mCenterTextPaint.getTextBounds("888", 0, 3, rect);
        mCenterTextSize = rect.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
        mCenterX = w/2;
        mCenterY = h/2;
        // The radius comes from the shorter side, so the arc always fits as a circle.
        mCircleR = Math.min(w, h)/2;
        mArcEmptyPath = null;

        // A square of side 2R, inset by half the stroke width on every side so the thick stroke
        // stays inside it, and moved down by mTopPadding. Its centre y is therefore mCircleR +
        // mTopPadding, the value every point calculation below uses.
        mArcRect = new RectF(
                0f+mArcWidth/2f,
                mArcWidth/2f + mTopPadding,
                mCircleR*2-mArcWidth/2f,
                mCircleR*2 + mTopPadding -  mArcWidth/2f
                );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawEmptyCircle(canvas);
        drawValueCircle(canvas);
        // The centre text shows the animated value, so the number counts along with the arc during
        // an animation.
        drawCenterValue(canvas, mActualValueCircle);
        drawTexts(canvas);
    }

    private void drawCenterValue(Canvas canvas, double value) {
        String text = mActualValueFormatter.format(value);
        float textWidth = mCenterTextPaint.measureText(text);
        canvas.drawText(text, mCenterX - textWidth/2f, mCircleR+mTopPadding+mCenterTextSize/2f, mCenterTextPaint);
    }

    private void drawTexts(Canvas canvas) {
        // Labels sit on a baseline half a label height below the bottom of the arc square.
        float y = mCircleR*2+mTopPadding+mBottomTextSize/2f;

        float minPointRelativeX = mCircleR-mArcWidth/2f;
        float minPointX        = mCenterX + minPointRelativeX*(float) Math.cos(Math.toRadians(MIN_ANGLE));
        String minText = mMinValueFormatter.format(mMinValue);
        float minTextWidth = mBottomTextPaint.measureText(minText);

        float maxPointRelativeX = mCircleR-mArcWidth/2f;
        float maxPointX        = mCenterX + maxPointRelativeX*(float) Math.cos(Math.toRadians(MAX_ANGLE+MIN_ANGLE));
        String maxText = mMaxValueFormatter.format(mMaxValue);
        float maxTextWidth = mBottomTextPaint.measureText(maxText);
        // Keep the max label inside the view's right edge
        float maxTextOverflowR = maxPointX+maxTextWidth/2f-mWidth;
        if (maxTextOverflowR > 0) {
            // This sets the left edge so the label's right edge lands exactly on mWidth. For
            // example, with mWidth 300, maxPointX 280 and a label width of 60, the overflow is 10
            // and the left edge becomes 240. The else branch centres the label on the end point.
            maxPointX += -maxTextOverflowR-maxTextWidth/2f;
        } else {
            maxPointX -= maxTextWidth/2f;
        }

        canvas.drawText(minText, minPointX - minTextWidth/2f, y, mBottomTextPaint);
        canvas.drawText(maxText, maxPointX, y, mBottomTextPaint);
    }

    private void drawValueCircle(Canvas canvas) {
        mArcValuePath.reset();
        mValueCirclePath.reset();

        if (mActualValue != 0) { // Should draw only when value != 0
            // Points use radius R minus half the stroke, the centre line of the stroke, so the cap
            // circles sit centred on the arc's ends.
            float valuePointRelativeX = (mCircleR-mArcWidth/2f);
            // The sweep fraction is (value - mMinValue) / (mMaxValue - mMinValue). For example, 25
            // on 0..100 gives a 70° sweep, ending at 200°.
            float valuePointX = mCenterX + valuePointRelativeX * (float) Math.cos(Math.toRadians(MIN_ANGLE+(mActualValueCircle - mMinValue) / (mMaxValue - mMinValue) * MAX_ANGLE));
            float valuePointY = mCircleR + mTopPadding + valuePointRelativeX * (float) Math.sin(Math.toRadians(MIN_ANGLE+(mActualValueCircle - mMinValue) / (mMaxValue - mMinValue) * MAX_ANGLE));
            mValueCirclePath.addCircle(valuePointX, valuePointY, mArcWidth / 2, Path.Direction.CW);
            mArcValuePath.addArc(mArcRect, MIN_ANGLE, (mActualValueCircle - mMinValue) / (mMaxValue - mMinValue) * MAX_ANGLE);
            canvas.drawPath(mArcValuePath, mArcValueStrokePaint);
            // mStartCirclePath is built in drawEmptyCircle, which onDraw calls first. Filling it
            // again in the value colour covers the track's start cap with a round start for the
            // value arc.
            canvas.drawPath(mStartCirclePath, mArcValueFillPaint);

            // This round cap follows the animated end of the value arc.
            canvas.drawPath(mValueCirclePath, mArcValueFillPaint);
        }
    }


    /**
     * The track is a stroked arc over the full sweep, with filled circles of stroke diameter at
     * both ends that act as round caps.
     */
    private void drawEmptyCircle(Canvas canvas) {
        // These paths are built from the size known at the first draw after each size change, and
        // are reused after that.
        if (mArcEmptyPath == null) {
            mArcEmptyPath = new Path();
            mStartCirclePath = new Path();
            mEndCirclePath = new Path();

            float startPointRelativeX = (mCircleR-mArcWidth/2f);
            float startPointX = mCenterX    + startPointRelativeX * (float) Math.cos(Math.toRadians(MIN_ANGLE));
            float startPointY          = mCircleR + mTopPadding + startPointRelativeX * (float) Math.sin(Math.toRadians(MIN_ANGLE));
            mStartCirclePath.addCircle(startPointX,  startPointY, mArcWidth/2, Path.Direction.CW);

            float endPointRelativeX = (mCircleR-mArcWidth/2f);
            float endPointX = mCenterX + endPointRelativeX * (float) Math.cos(Math.toRadians(MAX_ANGLE + MIN_ANGLE));
            float endPointY          = mCircleR + mTopPadding + endPointRelativeX * (float) Math.sin(Math.toRadians(MAX_ANGLE + MIN_ANGLE));
            mEndCirclePath.addCircle(endPointX,  endPointY, mArcWidth/2, Path.Direction.CW);

            mArcEmptyPath.addArc(mArcRect, MIN_ANGLE, MAX_ANGLE);
        }
        canvas.drawPath(mArcEmptyPath, mArcEmptyStrokePaint);
        canvas.drawPath(mStartCirclePath, mArcEmptyFillPaint);
        canvas.drawPath(mEndCirclePath, mArcEmptyFillPaint);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame stores the interpolated value and requests a redraw. Arc, end cap and centre
        // text are all recomputed from it in onDraw.
        mActualValueCircle = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // mAnimationInProgress is true from start or repeat until end or cancel.
        mAnimationInProgress = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimationInProgress = false;
        // Redraws once more so the last animated value is painted.
        invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mAnimationInProgress = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        mAnimationInProgress = true;
    }

    /**
     * Turns a gauge value into label text. Each of the centre, minimum and maximum labels gets its
     * own formatter through setValues.
     */
    public interface Formatter {
        String format(double value);
    }
}
