package cz.quatano.android.oneapp.addon.drive.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.MyCarUtils;

/**
 * Custom view for sport gauge: a central circle with caption and value,
 * surrounded by brakes and gas side bars made of marks.
 */
public class SportGaugeView extends View {

    /** Animation duration for main gauge value in [ms] */
    public static final long GAUGE_VALUE_ANIMATION_DURATION = 500;

    /** Animation duration for side BarChart and value change in [ms] */
    public static final long SIDE_BARS_VALUE_ANIMATION_DURATION = 300;

    /** Size of outer border in full gauge window size in relative values in between <0;1> */
    private static final float BORDER = 0.01f;

    /** Padding around view in full gauge window size in relative values in between <0;1> */
    private static final float PADDING = 0.03f;

    /** Size of inner gauge border (inner circle) in full gauge window size in relative values in between <0;1> */
    private static final float INNER_GAUGE_SIZE = 0.9f;

    /** Start and Top angle of side meters */
    private static final float MARK_LEFT_ANGLE_END = -90f;
    /**
     * Angles are in degrees, counter-clockwise from 3 o'clock, because drawMark subtracts the sine
     * from centerY. 225 is lower left and 45 is lower right. The -90 "end" values are the sweep
     * added across the marks, not a final angle.
     */
    private static final float MARK_LEFT_ANGLE_START = 225;
    private static final float MARK_RIGHT_ANGLE_START = 45;
    private static final float MARK_RIGHT_ANGLE_END = -90;

    /** Count of marks of side meter */
    private static final int MARKS_COUNT = 35;

    /** Size of gauge size in full gauge window size in relative values in between <0;1> */
    private static final float GAUGE_SIZE = 0.95f;

    /** Ratio of lit marks to value in percent (marks count / 100) */
    private static final float MARK_PERCENT = 0.35f;

    /** Marker for a color that was not set */
    private static final int UNDEFINED_COLOR = -1;

    /**
     * Mark width is a fraction of the view's smaller side. Length and spacing are fractions of the
     * full gauge size and are divided by GAUGE_SIZE / 2 in drawMark, which turns them into
     * multiples of barCircleRadius.
     */
    private static final float MARK_WIDTH = 0.0125f;
    private static final float MARK_LENGTH = 0.05f;
    private static final float MARK_SPACE = 0.02f;

    /**
     * The widest side value text. Its measured width fixes the column the brakes text is
     * right-aligned in, so changing digits do not move the column.
     */
    private static final String MAX_VALUE_IN_PERCENT_FOR_MEASURE = "100 %";
    /**
     * Both thresholds are percent of the maximum gauge value. The red circle stays invisible below
     * the first one.
     */
    private static final int GAUGE_RED_CIRCLE_START_VALUE = 50;
    private static final int GAUGE_RED_CIRCLE_MIDDLE_VALUE = 75;
    private static final float MIDDLE_MARK_START_IN_PERCENT = 50.0f;

    /**
     * The first mark drawn in the extreme color: round(75 * 0.35) = round(26.25) = 26, so marks
     * 26..35 are extreme when lit.
     */
    private static final float EXTREME_MARK_START = Math.round(GAUGE_RED_CIRCLE_MIDDLE_VALUE * MARK_PERCENT);

    /** Current (animated) gauge value */
    private int gaugeValue;

    /**
     * Drives the red circle alpha. It is truncated to a whole percent.
     */
    private int gaugeValueInPercent;

    /** X coordinate of gauge center */
    private float centerX;

    /** Y coordinate of gauge center */
    private float centerY;

    /**
     * Text baseline of the captions, one value-text height below the value baseline.
     */
    private float captionPositionY;

    /**
     * Text baseline of all value texts, which is the gauge center.
     */
    private float valuePositionY;

    /** Implicit gauge radius */
    private float gaugeRadius;

    /** Implicit inner gauge radius */
    private float innerGaugeRadius;

    /** Implicit bar mark radius */
    private float barCircleRadius;

    /** Gauge colors */
    private int barNormalColorResId;
    /**
     * Used only when the layout sets it; see showMiddleBarColor.
     */
    private int barMiddleColor;
    private int barExtremeColorResId;

