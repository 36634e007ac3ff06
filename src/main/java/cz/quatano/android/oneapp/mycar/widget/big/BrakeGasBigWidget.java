/*
 * Draws two round gauges, brake pressure on the left and accelerator position on the right, both
 * scaled to 0–100, with a percentage in the centre. Vehicle data from the shared MIB client
 * arrives in onDataUpdate, is turned into a percentage on the main thread and passed to
 * setCurrentValue. setCurrentValue animates each gauge config's currentValue towards its target
 * and redraws on every frame. While the brake value is above a small limit, the accelerator gauge
 * is driven to its minimum. Connection state sets mError, which makes onDraw paint a no-connection
 * drawable instead of the gauges.
 */
package cz.quatano.android.oneapp.mycar.widget.big;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.widget.RoundWidgetWithError;

/**
 * Widget with two gauges showing brake pressure (left) and accelerator position (right).
 */
public class BrakeGasBigWidget extends BaseGaugeWidget implements DataListener, ClientStateListener {

    /**
     * Selects which gauge config the position-based setters and setCurrentValue act on; LEFT is
     * the brake gauge and RIGHT is the accelerator gauge.
     */
    public enum GaugePosition {
        LEFT, RIGHT
    }

    /**
     * Brake percentage above which the accelerator gauge is forced to its minimum; with 1, a brake
     * reading of 1.5% already blocks the right gauge.
     */
    private static final int LEFT_VALUE_LIMIT_TO_BLOCK_RIGHT = 1;

    /**
     * Animation length in milliseconds for live updates; preview mode uses 3000 ms instead.
     */
    public static final long VALUE_ANIMATION_DURATION = 200L;

    /**
     * Raw brake pressure is clamped to this range and divided by the maximum, so 90 becomes 50%
     * and anything above 180 becomes 100%.
     */
    private static final double MIN_BRAKE_PRESSURE = 0d;
    private static final double MAX_BRAKE_PRESSURE = 180d;

    /**
     * Both gauges get 0–100 bounds, so every gauge value is a percentage.
     */
    private static final int MIN_PEDAL_PRESSURE = 0;
    private static final int MAX_PEDAL_PRESSURE = 100;

    /**
     * Fractions of the gauge range passed to setExtreme for both gauges; each must lie in 0–1, or
     * setExtreme throws.
     */
    private static final float PEDAL_PRESSURE_EXTREME_TRANSITION_START = 0.75f;
    private static final float PEDAL_PRESSURE_EXTREME_TRANSITION_END = 0.90f;
    private static final float FLOAT_COMPARISON_EPSILON = 0.001f;

    private static final float TOP_LEAVE_OUT_ANGLE = 20;

    /**
     * Each gauge owns one config holding its bounds, animated currentValue, marks, extreme range
     * and start text; the setters below fill it and drawGauge reads it.
     */
    private BaseGaugeWidget.GaugeConfig mLeftGaugeConfig = new BaseGaugeWidget.GaugeConfig(225f, -125f);
    private BaseGaugeWidget.GaugeConfig mRightGaugeConfig = new BaseGaugeWidget.GaugeConfig(315f, 125f);

    /**
     * Latest target values as received; the configs' currentValue fields hold what is on screen
     * while the animation moves between them.
     */
    private float mActualRightGaugeValue = 0;
    private float mActualLeftGaugeValue = 0;
    /**
     * Kept so that the next update can cancel a running animation before starting its own.
     */
    private AnimatorSet mAnimatorSet;

    private RoundWidgetWithError mWidgetError;
    private boolean mError = false;

    /**
     * Compared with the left target value in setCurrentValue and onDraw to decide whether the
     * right gauge is blocked.
     */
    private float mLeftValueLimitToBlockRight = 0;

