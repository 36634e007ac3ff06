/*
 * Draws a horizontal deviation meter made of two gradient bars on either side of a central gap,
 * with a percentage label taken from the inflated layout. setValue animates the stored deviation
 * toward a new value, clamps each frame to the range -1 to 1, updates the label and invalidates.
 * onDraw then reads that deviation to fill the active part of the left bar (for negative values)
 * or the right bar (for positive values), and to place a glowing pointer. Beyond the red limit,
 * the active fill and the pointer blend toward their error colors.
 */
package cz.quatano.android.oneapp.mycar.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.MyCarUtils;

public class DeviationView extends LinearLayout {

    /**
     * Each setValue animation runs for this many milliseconds with linear timing.
     */
    public static final long VALUE_ANIMATION_DURATION = 200L;

    TextView mDeviationPercent;
    private float mMeasureCenterSize;
    private float mHalfMeasureCenterSize;
    private float mMeasureHeight;
    private float mHalfMeasureHeight;
    private float mScreenHalfPadding;
    private float mPointerRadius;
    private float mPointerGlowRadius;

    /**
     * Canvas size for which the two background shaders were last built. They are rebuilt only when
     * this size changes.
     */
    private int mLastCanvasWidth;
    private int mLastCanvasHeight;

    private Paint mLeftMeasureBackgroundPaint = new Paint();
    private Paint mRightMeasureBackgroundPaint = new Paint();
    private Paint mPointerGlowPaint = new Paint();
    private Paint mPointerPaint = new Paint();
    private Paint mActiveMeasurePaint = new Paint();

    private int mMeasureBackgroundCenterColor;
    private int mMeasureBackgroundSideColor;
    private int mMeasureActiveCenterColor;
    private int mMeasureActiveSideColor;
    private int mMeasureActiveErrorSideColor;
    private int mPointerGlowCenterColor;
    private int mPointerGlowEdgeColor;
    /**
     * The currently displayed deviation, always clamped to the range -1 to 1. The sign chooses the
     * side and the magnitude sets how far the pointer has travelled.
     */
    private float mDeviation;
    private ValueAnimator mAnimator;
    /**
     * The absolute deviation at which colors start moving toward the error colors. With the
     * default of 0.75, the values 0.75 to 1 map to error levels 0 to 1.
     */
    private float mRedLimit = 0.75f;

    public DeviationView(Context context) {
        super(context);
        init();
    }

    public DeviationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeviationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // A LinearLayout skips its own drawing by default. Turning that off is what makes onDraw
        // run.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.mycar_car_view_deviation, this);
        mDeviationPercent = findViewById(R.id.deviation_percent);
        mMeasureCenterSize = getDimension(R.dimen.mycar_deviation_view_center_size);
        mHalfMeasureCenterSize = mMeasureCenterSize / 2;
        mMeasureHeight = getDimension(R.dimen.mycar_deviation_measure_height);
        mHalfMeasureHeight = mMeasureHeight / 2;
        mScreenHalfPadding = getDimension(R.dimen.mycar_screen_half_padding);
        mPointerRadius = getDimension(R.dimen.mycar_deviation_pointer_radius);
        mPointerGlowRadius = getDimension(R.dimen.mycar_deviation_pointer_glow_radius);

        mMeasureBackgroundCenterColor = MyCarUtils.getColor(getContext(), R.color.mycar_deviation_measure_background_center);
        mMeasureBackgroundSideColor = MyCarUtils.getColor(getContext(), R.color.mycar_deviation_measure_background_side);

        mMeasureActiveCenterColor = MyCarUtils.getColor(getContext(), R.color.mycar_deviation_measure_active_center);
        mMeasureActiveSideColor = MyCarUtils.getColor(getContext(), R.color.mycar_deviation_measure_active_side);
        mMeasureActiveErrorSideColor = MyCarUtils.getColor(getContext(), R.color.mycar_deviation_measure_active_side_error);

        mPointerGlowCenterColor = MyCarUtils.getColor(getContext(), R.color.mycar_deviation_pointer_glow_center);
        mPointerGlowEdgeColor = MyCarUtils.getColor(getContext(), R.color.transparent);