    /** Implicit side text margin */
    private float sideTextMargin;

    /** Side text padding */
    private int barTextPadding;

    /** Paint to draw ring in DT */
    private Paint ringPaint;

    /** Paint to draw inner ring in DT */
    private Paint innerRingPaint;

    /** Paint to draw text in center of DT */
    private Paint valueTextPaint;

    /** Paint to draw text when CenterText includes caption */
    private Paint captionTextPaint;
    /** Paint to draw mark in side chart bars */
    private Paint markPaint;

    /** Paint to draw red circle */
    private Paint innerRedCirclePaint;

    /** Gauge caption */
    private String gaugeCaption = "";

    private int currentRedCircleAlphaLevel = 0;

    /** Breaks caption */
    private String breaksCaptions;

    /** Gas caption */
    private String gasCaption;

    /** Show middle  color**/
    private boolean showMiddleBarColor;

    /**
     * Pixel width of "100 %" at the value text size. Set in onSizeChanged, so it is 0 before the
     * first layout.
     */
    private float measuredMaxValueInPercent;

    private int minGaugeValue = 1;
    private int maxGaugeValue = 1;

    /**
     * Side length in pixels of the square the red circle bitmap is scaled to, which is the inner
     * circle's diameter.
     */
    private int redCircleScale;

    /**
     * Each animator is cancelled before it is replaced, so only one update listener writes each
     * value at a time.
     */
    private ValueAnimator gaugeValueAnimator;

    private ValueAnimator breaksValueAnimator;

    private ValueAnimator gasValueAnimator;

    private String gaugeValueText = "0";

    private String breaksValueText = "0";
    private float breaksValue = 0;

    /**
     * Holds only the number. " %" is appended when drawing, unlike breaksValueText, which stores
     * it.
     */
    private String gasValueText = "0";
    private float gasValue = 0;
    private boolean showInnerAlphaCircle = false;
    private Bitmap redCircleBitmap;

    public SportGaugeView(Context context) {
        super(context);
        init(context, null);
    }

    public SportGaugeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SportGaugeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SportGaugeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Initialize all view's paint
     *
     * @param context Context
     * @param attrs Attrs
     */
    private void init(Context context, @Nullable AttributeSet attrs) {


        // Defaults for when no attributes are given. barTextPadding keeps a dimension resource id
        // that is resolved in onSizeChanged.
        this.barNormalColorResId = UNDEFINED_COLOR;
        this.barExtremeColorResId = ContextCompat.getColor(context, R.color.drive_sport_view_extreme_color);
        this.barTextPadding = R.dimen.drive_sport_gauge_text_padding;
        this.barMiddleColor = UNDEFINED_COLOR;

        if (null != attrs) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SportGaugeView, 0, 0);

