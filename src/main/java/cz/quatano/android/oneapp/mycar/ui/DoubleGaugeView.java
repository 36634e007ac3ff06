package cz.quatano.android.oneapp.mycar.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * Implementation of gauge with two pointers and only one text center view.
 * Start text descriptions shall be set to indicate what the pointers show to users.
 */

public class DoubleGaugeView extends BaseGaugeView {

    private static final float FLOAT_COMPARISON_EPSILON = 0.001f;
    private static final float TOP_LEAVE_OUT_ANGLE = 20.0f;
    private AnimatorSet mAnimatorSet;
    private float mActualRightGaugeValue = 0;
    private float mActualLeftGaugeValue = 0;
    /**
     * Left value at or below which the right gauge is displayed. Above it the right gauge is
     * driven to its minimum.
     */
    private float mLeftValueLimitToBlockRight = 0;
    public enum GaugePosition {
        LEFT, RIGHT
    }


    private GaugeConfig mLeftGaugeConfig = new GaugeConfig(225, -125);
    private GaugeConfig mRightGaugeConfig = new GaugeConfig(315, 125);

    public DoubleGaugeView(Context context) {
        super(context);
    }

    public DoubleGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DoubleGaugeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private GaugeConfig getGaugeConfig(GaugePosition position) {
        return position == GaugePosition.LEFT ? mLeftGaugeConfig : mRightGaugeConfig;
    }


    /**
     * Setting range of values of gauge
     *
     * @param minValue Minimal value of gauge
     * @param maxValue Maximal value of gauge
     */
    public void setValueBounds(float minValue, float maxValue) {
        setValueBounds(GaugePosition.LEFT, minValue, maxValue);
        setValueBounds(GaugePosition.RIGHT, minValue, maxValue);
    }


    /**
     * Set threshold
     * @param leftValueLimitToBlockRight left value up to which the right gauge value is shown
     */
    public void setLeftValueLimitToBlockRight(float leftValueLimitToBlockRight) {
        this.mLeftValueLimitToBlockRight = leftValueLimitToBlockRight;
    }

    /**
     * Setting range of values of gauge
     *
     * @param position one of GaugePosition values
     * @param minValue Minimal value of gauge
     * @param maxValue Maximal value of gauge
     */
    public void setValueBounds(GaugePosition position, float minValue, float maxValue) {
        // Negative minimums are rejected for either side.
        if (minValue < 0) {
            throw new IllegalArgumentException("Minimal value on this gauge cannot be smaller than 0.");
        }

        // Setting left bounds overwrites the block limit with the left minimum. A custom limit
        // therefore has to be set after this call.
        if (position == GaugePosition.LEFT) {
            // right gauge value is used only while left gauge stays at its minimum
            setLeftValueLimitToBlockRight(minValue);
        }

        getGaugeConfig(position).minValue = minValue;
        getGaugeConfig(position).maxValue = maxValue;
    }


    private static boolean areEqual(float a, float b) {
        return Math.abs(a - b) < FLOAT_COMPARISON_EPSILON;
    }

    /**
     * Setting current gauge value
     *
     * @param position one of GaugePosition values
     * @param newValue value to set
     */
    public void setCurrentValue(GaugePosition position, float newValue) {

        // Raw values are kept apart from the animated ones, so the blocking rule below always sees
        // the latest target for both sides.
        if (position == GaugePosition.LEFT) {
            mActualLeftGaugeValue = newValue;
        } else {
            mActualRightGaugeValue = newValue;
        }

        float currentLeftGaugeValue = mActualLeftGaugeValue;
        // Example with limit 0: left 0 and right 40 shows 40 on the right. Once left rises to 10
        // the right gauge drops to its minimum. It returns to 40 when left is back at 0, because
        // the raw right value is kept.
        float currentRightGaugeValue = mActualLeftGaugeValue <= mLeftValueLimitToBlockRight ? mActualRightGaugeValue : mRightGaugeConfig.minValue;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        // Both sides are re-animated on every call, even if only one value changed. Each starts
        // from its current animated position, so an interrupted transition continues smoothly.
        mAnimatorSet = new AnimatorSet();

        ValueAnimator leftAnimator = ValueAnimator.ofFloat(mLeftGaugeConfig.currentValue, currentLeftGaugeValue);
        leftAnimator.addUpdateListener(valueAnimator -> {
            mLeftGaugeConfig.currentValue = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });

        ValueAnimator rightAnimator = ValueAnimator.ofFloat(mRightGaugeConfig.currentValue, currentRightGaugeValue);
        rightAnimator.addUpdateListener(valueAnimator -> {
            mRightGaugeConfig.currentValue = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });

        mAnimatorSet.playTogether(leftAnimator, rightAnimator);
        mAnimatorSet.setDuration(VALUE_ANIMATION_DURATION);
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.start();

    }