        mLeftMeasureBackgroundPaint.setAntiAlias(true);
        mRightMeasureBackgroundPaint.setAntiAlias(true);
        mPointerGlowPaint.setAntiAlias(true);
        mPointerPaint.setAntiAlias(true);
        mActiveMeasurePaint.setAntiAlias(true);
    }

    /**
     * onDraw divides the part of the deviation above this limit by (1 - redLimit).
     */
    public void setRedLimit(float redLimit) {
        mRedLimit = redLimit;
    }

    /**
     * getDimensionPixelSize converts the dimension to whole pixels.
     */
    private int getDimension(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * Any running animation is cancelled, so only one animator writes mDeviation at a time. The
     * new animation starts from the currently shown value, so an interrupted move continues from
     * where it stopped.
     */
    public void setValue(float newValue) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mDeviation, newValue);
        mAnimator.setDuration(VALUE_ANIMATION_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(valueAnimator -> {
            float animatedValue = (Float) valueAnimator.getAnimatedValue();
            // The animation can overshoot the range, but the display cannot. For example,
            // setValue(1.3) animates up to 1.3, yet every frame above 1 is shown as 1, or "100 %".
            if (animatedValue > 1) {
                animatedValue = 1;
            } else if (animatedValue < -1) {
                animatedValue = -1;
            }
            mDeviation = animatedValue;
            // The label shows the rounded magnitude only, with no sign. For example, -0.426
            // becomes "43 %".
            mDeviationPercent.setText(String.format("%d %%", Math.round(Math.abs(animatedValue * 100))));
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked example: width 1000, center size 40 and half padding 20 give centerX 500 and
        // barHalfWidth 460. The left bar then spans 20 to 480 and the right bar spans 520 to 980.
        // Both bars are centered vertically on the percent label.
        float centerX = canvas.getWidth() / 2.0f;
        float centerY = mDeviationPercent.getHeight() / 2.0f;
        float barTop = centerY - mHalfMeasureHeight;
        float barBottom = barTop + mMeasureHeight;
        float barHalfWidth = centerX - mHalfMeasureCenterSize - mScreenHalfPadding;
        float leftBarEnd = mScreenHalfPadding + barHalfWidth;
        float rightBarStart = leftBarEnd + mMeasureCenterSize;


        // The background gradients depend only on geometry, so they are cached and built only when
        // the canvas size changes.
        if (mLastCanvasWidth != canvas.getWidth() || mLastCanvasHeight != canvas.getHeight()) {
            mLeftMeasureBackgroundPaint.setShader(new LinearGradient(mScreenHalfPadding, barTop, leftBarEnd, barBottom,
                    mMeasureBackgroundSideColor, mMeasureBackgroundCenterColor, Shader.TileMode.CLAMP));

            mRightMeasureBackgroundPaint.setShader(new LinearGradient(rightBarStart, barTop,
                    rightBarStart + barHalfWidth, barBottom,
                    mMeasureBackgroundCenterColor, mMeasureBackgroundSideColor, Shader.TileMode.CLAMP));

            mLastCanvasWidth = canvas.getWidth();
            mLastCanvasHeight = canvas.getHeight();
        }

        canvas.drawRect(mScreenHalfPadding, barTop, leftBarEnd, barBottom, mLeftMeasureBackgroundPaint);
        canvas.drawRect(rightBarStart, barTop, rightBarStart + barHalfWidth, barBottom, mRightMeasureBackgroundPaint);

        // A deviation of magnitude below 0.005 rounds to 0, matching the "0 %" label. In that case
        // only the empty bars are drawn.
        if (Math.round(mDeviation * 100) == 0) {
            // Do not draw pointer if there is 0% deviation.
            return;
        }

        // The pointer starts at the edge of the gap and moves barHalfWidth pixels per unit of
        // deviation. With the numbers above, 0.5 gives 500 + 20 + 230 = 750, and -1 gives 500 - 20
        // - 460 = 20, which is the outer end of the left bar.
        float pointerPosition = centerX + ((mDeviation > 0.0f) ? mHalfMeasureCenterSize : -mHalfMeasureCenterSize) + mDeviation * barHalfWidth;
        float pointerPositionY = centerY;

        // The value is 0 below the limit and rises linearly to 1 at full deviation. With a limit
        // of 0.75, a deviation of -0.9 gives (0.9 - 0.75) / 0.25 = 0.6.
        float relativeRedLevel = Math.abs(Math.abs(mDeviation) < mRedLimit ? 0.0f : Math.abs(mDeviation) - mRedLimit) / (1.0f - mRedLimit);
        if (mDeviation < 0) {

            // measure on left side: pointer on left side of bar measure
            int activeColor =
                    (int) new ArgbEvaluator().evaluate(relativeRedLevel, mMeasureActiveSideColor, mMeasureActiveErrorSideColor);

            // On the left side, the fill fades from the blended side color at the pointer to the
            // center color at the gap.
            mActiveMeasurePaint.setShader(new LinearGradient(pointerPosition, pointerPositionY, leftBarEnd, pointerPositionY,
                    activeColor, mMeasureActiveCenterColor, Shader.TileMode.CLAMP));

            canvas.drawRect(pointerPosition, barTop, leftBarEnd, barBottom, mActiveMeasurePaint);
        } else {
            // measure on right side: pointer on right side of bar measure
            int activeColor = (int) new ArgbEvaluator().evaluate(relativeRedLevel, mMeasureActiveSideColor, mMeasureActiveErrorSideColor);

            // The right side mirrors this: the center color at the gap fades to the blended side
            // color at the pointer.
            mActiveMeasurePaint.setShader(new LinearGradient(rightBarStart, pointerPositionY, pointerPosition, pointerPositionY,
                    mMeasureActiveCenterColor, activeColor, Shader.TileMode.CLAMP));

            canvas.drawRect(rightBarStart, barTop, pointerPosition, barBottom, mActiveMeasurePaint);
        }

        // The glow fades from its center color to transparent. It is drawn before the pointer so
        // that the pointer dot sits on top.
        mPointerGlowPaint.setShader(new RadialGradient(pointerPosition, pointerPositionY, mPointerGlowRadius,
                mPointerGlowCenterColor, mPointerGlowEdgeColor, Shader.TileMode.CLAMP));

        canvas.drawCircle(pointerPosition, pointerPositionY, mPointerGlowRadius, mPointerGlowPaint);
        // The pointer color moves from the normal pointer color toward the error pointer color by
        // the same red level used for the bar fill.
        int pointerColor =
                (int) new ArgbEvaluator().evaluate(relativeRedLevel, MyCarUtils.getColor(getContext(), R.color.mycar_deviation_pointer),
                        MyCarUtils.getColor(getContext(), R.color.mycar_deviation_error_pointer));

        mPointerPaint.setColor(pointerColor);
        canvas.drawCircle(pointerPosition, pointerPositionY, mPointerRadius, mPointerPaint);

    }

}