            if (null != typedArray) {
                this.barNormalColorResId = typedArray.getColor(R.styleable.SportGaugeView_barNormalColor, UNDEFINED_COLOR);
                this.barMiddleColor = typedArray.getColor(R.styleable.SportGaugeView_barMiddleColor, UNDEFINED_COLOR);
                this.barExtremeColorResId = typedArray.getColor(R.styleable.SportGaugeView_barExtremeColor, getResources().getColor(R.color.drive_sport_view_extreme_color));
                this.barTextPadding = typedArray.getResourceId(R.styleable.SportGaugeView_sideTextPadding, R.dimen.drive_sport_gauge_text_padding);
                this.showInnerAlphaCircle = typedArray.getBoolean(R.styleable.SportGaugeView_showInnerAlphaCircle,false);
                typedArray.recycle();
            }
        }

        // The middle color is used only when the layout sets it explicitly.
        if (UNDEFINED_COLOR != barMiddleColor) {
            this.showMiddleBarColor = true;
        }

        valueTextPaint = new Paint();
        valueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valueTextPaint.setColor(getResources().getColor(R.color.white));
        valueTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.LIGHT(getContext())));
        valueTextPaint.setAntiAlias(true);

        captionTextPaint = new Paint();
        captionTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        captionTextPaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_caption_text_color));
        captionTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        captionTextPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_border_color));
        ringPaint.setAntiAlias(true);

        innerRingPaint = new Paint();
        innerRingPaint.setColor(getResources().getColor(R.color.gauge_inner_circle_gray_transparent));
        innerRingPaint.setStyle(Paint.Style.FILL);

        innerRedCirclePaint = new Paint();
        innerRedCirclePaint.setAntiAlias(true);
        innerRedCirclePaint.setFilterBitmap(true);
        innerRedCirclePaint.setDither(true);

        markPaint = new Paint();
        markPaint.setColor(MyCarUtils.getColor(getContext(), R.color.mycar_gauge_big_mark));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setAntiAlias(true);

        this.breaksCaptions = getContext().getString(R.string.drive_sport_gauge_breaks_caption).toUpperCase();
        this.gasCaption = getContext().getString(R.string.drive_sport_gauge_gas_caption).toUpperCase();


        // The cast requires bg_power to be a bitmap drawable. Any other drawable type throws
        // ClassCastException here.
        this.redCircleBitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.bg_power, null)).getBitmap();
    }

    /**
     * Set caption for gauge meter
     *
     * @param caption Caption of gauge meter
     */
    public void setGaugeCaption(String caption) {
        this.gaugeCaption = caption;
    }

    /**
     * Update value of gauge meter
     *
     * @param value Value
     * @param unit Unit
     * @param usePercentValue Scale the value to percent of the maximum gauge value
     */
    public synchronized void updateGaugeValue(float value, String unit, boolean usePercentValue) {

        // Cancelling first leaves gaugeValue at the last shown frame. The new animation starts
        // from there, so the needle does not jump.
        if (null != this.gaugeValueAnimator) {
            this.gaugeValueAnimator.cancel();
        }

        // Scale the value from our value to maximu meter value
        if (usePercentValue) {
            value = value / this.maxGaugeValue * 100;
        }

        this.gaugeValueAnimator = ValueAnimator.ofFloat(this.gaugeValue, Math.round(value));
        this.gaugeValueAnimator.setDuration(GAUGE_VALUE_ANIMATION_DURATION);
        this.gaugeValueAnimator.setInterpolator(new LinearInterpolator());
        this.gaugeValueAnimator.addUpdateListener(animation -> {
            int animatedValue = Math.round((float) animation.getAnimatedValue());
            SportGaugeView.this.gaugeValue = animatedValue;


            // Example: gaugeValue 90 with maximum 120 gives (int) 75.0 = 75.
            if (!usePercentValue) {
                SportGaugeView.this.gaugeValueInPercent = (int) ((float) SportGaugeView.this.gaugeValue / (float) SportGaugeView.this.maxGaugeValue * 100);
            } else {
                SportGaugeView.this.gaugeValueInPercent = animatedValue;
            }

            SportGaugeView.this.gaugeValueText = SportGaugeView.this.gaugeValue + " " + unit;
            // postInvalidate rather than invalidate, so redraws can be requested from whichever
            // thread runs the animator.
            postInvalidate();
        });

        this.gaugeValueAnimator.start();
    }

    /**
     * Update brakes value of side bars
     *
     * @param value Value in percent
     */
    public synchronized void updateBrakes(float value) {

        if (null != this.breaksValueAnimator) {
            this.breaksValueAnimator.cancel();
        }

        // Starts from the last shown value, so an interrupted animation continues smoothly.
        this.breaksValueAnimator = ValueAnimator.ofFloat(this.breaksValue, Math.round(value));
        this.breaksValueAnimator.setDuration(SIDE_BARS_VALUE_ANIMATION_DURATION);
        this.breaksValueAnimator.setInterpolator(new LinearInterpolator());
        this.breaksValueAnimator.addUpdateListener(animation -> {
            int animatedValue = Math.round((float) animation.getAnimatedValue());
            SportGaugeView.this.breaksValue = animatedValue;
            SportGaugeView.this.breaksValueText = animatedValue+" %";
            postInvalidate();
        });

        this.breaksValueAnimator.start();
    }

    /**
     * Update Gas value of side bars
     *
     * @param value Value in percent
     */
    public synchronized void updateGas(float value) {

        if (null != this.gasValueAnimator) {
            this.gasValueAnimator.cancel();
        }

        this.gasValueAnimator = ValueAnimator.ofFloat(this.gasValue, Math.round(value));
        this.gasValueAnimator.setDuration(SIDE_BARS_VALUE_ANIMATION_DURATION);
        this.gasValueAnimator.setInterpolator(new LinearInterpolator());
        this.gasValueAnimator.addUpdateListener(animation -> {
            int animatedValue = Math.round((float) animation.getAnimatedValue());
            SportGaugeView.this.gasValue = animatedValue;
            SportGaugeView.this.gasValueText = String.valueOf(animatedValue);
            postInvalidate();
        });

        this.gasValueAnimator.start();
    }

    /**
     * Only the maximum is read by the code here. It scales values in updateGaugeValue.
     */
    public void setGaugeValueBounds(int min, int max) {
        this.minGaugeValue = min;
        this.maxGaugeValue = max;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Example for 400 x 300: scale 300, padding ceil(9) = 9, diameter 282, gaugeRadius 141,
        // inner radius 126.9, border 3, mark stroke 3.75, redCircleScale 127 * 2 = 254.
        float scale = Math.min(width, height);


        // Compute padding
        int padding = (int) Math.ceil(PADDING * scale);

        // Compute diameter. Without padding!
        int diameter = (int) Math.floor(scale - (padding * 2));

        // Compute border
        float border = Math.max(1, BORDER * scale);

        // Compute gauge center
        this.centerX = Math.round((float) width / 2);
        // Rounded so the circles and text are centered on whole pixels.
        this.centerY = Math.round((float) height / 2);

        this.gaugeRadius = diameter / 2f;

        this.innerGaugeRadius = this.gaugeRadius * INNER_GAUGE_SIZE;


        // The side marks start outside the outer ring by a fixed pixel gap. The side texts start a
        // further gap beyond that.
        this.barCircleRadius = this.gaugeRadius + (float) getResources().getDimensionPixelSize(R.dimen.drive_sport_gauge_meeter_padding) + 0.1f;
        // Compute line width
        ringPaint.setStrokeWidth(border);

        this.markPaint.setStrokeWidth(scale * MARK_WIDTH);
        this.sideTextMargin = this.barCircleRadius + (float) getResources().getDimensionPixelSize(this.barTextPadding) + 0.1f;

        this.valueTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_56));
        this.measuredMaxValueInPercent = this.valueTextPaint.measureText(MAX_VALUE_IN_PERCENT_FOR_MEASURE);
        this.valuePositionY = this.centerY;

        this.captionTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_24));
        // Measured with the value text current at size time (initially "0"), so caption spacing
        // does not change while the value animates.
        this.captionPositionY = this.centerY + getTextHeight(this.gaugeValueText, this.valueTextPaint);

        this.redCircleScale = Math.round(this.innerGaugeRadius) * 2;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The center is drawn between the two sides. Nothing overlaps in practice, so the order
        // only matters for layering.
        super.onDraw(canvas);

        drawBrakesWidget(canvas);
        drawCenterWidget(canvas);
        drawGasWidget(canvas);
    }

    /**
     * Draw left side bars and texts values and caption of values
     *
     * @param canvas Canvas
     */
    private void drawBrakesWidget(Canvas canvas) {
        float measuredValueText = this.valueTextPaint.measureText(this.breaksValueText);
        float measuredCaptionText = this.captionTextPaint.measureText(this.breaksCaptions);

        // x is the left edge of a column that is measuredMaxValueInPercent wide and ends
        // sideTextMargin left of center. Caption and value are both right-aligned in it.
        float x = this.centerX - this.measuredMaxValueInPercent - this.sideTextMargin;

        canvas.drawText(this.breaksCaptions, (this.measuredMaxValueInPercent - measuredCaptionText + x), this.captionPositionY, this.captionTextPaint);
        canvas.drawText(this.breaksValueText, (measuredValueText == this.measuredMaxValueInPercent) ? x : x + this.measuredMaxValueInPercent - measuredValueText, this.valuePositionY, this.valueTextPaint);

        drawLeftMarks(canvas, MARK_LEFT_ANGLE_START, MARK_LEFT_ANGLE_END, this.breaksValue);
    }

    /**
     * Draw inner gauge circle and text
     *
     * @param canvas Canvas
     */
    private void drawCenterWidget(Canvas canvas) {

        canvas.drawCircle(this.centerX, this.centerY, this.gaugeRadius, this.ringPaint);
        canvas.drawCircle(this.centerX, this.centerY, this.innerGaugeRadius, this.innerRingPaint);

        float measuredValueText = this.valueTextPaint.measureText(this.gaugeValueText);
        canvas.drawText(this.gaugeValueText, this.centerX - measuredValueText / 2, this.valuePositionY, this.valueTextPaint);

        float measuredCaptionText = this.captionTextPaint.measureText(this.gaugeCaption);
        canvas.drawText(this.gaugeCaption, this.centerX - measuredCaptionText / 2, this.captionPositionY, this.captionTextPaint);

        // The alpha is non-zero only from 50 percent up. It is then replaced by a linear alpha:
        // 50% gives round(127.5) = 128, and 100% gives 255. Below 50 the bitmap is drawn fully
        // transparent.
        this.currentRedCircleAlphaLevel = getGaugeAlarmAlphaLevel(this.gaugeValueInPercent);

        if (0 != currentRedCircleAlphaLevel) {
            this.currentRedCircleAlphaLevel = Math.round(((float)gaugeValueInPercent/100)*255);
        }
        this.innerRedCirclePaint.setAlpha(this.currentRedCircleAlphaLevel);


        // Drawn after the texts, so the red circle lies on top of them. It is placed at the inner
        // circle's bounding box.
        Bitmap topBitmap = Bitmap.createScaledBitmap(this.redCircleBitmap, this.redCircleScale, this.redCircleScale, true);
        canvas.drawBitmap(topBitmap, this.centerX - this.innerGaugeRadius, this.centerY - this.innerGaugeRadius, this.innerRedCirclePaint);
    }

    /**
     * Returns 0 below 50 percent and a non-zero level at or above it. drawCenterWidget tests only
     * for 0 versus non-zero.
     */
    private int getGaugeAlarmAlphaLevel(int value) {
        int alphaLevel = 0;

        if (GAUGE_RED_CIRCLE_START_VALUE <= value && GAUGE_RED_CIRCLE_MIDDLE_VALUE > value) {
            alphaLevel = value / 2;
        } else if (GAUGE_RED_CIRCLE_MIDDLE_VALUE <= this.gaugeValueInPercent) {
            alphaLevel = value;
        }

        return alphaLevel;
    }

    /**
     * Draw right side bars and texts values and caption of values
     *
     * @param canvas Canvas
     */
    private void drawGasWidget(Canvas canvas) {

        // The gas text is left-aligned at the same margin right of center that the brakes column
        // ends at on the left.
        float x = this.centerX + this.sideTextMargin;

        canvas.drawText(this.gasValueText+" %", x, this.valuePositionY, this.valueTextPaint);
        canvas.drawText(this.gasCaption, x, this.captionPositionY, this.captionTextPaint);

        drawRightMarks(canvas, MARK_RIGHT_ANGLE_START, MARK_RIGHT_ANGLE_END, this.gasValue);
    }

    /**
     * Draw marks for left chart
     *
     * @param canvas Canvas
     */
    private void drawLeftMarks(Canvas canvas, float startDegrees, float endDegree, float value) {
        // Step is -90 / 35 ≈ -2.57 degrees. Mark 1 is at 225 (lower left), and mark 35 ends one
        // step short of 135. Lit marks therefore grow upward.
        float degreesAdd = endDegree / MARKS_COUNT;
        // Example: value 50 lights ceil(17.5) = 18 marks, value 0 lights none, and value 100
        // lights all 35.
        int colorForValue = (int) Math.ceil(MARK_PERCENT * value);

        for (int mark = 1; mark <= MARKS_COUNT; mark++) {
            setMarkColor(mark, colorForValue, this.markPaint, value);
            drawMark(canvas, startDegrees, false, this.markPaint, MARK_LENGTH, MARK_SPACE);
            startDegrees += degreesAdd;
        }
    }

    /**
     * Draw marks for right chart
     *
     * @param canvas Canvas
     */
    private void drawRightMarks(Canvas canvas, float startDegrees, float endDegree, float value) {
        float degreesAdd = endDegree / MARKS_COUNT;
        // Mark 1 starts at 45 - 90 = -45 (lower right) and each mark adds about 2.57 degrees. This
        // mirrors the left bar, so both fill from the bottom up.
        float actualDegree = startDegrees + (degreesAdd * MARKS_COUNT);
        int colorForValue = (int) Math.ceil(MARK_PERCENT * value);

        for (int mark = 1; mark <= MARKS_COUNT; mark++) {
            setMarkColor(mark, colorForValue, this.markPaint, value);
            drawMark(canvas, actualDegree, false, this.markPaint, MARK_LENGTH, MARK_SPACE);
            actualDegree -= degreesAdd;
        }
    }

    /**
     * Calculate and set mark color for DT side chart bar
     *
     * @param markIndex Mark index
     * @param colorCount Color count
     * @param paint Paint
     * @param value Value in percent
     */
    private void setMarkColor(int markIndex, int colorCount, Paint paint, float value) {
        // A full bar is drawn entirely in the extreme color, ignoring the middle color.
        if (colorCount >= MARKS_COUNT) {
            paint.setColor(this.barExtremeColorResId);
        } else if (markIndex <= colorCount) {
            // Lit marks below 26 use the middle color when it is set and the value is at least
            // 50%, otherwise the normal color. Lit marks from 26 up are extreme. Example: value 80
            // lights 28 marks: 1..25 normal or middle, 26..28 extreme, 29..35 unlit.
            if (this.showMiddleBarColor && value >= MIDDLE_MARK_START_IN_PERCENT && (markIndex < EXTREME_MARK_START)) {
                paint.setColor(this.barMiddleColor);
            } else if (markIndex < EXTREME_MARK_START) {
                paint.setColor(this.barNormalColorResId);
            } else {
                paint.setColor(this.barExtremeColorResId);
            }
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.drive_sport_no_value_color));
        }
    }

    /**
     * Draw Arc mark from starting point and length of mark..
     *
     * @param canvas Canvas
     * @param angle Angle
     * @param outside Draw to outside of circle
     * @param paint Paint
     * @param markLength Mark length
     * @param spaceLength Space length
     */
    private void drawMark(Canvas canvas, float angle, boolean outside, Paint paint, float markLength, float spaceLength) {

        double radians = Math.toRadians(angle);

        float xAddAngle = (float) Math.cos(radians);
        float yAddAngle = (float) Math.sin(radians);

        float firstXPosition = xAddAngle * this.barCircleRadius;
        float firstYPosition = yAddAngle * this.barCircleRadius;

        // Converts the fractions from full-gauge size into multiples of the bar radius. 0.02 /
        // 0.475 ≈ 0.042.
        float spaceAdd = spaceLength / (GAUGE_SIZE / 2);

        float firstAdd = (outside ? -1 : 1) * spaceAdd + 1;

        float startMarkX = this.centerX + (firstXPosition * firstAdd);
        float startMarkY = this.centerY - (firstYPosition * firstAdd);

        // With outside false, the mark runs from about 1.042 to 1.147 times barCircleRadius,
        // pointing away from the center. With true it is mirrored inward.
        float secondAdd = (spaceAdd + markLength / (GAUGE_SIZE / 2)) * (outside ? -1 : 1) + 1;

        float stopMarkX = this.centerX + (firstXPosition * secondAdd);
        float stopMarkY = this.centerY - (firstYPosition * secondAdd);

        canvas.drawLine(startMarkX, startMarkY, stopMarkX, stopMarkY, paint);
    }

    /**
     * Return height of text
     *
     * @param text String
     * @param paint Paint
     * @return float
     */
    private float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        // Bounds of the actual glyphs, so the height depends on the text passed in.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

}