    /**
     * Setting extreme transition of both gauges.
     *
     * @param extremeTransitionStart Percent between 0 and 1 indicating the starting point of extreme transition
     * @param extremeTransitionEnd   Percent between 0 and 1 indicating the end point of extreme transition
     */
    public void setExtreme(float extremeTransitionStart, float extremeTransitionEnd) {
        setExtreme(GaugePosition.LEFT, extremeTransitionStart, extremeTransitionEnd);
        setExtreme(GaugePosition.RIGHT, extremeTransitionStart, extremeTransitionEnd);
    }


    /**
     * Setting extreme transition.
     *
     * @param position               one of GaugePosition values
     * @param extremeTransitionStart Percent between 0 and 1 indicating the starting point of extreme transition
     * @param extremeTransitionEnd   Percent between 0 and 1 indicating the end point of extreme transition
     */
    public void setExtreme(GaugePosition position, float extremeTransitionStart, float extremeTransitionEnd) {
        if (extremeTransitionStart > 1 || extremeTransitionStart < 0 || extremeTransitionEnd > 1 || extremeTransitionEnd < 0) {
            throw new IllegalArgumentException("Percent value has to be between 0 and 1.");
        }
        getGaugeConfig(position).extremeTransitionStart = extremeTransitionStart;
        getGaugeConfig(position).extremeTransitionEnd = extremeTransitionEnd;
    }

    /**
     * Setting marks displayed on gauge circle.
     *
     * @param marksCount      How many long marks shall be displayed. Set 0 to disable display of main marks.
     * @param subMarksCount   How many short marks shall be displayed. Set 0 to disable display of sub marks.
     */
    public void setMarks(int marksCount, int subMarksCount) {
        setMarks(GaugePosition.LEFT, marksCount, subMarksCount);
        setMarks(GaugePosition.RIGHT, marksCount, subMarksCount);
    }

    /**
     * Setting marks displayed on gauge circle.
     * @param position        one of GaugePosition values
     * @param marksCount      How many long marks shall be displayed. Set 0 to disable display of main marks.
     * @param subMarksCount   How many short marks shall be displayed. Set 0 to disable display of sub marks.
     */
    public void setMarks(GaugePosition position, int marksCount, int subMarksCount) {
        // Zero for both removes the marks config altogether instead of keeping an empty one.
        if(marksCount == 0 && subMarksCount == 0){
            getGaugeConfig(position).marksConfig = null;
        } else {
            getGaugeConfig(position).marksConfig = new MarksConfig(marksCount, subMarksCount);
        }
    }

    /**
     * Set start description.
     *
     * @param position               one of GaugePosition values
     * @param startDescriptionText   Text describing starting value on this Gauge.
     */
    public void setStartDescription(GaugePosition position, String startDescriptionText) {
        getGaugeConfig(position).startDescriptionText = startDescriptionText;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawGauge(canvas, mLeftGaugeConfig);
        drawGauge(canvas, mRightGaugeConfig);
        // Shows one center number. It is the right value while the left is in its blocked range
        // and the right pointer is further along; otherwise it is the left value, rounded.
        // Example: left 0, right 37.6 shows 38.
        drawSingleLineCenterText(canvas, "" + Math.round(mActualLeftGaugeValue <= mLeftValueLimitToBlockRight && mRightGaugeConfig.currentValue > mLeftGaugeConfig.currentValue ? mRightGaugeConfig.currentValue : mLeftGaugeConfig.currentValue));
    }


}
