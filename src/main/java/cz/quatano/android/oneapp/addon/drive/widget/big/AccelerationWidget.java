/*
 * Draws a round plot of lateral and longitudinal acceleration: concentric rings, a dot for the
 * current value, a tinted quadrant and four numeric legends at the edges. Samples reach
 * onDataUpdate, which animates the displayed raw values toward them on the main thread. Each
 * animation frame rewrites the legend text and calls update, which maps the values to a clamped
 * screen point and picks a quadrant before invalidating. update and onDraw read geometry that
 * onSizeChanged computes, and onSizeChanged in turn uses the paints and paths that createView
 * creates. A flag set from the client state switches onDraw to an error image.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.RoundWidgetWithError;

import java.text.DecimalFormat;

/**
 * Acceleration widget
 */

public class AccelerationWidget extends BigWidget implements DataListener, ClientStateListener {

    /**
     * Length in milliseconds of each value animation outside preview mode; preview mode uses 3000
     * ms instead.
     */
    public static final long VALUE_ANIMATION_DURATION = 200;

    private static final int CIRCLES_COUNT = 4;
    /**
     * These sizes are fractions of the shorter view side; on a 400 px side the central dot radius
     * is 8 px, the value dot radius 16 px and the legend font 32 px.
     */
    private static final float CENTRAL_RADIUS = 0.02f;
    private static final float VALUE_POINT = 0.04f;
    private static final float FONT_SIZE = 0.08f;
    private static final float LEGEND_PADDING = 0.04f;

    /**
     * Indices into the second dimension of mLegendPositions and into the two-element point array
     * built in update.
     */
    private static final int X = 0;
    private static final int Y = 1;

    /**
     * Indices shared by mLegendStrings and mLegendPositions, so each legend text is drawn at its
     * matching position.
     */
    private static final int LEFT_LEGEND = 0;
    private static final int TOP_LEGEND = 1;
    private static final int RIGHT_LEGEND = 2;
    private static final int BOTTOM_LEGEND = 3;

    private float mCenterX;
    private float mCenterY;

    /**
     * Refers to one of the four quadrant rectangles below, as chosen by update; it stays null
     * until the first update, and onDraw draws no highlight while it is null.
     */
    private Path mValueQuadrantPath;
    private Path mQuadrantTLClipPath;
    private Path mQuadrantTRClipPath;
    private Path mQuadrantBLClipPath;
    private Path mQuadrantBRClipPath;

    private Paint mCirclesPaint;
    private Paint mWhiteFillPaint;
    private Paint mHighlightPaint;
    private Paint mLegendFontPaint;

    /**
     * Ring radii from the outermost (index 0) inward; mRadii[0] is half the shorter side and also
     * serves as full scale for the value dot.
     */
    private final float[] mRadii = new float[CIRCLES_COUNT];

    private float   mValuePointRadius;
    private float   mValueDrawX;
    /**
     * Screen position of the value dot; createView sets both to zero, and onDraw skips the dot
     * while either one is zero.
     */
    private float   mValueDrawY;
    /**
     * Values currently on screen, stepped by the animators from their previous value toward
     * mActualX and mActualY; they also drive the legend text.
     */
    private float   mRawValueX;
    private float   mRawValueY;
    private float[][] mLegendPositions;
    private String[]  mLegendStrings;

    private DecimalFormat mValueFormatter;

    private float mCentralPointRadius;

    /**
     * Divisors used in computeCurrentValues; the negative longitudinal divisor flips the sign, so
     * a negative raw longitudinal value lands in the upper half.
     */
    private static final double LATERAL_CONSTANT = 1.0;
    private static final double LONGITUDINAL_CONSTANT = -1.0;

    /**
     * Signed plot values; a value of 1.0 reaches the outer ring in update, before clamping.
     */
    private double mValueX;
    private double mValueY;

    /**
     * Latest targets set by onDataUpdate: lateral as received, longitudinal after convertToG.
     */
    private float mActualX;
    private float mActualY;

    /**
     * The running animation, kept so that a newer sample can cancel it before starting its own.
     */
    private AnimatorSet mAnimatorSet;

