/*
 * Draws a circular gauge: a fixed background arc, a coloured value arc, the formatted value
 * centred above the middle and a caption below it. onSizeChanged derives the centre, radius,
 * stroke widths and text sizes from the smaller side of the view. setCurrentValue animates the
 * displayed number and sets the arc's sweep from the target value relative to mMaxValue. Both
 * formatters must be set before setting bounds, changing the caption or laying out the view,
 * because every text is built through them.
 */
package cz.quatano.android.oneapp.mycar.ui.auto;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;

/**
 * View that shows car maintenance gauge.
 */
public class SimpleMaintenanceGaugeView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so the arc starts at 150° and spans END_ANGLE
     * (240°), ending at 30°.
     */
    private static final int START_ANGLE = 150;
    private static final float END_ANGLE = 240f;
    public static final long VALUE_ANIMATION_DURATION = 200;

    /**
     * Turns the current value into the large centre text.
     */
    public interface ValueFormatter {
        String formatValue(float value);
    }

    /**
     * Turns a value into caption text, which formatCaption prefixes with "/ ".
     */
    public interface CaptionFormatter {
        String formatValue(float value);
    }

    /**
     * Sizes as fractions of the view's smaller side, applied in onSizeChanged.
     */
    private static final float GRAPH_PATH_STROKE = 0.03f;
    private static final float CAPTION_TEXT_HEIGHT = 0.11f;
    private static final float VALUE_TEXT_HEIGHT = 0.1875f;
    private static final float PADDING = 0.03f;
    private static final float BORDER = 0.01f;

    private float mMinValue;
    private float mMaxValue;

    private String mCaption;

    private ValueFormatter mValueFormatter;
    private CaptionFormatter mCaptionFormatter;

    protected Paint mRingPaint;
    protected float mCenterX;
    protected float mCenterY;
    protected float mRadius;
    protected Paint mValueGradientPaint;

    private int mGraphMinColor;
    private int mGraphMaxColor;
    private int mRedAlertColor;
    private Paint mValueTextPaint;
    private Paint mCaptionTextPaint;
    private float mValuePositionY;
    private float mCaptionPositionY;

    @Nullable
    private ValueAnimator mAnimator;

    /**
     * Sweep of the value arc in degrees, with END_ANGLE meaning the value equals mMaxValue.
     */
    private float sweepAngle;
    private float currentValue = 0;
    private boolean mRedAlert;
    private RectF rectF;

    public SimpleMaintenanceGaugeView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SimpleMaintenanceGaugeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SimpleMaintenanceGaugeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public SimpleMaintenanceGaugeView(Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The gauge colours are read only when attributes are given, so a view built without
     * attributes keeps 0 for them.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {

        if (attrs != null) {
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.SimpleMaintenanceGaugeView, defStyle, defStyleRes);
            if (a != null) {
                // The theme-aware getColor overload exists only from API 23, so older versions use
                // the deprecated one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mGraphMinColor = a.getColor(R.styleable.SimpleMaintenanceGaugeView_gaugeStartColor,
                            getResources().getColor(R.color.green, getContext().getTheme()));
                    mGraphMaxColor = a.getColor(R.styleable.SimpleMaintenanceGaugeView_gaugeEndColor,
                            getResources().getColor(R.color.mycar_app_gauge_gray_full, getContext().getTheme()));
                } else {
                    mGraphMinColor = a.getColor(R.styleable.SimpleMaintenanceGaugeView_gaugeStartColor,
                            getResources().getColor(R.color.green));
                    mGraphMaxColor = a.getColor(R.styleable.SimpleMaintenanceGaugeView_gaugeEndColor,
                            getResources().getColor(R.color.mycar_app_gauge_gray_full));
                }
            }
            mRedAlertColor = ContextCompat.getColor(getContext(), R.color.ee_red);
            a.recycle();
        }

        mRingPaint = new Paint();
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_border_color));
        mRingPaint.setAntiAlias(true);

        mValueGradientPaint = new Paint();
        mValueGradientPaint.setStyle(Paint.Style.STROKE);
        mValueGradientPaint.setAntiAlias(true);
        mValueGradientPaint.setStrokeCap(Paint.Cap.ROUND);

        mValueTextPaint = new Paint();
        mValueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mValueTextPaint.setColor(getResources().getColor(R.color.white));
        mValueTextPaint.setTypeface(Fonts.getTypeface(getContext(),
                Fonts.LIGHT(getContext())));
        mValueTextPaint.setAntiAlias(true);

        mCaptionTextPaint = new Paint();
        mCaptionTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCaptionTextPaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_caption_text_color));
        mCaptionTextPaint.setTypeface(Fonts.getTypeface(getContext(),
                Fonts.MEDIUM(getContext())));
        mCaptionTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        float startX = 0;
        float startY = 0;

        // Example: a 200x300 view gives width 200 and padding 6, so dimension is 188 and the
        // radius 94. The ring stroke is max(1, 2) = 2, the value stroke 6 and the centre (100,
        // 150).
        float width = Math.min(w, h);
        float paddingSize = width * PADDING;
        int dimension = (int) Math.floor(width - (int) Math.ceil(paddingSize) * 2);

        paddingSize = Math.max(1f, width * BORDER);
        float strokeWidth = Math.max(1, paddingSize);

        float pathStroke = Math.max(1f, width * GRAPH_PATH_STROKE);

        startX = Math.round(w / 2f);
        startY = Math.round(h / 2f);

        mCenterX = startX;
        mCenterY = startY;

        mRadius = dimension / 2f;

        mRingPaint.setStrokeWidth(strokeWidth);
        rectF = new RectF();
        rectF.set(startX - mRadius, startY - mRadius, startX + mRadius, startY + mRadius);

        mValueGradientPaint.setStrokeWidth(pathStroke);

        // Measures with the current value, so the text positions follow the value at the time of
        // the last size change.
        String remValue = formatValue(currentValue);
        mValueTextPaint.setTextSize(width * VALUE_TEXT_HEIGHT);
        float remValueWidth = mValueTextPaint.measureText(remValue);
        // The value baseline sits above the centre by half the measured text width; for example, a
        // 60 px wide text gives a baseline 30 px above the centre.
        mValuePositionY = startY - (remValueWidth / 2f);

        mCaptionTextPaint.setTextSize(width * CAPTION_TEXT_HEIGHT);
        // The caption baseline sits below the centre by the ink height of the value text.
        mCaptionPositionY = startY + getTextHeight(remValue, mValueTextPaint);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The full-span background ring is drawn first, so the value arc paints over it.
        canvas.drawArc(rectF, START_ANGLE, END_ANGLE, false, mRingPaint);

        // A zero or negative sweep leaves only the ring and the texts.
        if (sweepAngle > 0) {
            Shader shader = null;
            // Below full span the gradient uses the same colour twice, so the arc has one uniform
            // colour: red when alerting, otherwise the start colour.
            if (sweepAngle < END_ANGLE) {
                int[] colors = {(mRedAlert ? mRedAlertColor : mGraphMinColor),
                        (mRedAlert ? mRedAlertColor : mGraphMinColor)};
                shader = new SweepGradient(mCenterX, mCenterY, colors, new float[]{0, 1});
                Matrix matrix = new Matrix();
                // Rotates the gradient seam away from the arc. For example, a sweep of 120 gives
                // 150 - (240 - 120) / 2 = 90 degrees.
                matrix.preRotate(START_ANGLE - (((END_ANGLE - sweepAngle) / 2)), mCenterX, mCenterY);
                shader.setLocalMatrix(matrix);
            } else {
                int[] gradient = new int[]{(mRedAlert ? mRedAlertColor : mGraphMaxColor),
                        (mRedAlert ? mRedAlertColor : mGraphMaxColor),
                        (mRedAlert ? mRedAlertColor : mGraphMaxColor)};
                float[] positions = new float[]{0f, 0.5f * (sweepAngle / END_ANGLE),
                        1f};
                shader = new SweepGradient(mCenterX, mCenterY, gradient, positions);
            }
            mValueGradientPaint.setShader(shader);
            canvas.drawArc(rectF, START_ANGLE, sweepAngle, false, mValueGradientPaint);
        }

        // The value text is centred horizontally on each draw, so changes in width from the
        // animation stay centred.
        String remValue = formatValue(currentValue);
        float remValueWidth = mValueTextPaint.measureText(remValue);
        float remValuePositionX = mCenterX - (remValueWidth / 2f);

        canvas.drawText(remValue, remValuePositionX, mValuePositionY, mValueTextPaint);

        // mCaption must be set through setValueBounds, updateCaption or setEndDescription before
        // the first draw.
        float remCaptionWidth = mCaptionTextPaint.measureText(mCaption);
        float remCaptionPositionX = mCenterX - (remCaptionWidth / 2f);
        canvas.drawText(mCaption, remCaptionPositionX, mCaptionPositionY, mCaptionTextPaint);
        canvas.save();
        canvas.restore();
    }

    /**
     * Returns the ink bounds height of the text rather than the font's line height.
     */
    private float getTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        mValueFormatter = valueFormatter;
    }

    public void setCaptionFormatter(CaptionFormatter captionFormatter) {
        mCaptionFormatter = captionFormatter;
    }

    /**
     * Set min and max value
     *
     * @param min Min value
     * @param max Max value
     */
    public void setValueBounds(float min, float max) {
        // The caption becomes "/ " plus the formatted maximum, so the caption formatter must
        // already be set.
        mMinValue = min;
        mMaxValue = max;
        mCaption = formatCaption(max);
    }

    /**
     * Same as the two-argument form, then animates towards currentValue against the new maximum.
     */
    public void setValueBounds(float min, float max, float currentValue) {
        mMinValue = min;
        mMaxValue = max;
        mCaption = formatCaption(max);
        setCurrentValue(currentValue);
    }

    /**
     * Unlike setEndDescription, this requests a redraw at once.
     */
    public void updateCaption(float value) {
        mCaption = formatCaption(value);
        invalidate();
    }

    /**
     * Does not invalidate, so the new caption shows on the next redraw.
     */
    public void setEndDescription(float value) {
        mCaption = formatCaption(value);
    }

    /**
     * Set current value
     *
     * @param value Current value
     */
    public void setCurrentValue(final float value) {
        // Cancels any running animation and starts the next one from the value shown at that
        // moment, so quick updates continue smoothly.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(currentValue, value);
        mAnimator.setDuration(VALUE_ANIMATION_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(valueAnimator -> {
            currentValue = (float) valueAnimator.getAnimatedValue();
            // The sweep uses the target value, not the animated one, so the arc jumps to its final
            // angle on the first frame. For example, value 15000 with max 30000 gives 15000 / 300
            // × 2.4 = 120°.
            sweepAngle = (value / (mMaxValue / 100)) * (END_ANGLE / 100);
            invalidate();
        });
        mAnimator.start();
    }

    /**
     * For example, a formatter result of "120" gives the caption "/ 120".
     */
    private String formatCaption(float value) {
        String result = "/ ";
        result += mCaptionFormatter.formatValue(value);
        return result;
    }

    private String formatValue(float value) {
        return mValueFormatter.formatValue(value);
    }

    /**
     * Does not invalidate; the alert colour is used from the next draw.
     */
    public void setRedAlert(boolean redAlert) {
        mRedAlert = redAlert;
    }

}