    public BrakeGasBigWidget(Context context, AddonWidgetHost widgetHost, int instanceId, boolean previewMode) {
        super(context, widgetHost, instanceId, previewMode);
        setMarks(5, 4);
        setExtreme(PEDAL_PRESSURE_EXTREME_TRANSITION_START, PEDAL_PRESSURE_EXTREME_TRANSITION_END);
        setValueBounds(MIN_PEDAL_PRESSURE, MAX_PEDAL_PRESSURE);
        // Must come after setValueBounds, because setting the left bounds resets this limit to the
        // minimum (0).
        setLeftValueLimitToBlockRight(LEFT_VALUE_LIMIT_TO_BLOCK_RIGHT);

        Resources resources = context.getResources();
        // Start texts are set only when resources are available; otherwise the gauges have none.
        if (resources != null) {
            setStartDescription(GaugePosition.LEFT, resources.getString(R.string.mycar_gauge_start_text_brake));
            setStartDescription(GaugePosition.RIGHT, resources.getString(R.string.mycar_gauge_start_text_gas));
        }

        mWidgetError = new RoundWidgetWithError(context);
        // Bounds stay unset here and are filled in onSizeChanged once the view size is known.
        mWidgetError.setupError(null, ContextCompat.getDrawable(context, R.drawable.no_connection));

        // Applies the client's last known state, so the error view is correct before any listener
        // callback.
        onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());
    }

    private static boolean areEqual(float value1, float value2) {
        return Math.abs(value1 - value2) < FLOAT_COMPARISON_EPSILON;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup root, boolean previewMode) {
        // Clears the will-not-draw flag so that onDraw is invoked for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onBecomeVisible(boolean isMocked) {
        if (isMocked) {
            // Mocked mode feeds a connected state and a brake reading of 135 (75% of 180), which
            // moves the left gauge to 75 without a client.
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new BrakePressure(MAX_BRAKE_PRESSURE * 0.75));
        } else {
            MibClient mibDataClient = Application.getInstance().getMibDataClient();
            if (mibDataClient != null) {
                mibDataClient.addClientStateListener(this);
                // One listener for both data types; onDataUpdate tells them apart by class.
                mibDataClient.addDataListener(this, BrakePressure.class);
                mibDataClient.addDataListener(this, AcceleratorPosition.class);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.releaseClientStateListener(this);
            mibDataClient.releaseDataListener(this);
        }
    }

    private GaugeConfig getGaugeConfig(GaugePosition position) {
        // Any value other than LEFT, including null, resolves to the right gauge.
        return position == GaugePosition.LEFT ? mLeftGaugeConfig : mRightGaugeConfig;
    }

    /**
     * Set min and max for all gauges, to which is value related
     * @param min Minimal value
     * @param max Maximal value
     */
    public void setValueBounds(float min, float max) {
        setValueBounds(GaugePosition.LEFT, min, max);
        setValueBounds(GaugePosition.RIGHT, min, max);
    }

    public void setLeftValueLimitToBlockRight(float leftValueLimitToBlockRight) {
        mLeftValueLimitToBlockRight = leftValueLimitToBlockRight;
    }

    /**
     * Set min and max for selected gauge, to which is value related.
     * @param position Which gauge
     * @param min Minimal value
     * @param max Maximal value
     */
    public void setValueBounds(GaugePosition position, float min, float max) {
        // Only the minimum is checked; max is not compared with min.
        if (min < 0) {
            throw new IllegalArgumentException("Minimal value on this gauge cannot be smaller than 0.");
        }
        if (position == GaugePosition.LEFT) {
            // The left minimum also becomes the blocking limit and overwrites any earlier
            // setLeftValueLimitToBlockRight value.
            setLeftValueLimitToBlockRight(min);
        }
        getGaugeConfig(position).minValue = min;
        getGaugeConfig(position).maxValue = max;
    }

    /**
     * Set current value on selected gauge.
     * @param position which gauge
     * @param value Value for the gauge, has to be between start and end value
     */
    public void setCurrentValue(GaugePosition position, float value) {
        // Only one side gets a new target; the other keeps its last target, and both are animated
        // again below.
        if (position == GaugePosition.LEFT) {
            mActualLeftGaugeValue = value;
        } else {
            mActualRightGaugeValue = value;
        }

        // HACK for blocking right gauge in case left representing the brake gauge exceeds its limit.
        float leftTargetValue = mActualLeftGaugeValue;
        // Example with limit 1: brake 30 and gas 60 animate the right gauge to 0, while brake 0.8
        // with gas 60 animates it to 60.
        float rightTargetValue = mActualLeftGaugeValue <= mLeftValueLimitToBlockRight ?
                mActualRightGaugeValue : mRightGaugeConfig.minValue;

        if (mAnimatorSet != null) {
            // Cancelling stops the old animators from writing currentValue. The new ones start
            // from wherever those left it, so the needle moves on without a jump.
            mAnimatorSet.cancel();
        }

        mAnimatorSet = new AnimatorSet();

        // Runs from the displayed value to the target; each frame stores the value and invalidates
        // the view.
        final ValueAnimator gaugeAnimator1 = ValueAnimator.ofFloat(mLeftGaugeConfig.currentValue, leftTargetValue);
        gaugeAnimator1.addUpdateListener(animation -> {
            mLeftGaugeConfig.currentValue = (float) animation.getAnimatedValue();
            invalidate();
        });

        final ValueAnimator gaugeAnimator2 = ValueAnimator.ofFloat(mRightGaugeConfig.currentValue, rightTargetValue);
        gaugeAnimator2.addUpdateListener(animation -> {
            mRightGaugeConfig.currentValue = (float) animation.getAnimatedValue();
            invalidate();
        });

        mAnimatorSet.playTogether(gaugeAnimator1, gaugeAnimator2);
        // Preview uses a slow 3000 ms ease-in/ease-out sweep; live updates use a short linear 200
        // ms step.
        if (isPreviewMode()) {
            mAnimatorSet.setDuration(3000);
            mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            mAnimatorSet.setDuration(VALUE_ANIMATION_DURATION);
            mAnimatorSet.setInterpolator(new LinearInterpolator());
        }

        mAnimatorSet.start();
    }

    /**
     * Set custom size of extreme end of the gauge.
     * @param start Start of the extreme, between 0 and 1
     * @param end End of the extreme, between 0 and 1
     */
    public void setExtreme(float start, float end) {
        setExtreme(GaugePosition.LEFT, start, end);
        setExtreme(GaugePosition.RIGHT, start, end);
    }

    public void setExtreme(GaugePosition position, float start, float end) {
        // Each bound must lie in 0–1; start is not checked against end.
        if (start > 1 || start < 0 || end > 1 || end < 0) {
            throw new IllegalArgumentException("Percent value has to be between 0 and 1.");
        }
        getGaugeConfig(position).extremeTransitionStart = start;
        getGaugeConfig(position).extremeTransitionEnd = end;
    }

    /**
     * Set marks for both gauges. Zero for both values hides the marks.
     */
    public void setMarks(int marksCount, int subMarksCount) {
        setMarks(GaugePosition.LEFT, marksCount, subMarksCount);
        setMarks(GaugePosition.RIGHT, marksCount, subMarksCount);
    }

    public void setMarks(GaugePosition position, int marksCount, int subMarksCount) {
        if (marksCount == 0 && subMarksCount == 0) {
            getGaugeConfig(position).marksConfig = null;
        } else {
            getGaugeConfig(position).marksConfig = new MarksConfig(marksCount, subMarksCount);
        }
    }

    /**
     * @param text Text shown at start of the gauge.
     */
    public void setStartDescription(GaugePosition position, String text) {
        getGaugeConfig(position).startDescriptionText = text;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes the error view to cover the whole widget.
        mWidgetError.setupError(new Rect(0, 0, w, h), null);
    }

    @SuppressWarnings("OverlyLongMethod")
    @Override
    protected void onDraw(Canvas canvas) {
        if (mError) {
            mWidgetError.draw(canvas);
        } else {
            super.onDraw(canvas);
            drawGauge(canvas, mLeftGaugeConfig);
            drawGauge(canvas, mRightGaugeConfig);
            // While the right gauge is not blocked, the centre shows the larger of the two
            // displayed values; otherwise it shows the brake value. For example, brake 0.5 and gas
            // 40 show 40, while brake 30 shows 30 whatever the gas is.
            String brakePressurePercentString = DataFormatUtils.formatPercents(mActualLeftGaugeValue <= mLeftValueLimitToBlockRight ?
                    (mRightGaugeConfig.currentValue > mLeftGaugeConfig.currentValue ? mRightGaugeConfig.currentValue : mLeftGaugeConfig.currentValue) : mLeftGaugeConfig.currentValue);
            drawSingleLineCenterText(canvas, brakePressurePercentString);
        }
    }

    @Override
    public void onStateChanged(ClientState state) {
        // A null state is ignored. The state only sets mError, and drawing is requested with
        // postInvalidate, which may be called from any thread.
        if (state != null) {
            switch (state.state) {
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    mError = false;
                    postInvalidate();
                    break;
                case CONNECTING:
                case DISCONNECTED:
                case DISCOVERING:
                    mError = true;
                    postInvalidate();
                    break;
                // Other states leave mError and the display unchanged.
                default:
                    // do nothing
            }
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // Moved to the main thread because setCurrentValue starts animators and invalidates the
        // view.
        ThreadUtils.runOnMainThread(
                () -> {
                    if (dataObject instanceof BrakePressure) {
                        // Example: 45 gives 0.25, so the gauge value is 25; a negative reading
                        // gives 0, and 200 is clamped to 180, giving 100.
                        double percents = Math.max(MIN_BRAKE_PRESSURE, Math.min(MAX_BRAKE_PRESSURE, (float) ((BrakePressure) dataObject).getBrakePressure())) / MAX_BRAKE_PRESSURE;
                        float brakeGaugeValue = (float) percents * 100f;
                        setCurrentValue(GaugePosition.LEFT, brakeGaugeValue);
                    } else if (dataObject instanceof AcceleratorPosition) {
                        // The accelerator position arrives as a fraction, so 0.42 becomes 42;
                        // values outside 0–1 clamp to 0 or 100.
                        float accelPercent = Math.max(0f, Math.min(1f, (float) ((AcceleratorPosition) dataObject).getAcceleratorPosition()))*100f;
                        setCurrentValue(GaugePosition.RIGHT, accelPercent);
                    }
                },
                null
        );
    }
}