    private int colorFirst;
    private int colorSecond;

    /**
     * True while the client is not connected; onDraw then draws only mWidgetError.
     */
    private boolean mError = false;
    private RoundWidgetWithError mWidgetError;

    public AccelerationWidget(Context context, AddonWidgetHost host, int widgetId, boolean previewMode) {
        super(context, host, widgetId, previewMode);

        // Clears the skip-drawing flag so that the framework calls onDraw.
        setWillNotDraw(false);

        mWidgetError = new RoundWidgetWithError(context);
        // Error view showing the no-connection image; its bounds are set later in onSizeChanged.
        mWidgetError.setupError(null, ContextCompat.getDrawable(context, R.drawable.no_connection));

        // Applies the client's last known state at once, so the first frame already shows either
        // the plot or the error image.
        onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());
    }

    // ================================================================================
    // BaseWidget
    // ================================================================================

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, boolean inCarMode) {
        // onSizeChanged and onDraw use these paints, paths and arrays without null checks, so this
        // method has to have run before them.
        mCirclesPaint = new Paint();
        mCirclesPaint.setStyle(Paint.Style.FILL);
        mCirclesPaint.setColor(getResources().getColor(R.color.drive_acceleration_widget_circles_background));
        mCirclesPaint.setAntiAlias(true);

        mWhiteFillPaint = new Paint();
        mWhiteFillPaint.setStyle(Paint.Style.FILL);
        mWhiteFillPaint.setColor(Color.WHITE);
        mWhiteFillPaint.setAntiAlias(true);

        mHighlightPaint = new Paint();
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setAntiAlias(true);

        mQuadrantTLClipPath = new Path();
        mQuadrantTRClipPath = new Path();
        mQuadrantBLClipPath = new Path();
        mQuadrantBRClipPath = new Path();

        // Zero coordinates keep the value dot hidden until the first update.
        mValueDrawX = 0f;
        mValueDrawY = 0f;

        mValueQuadrantPath = null;

        mLegendFontPaint = new Paint();
        mLegendFontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mLegendFontPaint.setColor(Color.WHITE);
        mLegendFontPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mLegendFontPaint.setAntiAlias(true);

        // One fractional digit; every legend starts as the formatted zero and is rewritten on each
        // animation frame.
        mValueFormatter = new DecimalFormat("0.0");
        mLegendStrings = new String[4];
        mLegendStrings[LEFT_LEGEND] = mValueFormatter.format(0);
        mLegendStrings[TOP_LEGEND] = mValueFormatter.format(0);
        mLegendStrings[RIGHT_LEGEND] = mValueFormatter.format(0);
        mLegendStrings[BOTTOM_LEGEND] = mValueFormatter.format(0);
        mLegendPositions = new float[4][2];

        // Endpoints of the highlight blend in setupColorForHighlightPaint: fully transparent at
        // the center, the resource colour further out.
        colorFirst = getContext().getResources().getColor(android.R.color.transparent);
        colorSecond = getContext().getResources().getColor(R.color.drive_acceleration_widget_quadrant_highlight);
    }

    @Override
    protected void onBecomeVisible(boolean visible) {
        // When the flag is true, the widget marks itself connected and pushes one fixed lateral
        // and one fixed longitudinal sample through onDataUpdate. When it is false, it subscribes
        // to the data client for state changes and for both acceleration types.
        if (visible) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new LateralAcceleration(0.5));
            onDataUpdate(new LongitudinalAcceleration(-7.845290864));
        } else {
            Application app = Application.getInstance();
            if (app.getMibDataClient() != null) {
                app.getMibDataClient().addClientStateListener(this);
                app.getMibDataClient().addDataListener(this, LateralAcceleration.class);
                app.getMibDataClient().addDataListener(this, LongitudinalAcceleration.class);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // Releases both subscriptions, so no further samples or state changes reach this widget.
        Application app = Application.getInstance();
        if (app.getMibDataClient() != null) {
            app.getMibDataClient().releaseClientStateListener(this);
            app.getMibDataClient().releaseDataListener(this);
        }
    }

    // ================================================================================
    // VIEW
    // ================================================================================

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example with a 400 x 400 view: center (200, 200), central dot 8, useful radius 192, ring
        // step 48, radii 200, 152, 104 and 56, value dot 16.
        float minSize = Math.min(w, h);

        mCenterX = Math.round(w / 2f);
        mCenterY = Math.round(h / 2f);

        mCentralPointRadius = minSize * CENTRAL_RADIUS;
        float usefulRadius = (minSize / 2f) - mCentralPointRadius;

        float areaOfCirclesRadius = usefulRadius / CIRCLES_COUNT;

        for (int i = 0; i < mRadii.length; i++) {
            mRadii[i] = (minSize / 2f) - (i * areaOfCirclesRadius);
        }

        mValuePointRadius = minSize * VALUE_POINT;

        // Quadrants
        mQuadrantTLClipPath.reset();
        // The four clip rectangles split the view at its center; update picks one, and onDraw
        // clips the outer disc to it.
        mQuadrantTLClipPath.addRect(0, 0, mCenterX, mCenterY, Path.Direction.CW);

        mQuadrantTRClipPath.reset();
        mQuadrantTRClipPath.addRect(mCenterX, 0, w, mCenterY, Path.Direction.CW);

        mQuadrantBLClipPath.reset();
        mQuadrantBLClipPath.addRect(0, mCenterY, mCenterX, h, Path.Direction.CW);

        mQuadrantBRClipPath.reset();
        mQuadrantBRClipPath.addRect(mCenterX, mCenterY, w, h, Path.Direction.CW);

        float fontSize = minSize * FONT_SIZE;
        mLegendFontPaint.setTextSize(fontSize);

        // Legend widths are measured from the strings present at this moment; they are not
        // measured again when the strings change.
        float textSize = mLegendFontPaint.measureText(mLegendStrings[TOP_LEGEND]);

        mLegendPositions[TOP_LEGEND][X] = mCenterX - (textSize / 2f);
        // The top baseline sits one value-dot radius plus one font size below the top edge, for
        // example 16 + 32 = 48 on a 400 px side.
        mLegendPositions[TOP_LEGEND][Y] = mValuePointRadius + fontSize;

        mLegendPositions[LEFT_LEGEND][X] = mValuePointRadius;
        mLegendPositions[LEFT_LEGEND][Y] = mCenterY + (fontSize / 2f);

        textSize = mLegendFontPaint.measureText(mLegendStrings[RIGHT_LEGEND]);
        // The right and bottom positions use the shorter side rather than w or h; because
        // onMeasure makes the view square, this is also the true right and bottom edge.
        mLegendPositions[RIGHT_LEGEND][X] = minSize - mValuePointRadius - textSize;
        mLegendPositions[RIGHT_LEGEND][Y] = mLegendPositions[LEFT_LEGEND][Y];

        textSize = mLegendFontPaint.measureText(mLegendStrings[BOTTOM_LEGEND]);
        mLegendPositions[BOTTOM_LEGEND][X] = mCenterX - (textSize / 2f);
        mLegendPositions[BOTTOM_LEGEND][Y] = minSize - mValuePointRadius;

        // The error image covers the whole view.
        mWidgetError.setupError(new Rect(0, 0, w, h), null);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!mError) {
            // Rings are drawn from the largest radius down, so each smaller disc is painted over
            // the one before it.
            for (float radius : mRadii) {
                canvas.drawCircle(mCenterX, mCenterY, radius, mCirclesPaint);
            }

            if (mValueQuadrantPath != null) {
                // The colour depends on the dot's distance from the center. Clipping to the
                // quadrant means the outer disc is tinted in only one quarter, and restore removes
                // the clip before the dots and legends are drawn.
                setupColorForHighlightPaint();

                canvas.save();
                canvas.clipPath(mValueQuadrantPath);
                canvas.drawCircle(mCenterX, mCenterY, mRadii[0], mHighlightPaint);
                canvas.restore();
            }

            if (mValueDrawX != 0f && mValueDrawY != 0f) {
                canvas.drawCircle(mValueDrawX, mValueDrawY, mValuePointRadius, mWhiteFillPaint);
            }

            // The central dot is drawn after the value dot, so it stays on top when the value is
            // near zero.
            canvas.drawCircle(mCenterX, mCenterY, mCentralPointRadius, mWhiteFillPaint);

            for (int i = 0; i < mLegendStrings.length; i++) {
                canvas.drawText(mLegendStrings[i], mLegendPositions[i][X], mLegendPositions[i][Y], mLegendFontPaint);
            }
        } else {
            mWidgetError.draw(canvas);
        }
    }

    /**
     * Converts the value dot's distance from the center into a blend factor. The distance is
     * clamped to the outer radius, divided by half that radius and capped at 1. With an outer
     * radius of 200, a distance of 50 gives 0.5, halfway to the highlight colour, and any distance
     * of 100 or more gives the full colour.
     */
    private void setupColorForHighlightPaint() {
        // Compute coefficient
        double radius = Math.sqrt(Math.pow(mValueDrawX - mCenterX, 2) + Math.pow(mValueDrawY - mCenterY, 2));
        if (radius > mRadii[0]) {
            radius = mRadii[0];
        }

        radius /= mRadii[0] / 2f;

        float coefficient = (float) Math.min(1d, radius);

        // Evaluate color
        int color = (int) new ArgbEvaluator().evaluate(coefficient, colorFirst, colorSecond);
        // ArgbEvaluator interpolates each channel, alpha included, so the tint fades in from
        // transparent.
        mHighlightPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are compared, not raw specs; an unspecified side has no limit.
        int minSize = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        // The same spec is passed for both sides, so the view is square at the smaller side. For
        // example, width EXACTLY 300 and height AT_MOST 500 give 300 x 300, and an UNSPECIFIED
        // height always takes the width spec.
        super.onMeasure(minSize, minSize);
    }

    // ================================================================================
    // DRAWING
    // ================================================================================

    private void update() {

        // This runs on every animation frame of either axis.
        computeCurrentValues();

        // The quadrant follows the signs; a value of zero on an axis counts as the left or the
        // lower side.
        if (mValueY > 0) {

            if (mValueX > 0) {
                mValueQuadrantPath = mQuadrantTRClipPath;
            } else {
                mValueQuadrantPath = mQuadrantTLClipPath;
            }

        } else {

            if (mValueX > 0) {
                mValueQuadrantPath = mQuadrantBRClipPath;
            } else {
                mValueQuadrantPath = mQuadrantBLClipPath;
            }
        }

        float valuePoint[] = new float[2];
        valuePoint[X] = (float) (mCenterX + (mValueX * mRadii[0]));
        // Screen Y grows downward, so a positive plot Y is subtracted to move the dot up.
        valuePoint[Y] = (float) (mCenterY - (mValueY * mRadii[0]));

        // Keeps the whole dot inside the outer ring. With center (200, 200), outer radius 200 and
        // values (0.5, 0.8), the point (300, 40) lies 188.7 from the center. It exceeds the 184
        // limit and is scaled by 0.975 to about (297.5, 44.0).
        cutValuesOnCircleRadius(valuePoint, mCenterX, mCenterY, mRadii[0] - (mValuePointRadius));

        mValueDrawX = valuePoint[X];
        mValueDrawY = valuePoint[Y];

        invalidate();
    }

    /**
     * Synchronized with onDataUpdate, onDraw and onSizeChanged, which share the same monitor.
     */
    private synchronized void computeCurrentValues() {
        mValueX = mRawValueX / LATERAL_CONSTANT;
        mValueY = mRawValueY / LONGITUDINAL_CONSTANT;
    }

    /**
     * Moves the point in place onto the circle if it lies outside, keeping its direction from the
     * center; points inside or on the circle are left unchanged.
     */
    private void cutValuesOnCircleRadius(float point[], float centerX, float centerY, float radius) {
        float valueX = point[X] - centerX;
        float valueY = point[Y] - centerY;

        double distance = Math.sqrt(Math.pow(valueX, 2) + Math.pow(valueY, 2));

        if (distance > radius) {
            // Get proportion of point on the proper circle
            double proportion = radius / distance;

            // Obtain new point coordinates for our constant
            point[X] = (float) (mCenterX + (valueX * proportion));
            point[Y] = (float) (mCenterY + (valueY * proportion));
        }
    }

    // ================================================================================
    // DATA LISTENING
    // ================================================================================

    @Override
    public synchronized void onDataUpdate(@NonNull DataObject data) {
        // Each call sets only the target for the axis that matches the sample type; the other axis
        // keeps its previous target.
        if (data instanceof LateralAcceleration) {
            mActualX = (float) ((LateralAcceleration) data).getAcceleration();
        }
        if (data instanceof LongitudinalAcceleration) {
            mActualY = (float) LongitudinalAcceleration
                    .convertToG(((LongitudinalAcceleration) data).getAcceleration());
        }
        // Animator work is posted to the main thread. Both axes restart from their current
        // displayed value, so a new sample continues from wherever the dot is.
        ThreadUtils.runOnMainThread(() -> {
            if (mAnimatorSet != null) {
                // Cancelling leaves the raw values at their last animated frame, which the new
                // animators then use as their start.
                mAnimatorSet.cancel();
            }
            mAnimatorSet = new AnimatorSet();
            ValueAnimator animX = ValueAnimator.ofFloat(mRawValueX, mActualX);
            animX.addUpdateListener(valueAnimator -> {
                mRawValueX = (float) valueAnimator.getAnimatedValue();
                // A negative X shows its magnitude on the left legend and zero on the right; zero
                // or a positive X shows on the right.
                if (mRawValueX < 0) {
                    mLegendStrings[LEFT_LEGEND] = mValueFormatter.format(mRawValueX * -1);
                    mLegendStrings[RIGHT_LEGEND] = mValueFormatter.format(0);
                } else {
                    mLegendStrings[LEFT_LEGEND] = mValueFormatter.format(0);
                    mLegendStrings[RIGHT_LEGEND] = mValueFormatter.format(mRawValueX);
                }
                update();
            });

            ValueAnimator animY = ValueAnimator.ofFloat(mRawValueY, mActualY);
            animY.addUpdateListener(valueAnimator -> {
                mRawValueY = (float) valueAnimator.getAnimatedValue();
                // A negative raw Y shows on the top legend, matching the sign flip in
                // computeCurrentValues that plots it in the upper half; zero or a positive Y shows
                // on the bottom.
                if (mRawValueY < 0) {
                    mLegendStrings[TOP_LEGEND] = mValueFormatter.format(mRawValueY * -1);
                    mLegendStrings[BOTTOM_LEGEND] = mValueFormatter.format(0);
                } else {
                    mLegendStrings[TOP_LEGEND] = mValueFormatter.format(0);
                    mLegendStrings[BOTTOM_LEGEND] = mValueFormatter.format(mRawValueY);
                }
                update();
            });
            mAnimatorSet.playTogether(animX, animY);
            // Preview mode plays a slow 3000 ms eased animation; live data uses a short linear
            // one, so updates follow closely.
            if (isPreviewMode()) {
                mAnimatorSet.setDuration(3000);
                mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                mAnimatorSet.setDuration(VALUE_ANIMATION_DURATION);
                mAnimatorSet.setInterpolator(new LinearInterpolator());
            }
            mAnimatorSet.start();
        }, null);
    }

    @Override
    public void onStateChanged(ClientState state) {
        // A null state is ignored, and states not listed here leave the error flag unchanged.
        if (state != null) {
            switch (state.state) {
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    mError = false;
                    // postInvalidate works from any thread, so state callbacks need not run on the
                    // main thread.
                    postInvalidate();
                    break;

                case DISCONNECTED:
                case CONNECTING:
                case DISCOVERING:
                    mError = true;
                    postInvalidate();
                    break;

            }
        }
    }
}
