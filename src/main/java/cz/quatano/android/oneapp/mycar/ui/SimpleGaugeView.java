package cz.quatano.android.oneapp.mycar.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * Implementation of circular gauge with one value in center.
 * Advantage is animation of value transitions.
 */

public class SimpleGaugeView extends BaseGaugeView {


    /**
     * Replaced rather than modified by reset, so every setter works on whichever instance is
     * current.
     */
    private GaugeConfig mGaugeConfig;
    private ValueAnimator mAnimator;
    private ValueFormatter mValueFormatter;

    public SimpleGaugeView(Context context) {
        super(context);
        // Every constructor must create the config, because all setters and onDraw dereference it.
        initDefaultConfiguration();
    }

    public SimpleGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultConfiguration();
    }

    public SimpleGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultConfiguration();
    }

    public SimpleGaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDefaultConfiguration();
    }


    /**
     * Setting range of values of gauge
     *
     * @param minValue Minimal value of gauge
     * @param maxValue Maximal value of gauge
     */
    public void setValueBounds(float minValue, float maxValue) {
        mGaugeConfig.minValue = minValue;
        mGaugeConfig.maxValue = maxValue;
    }

    /**
     * Setting range of values of gauge
     *
     * @param minValue     Minimal value of gauge
     * @param maxValue     Maximal value of gauge
     * @param initialValue Initial value of gauge
     */
    public void setValueBounds(float minValue, float maxValue, float initialValue) {
        // Sets the value directly, with no animation and no invalidate. The center text is not
        // updated and keeps its previous content until the next setCurrentValue.
        mGaugeConfig.minValue = minValue;
        mGaugeConfig.maxValue = maxValue;
        mGaugeConfig.currentValue = initialValue;
    }


    public void setRedAlert(boolean redAlert){
        mGaugeConfig.redAlert = redAlert;
    }

    /**
     * Setting current gauge value
     *
     * @param newValue value to set
     */
    public void setCurrentValue(float newValue) {

        if (mAnimator != null) {
            mAnimator.cancel();
        }

        // Starts from the current animated value, so restarting mid-animation does not jump.
        mAnimator = ValueAnimator.ofFloat(mGaugeConfig.currentValue, newValue);
        mAnimator.setDuration(VALUE_ANIMATION_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(valueAnimator -> {
            float animValue = (float) valueAnimator.getAnimatedValue();
            mGaugeConfig.currentValue = animValue;
            // The center text follows the animated value on each frame. Without a formatter it is
            // the rounded value, so 12.5 shows 13.
            mGaugeConfig.centerTextFirstLine = mValueFormatter != null ? mValueFormatter.formatValue(animValue) : "" + Math.round(animValue);
            invalidate();
        });

        mAnimator.start();
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        mValueFormatter = valueFormatter;
    }

    /**
     * Setting extreme transition.
     *
     * @param extremeTransitionStart Percent between 0 and 1 indicating the starting point of extreme transition
     * @param extremeTransitionEnd     Percent between 0 and 1 indicating the end point of extreme transition
     */
    public void setExtreme(float extremeTransitionStart,  float extremeTransitionEnd) {
        if (extremeTransitionStart > 1 || extremeTransitionStart < 0 || extremeTransitionEnd > 1 || extremeTransitionEnd < 0) {
            throw new IllegalArgumentException("Percent value has to be between 0 and 1.");
        }
        mGaugeConfig.extremeTransitionStart = extremeTransitionStart;
        mGaugeConfig.extremeTransitionEnd = extremeTransitionEnd;
    }

    /**
     * Setting marks displayed on gauge circle.
     *
     * @param marksCount      How many long marks shall be displayed. Set 0 to disable display of main marks.
     * @param subMarksCount   How many short marks shall be displayed. Set 0 to disable display of sub marks.
     */
    public void setMarks(int marksCount, int subMarksCount) {
        // Zero for both removes marks entirely instead of keeping an empty config.
        if(marksCount == 0 && subMarksCount == 0){
            mGaugeConfig.marksConfig = null;
        } else {
            mGaugeConfig.marksConfig = new MarksConfig(marksCount, subMarksCount);
        }
    }


    /**
     * Set start description.
     *
     * @param startDescriptionText   Text describing starting value on this Gauge.
     */
    public void setStartDescription(String startDescriptionText) {
        mGaugeConfig.startDescriptionText = startDescriptionText;
    }

    /**
     * Set end description.
     *
     * @param endDescriptionText   Text describing ending value on this Gauge.
     */
    public void setEndDescription(String endDescriptionText) {
        mGaugeConfig.endDescriptionText = endDescriptionText;
    }

    /**
     * Set zero description.
     *
     * @param zeroDescriptionText   Text describing zero value on this Gauge.
     */
    public void setZeroDescription(String zeroDescriptionText) {
        mGaugeConfig.zeroDescriptionText = zeroDescriptionText;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGauge(canvas, mGaugeConfig);
    }

    private void initDefaultConfiguration() {
        mGaugeConfig = new GaugeConfig(225, -270);
    }

    /**
     * Reset gauge to same state as in construction.
     */
    public void reset() {
        // Discards every setting held in the config by creating a new one. The value formatter is
        // held outside the config and survives.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        initDefaultConfiguration();
        invalidate();
    }


}
