/*
 * Draws a round engine coolant temperature gauge on top of the shared big-widget base. It shows a
 * 250° tick scale from 50 to 130 °C, a yellow-orange-red arc that grows to the current reading,
 * and legend and value text in the user's temperature unit. Coolant readings from the MIB data
 * client arrive in onDataUpdate, are converted to Celsius and animated into the displayed value,
 * and each animation frame redraws the view. Connection state from onStateChanged sets mError,
 * which makes onDraw paint only the no-connection view. Listeners are registered while the widget
 * is visible and released when it is hidden.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addon.otherwidgets.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.RoundWidgetWithError;

public class EngineTemperatureWidget extends BaseBigWidget implements DataListener, ClientStateListener {

    /**
     * Gauge range in degrees Celsius. All gauge math and animated values stay in Celsius, and only
     * the displayed text is converted to the user's unit.
     */
    private static final int MIN_VALUE_C = 50;
    private static final int MAX_VALUE_C = 130;
    /**
     * Scale geometry in degrees. Ticks start 35° below the left horizontal and step 5° over a 250°
     * sweep, so the scale runs from lower-left over the top to 35° below the right horizontal.
     */
    private static final int INITIAL_ANGLE = 35;
    private static final float DIFF_ANGLE = 5f;
    private static final int MAX_ANGLE = 250;

    /**
     * The running value animation, which is cancelled before being replaced so an older animation
     * stops updating the value.
     */
    private ValueAnimator mAnimator;
    /**
     * When true, onDraw paints only mWidgetError instead of the gauge. It is set from
     * onStateChanged.
     */
    private boolean mError = false;
    private RoundWidgetWithError mWidgetError;

    public EngineTemperatureWidget(Context context, AddonWidgetHost host, int id, boolean preview) {
        super(context, host, id, preview);
        mWidgetError = new RoundWidgetWithError(context);
        mWidgetError.setupError(null, ContextCompat.getDrawable(context,R.drawable.no_connection));
        // Applies the last known connection state so the error flag matches it before the first
        // draw. A null state leaves mError false.
        onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());
    }

    @Override
    public String getMaskText() {
        // Measured in onSizeChanged to size the centre text and its radius.
        return "XXXX";
    }

    @Override
    public float getMinValue() {
        return MIN_VALUE_C;
    }

    @Override
    public float getMaxValue() {
        return MAX_VALUE_C;
    }

    @Override
    public int getInitialAngle() {
        return INITIAL_ANGLE;
    }

    @Override
    public float getDiffAngle() {
        return DIFF_ANGLE;
    }

    @Override
    public int getMaxAngle() {
        return MAX_ANGLE;
    }

    /**
     * Builds one tick per 5° step, 250 / 5 + 1 = 51 ticks, at radius 0.464 of the shorter side,
     * each running inward from its outer point. Every fifth tick (i = 0, 5 ... 50, so 11 ticks,
     * one per 25°) is long and uses the long-line paint. Tick i sits at 35° - 5°·i, placed with x
     * = centerX - cos·r and y = centerY + sin·r, so i = 0 is lower-left and i = 25 (-90°) is
     * straight above the centre.
     */
    protected void countLinesCircle() {
        mLines = new LinePosition[(int) (getMaxAngle() / getDiffAngle()) + 1];
        float lineLen = mMinSide * 0.0285f;
        float longLineLen = mMinSide * 0.0520f;
        float actualRadial = mMinSide * 0.464f;
        actualAngle = (float) Math.toRadians(getInitialAngle());
        for (int i = 0; i <= getMaxAngle()/getDiffAngle(); i++) {
            mLines[i] = new LinePosition();
            actualAngle = (float) (Math.toRadians(getInitialAngle()) - i * Math.toRadians(getDiffAngle()));
            if(i%5 == 0) {
                mLines[i].init(
                        mCenterX + (float) -Math.cos(actualAngle) * actualRadial,
                        mCenterY + actualRadial * (float) Math.sin(actualAngle),
                        mCenterX + (float) -Math.cos(actualAngle) * (actualRadial-longLineLen),
                        mCenterY + (actualRadial-longLineLen) * (float) Math.sin(actualAngle)
                );
                mLines[i].paint = mLongLinePaint;
            } else {
                mLines[i].init(
                        mCenterX + (float) -Math.cos(actualAngle) * actualRadial,
                        mCenterY + actualRadial * (float) Math.sin(actualAngle),
                        mCenterX + (float) -Math.cos(actualAngle) * (actualRadial - lineLen),
                        mCenterY + (actualRadial - lineLen) * (float) Math.sin(actualAngle)
                );
                mLines[i].paint = mShortLinePaint;
            }
        }
    }


    /**
     * Rebuilds all size-dependent layout after the base class has handled the new size. That
     * covers the centre text, tick positions, legend text positions and the error view bounds,
     * which span the whole widget.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        countCenterTextSize(getMaskText());
        mCenterTextR = mCenterTextWidth / 2f;
        countLinesCircle();
        countTextPositions();
        mWidgetError.setupError(new Rect(0, 0, w, h), null);
    }

    /**
     * Maps the value to an angle at 250 / 80 = 3.125° per °C from the start angle. It then places
     * the value, start, middle and end points on a circle of half the shorter side. For 90 °C the
     * angle is 35° - 40·3.125° = -90°, the top of the gauge. The left arc shades yellow to orange
     * from start to middle, and the right arc shades orange to red from middle to end.
     */
    @Override
    protected void drawColorCircle(Canvas canvas) {
        double actualAngle = Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()/(getMaxValue() - getMinValue())) * (mActualValue - getMinValue());
        float xValue = mCenterX + mMinSide / 2f * (float) -Math.cos(actualAngle);
        float yValue = mCenterY + mMinSide / 2f * (float) Math.sin(actualAngle);
        float xStart = mCenterX + mMinSide / 2f * (float) -Math.cos(Math.toRadians(getInitialAngle()));
        float yStart = mCenterY + mMinSide / 2f * (float) Math.sin(Math.toRadians(getInitialAngle()));
        // getMaxAngle() / 2 is integer division, giving 125°, so the middle point lands at 35° -
        // 125° = -90°.
        float xMiddle = mCenterX + mMinSide / 2f * (float) -Math.cos(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()/2));
        float yMiddle = mCenterY + mMinSide / 2f * (float) Math.sin(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()/2));
        float xEnd = mCenterX + mMinSide / 2f * (float) -Math.cos(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()));
        float yEnd = mCenterY + mMinSide / 2f * (float) Math.sin(Math.toRadians(getInitialAngle()) - Math.toRadians(getMaxAngle()));

        mColorLeftCircle.setShader(new LinearGradient(
                xStart,
                yStart,
                xMiddle,
                yMiddle,
                new int[]{
                        ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_yellow),
                        ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_orange)
                },
                null,
                Shader.TileMode.MIRROR
        ));

        mColorRightCircle.setShader(new LinearGradient(
                xMiddle,
                yMiddle,
                xEnd,
                yEnd,
                new int[]{
                        ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_orange),
                        ContextCompat.getColor(getContext(), R.color.other_abs_heap_widget_red)
                },
                null,
                Shader.TileMode.MIRROR
        ));
        // Above the midpoint (over 90 °C), the left arc is drawn in full and the right arc runs
        // from the top to the value. At or below the midpoint, only the left arc is drawn, up to
        // the value.
        if (mActualValue - getMinValue() > (getMaxValue() - getMinValue()) / 2) {
            drawLeftCornerCircle(canvas, xStart, yStart, xMiddle, yMiddle);
            drawRightCornerCircle(canvas, xMiddle, yMiddle, xValue, yValue);
        } else {
            drawLeftCornerCircle(canvas, xStart, yStart, xValue, yValue);
        }
    }

    @Override
    protected void drawLinesCircle(Canvas canvas) {
        for(LinePosition linePosition : mLines) {
            canvas.drawLine(
                    linePosition.actualXFar,
                    linePosition.actualYFar,
                    linePosition.actualXNear,
                    linePosition.actualYNear,
                    linePosition.paint
            );
            // Long ticks get a round dot of half the stroke width at their outer end. Ticks are
            // told apart by their paint reference.
            if(linePosition.paint == mLongLinePaint) {
                canvas.drawCircle(linePosition.actualXFar, linePosition.actualYFar, (linePosition.paint.getStrokeWidth() / 2), linePosition.paint);
            }
        }
    }

    @Override
    public String getMaxValueText() {
        // Formats the top of the range, 130 °C, in the user's chosen unit and takes the first
        // element of the formatted result.
        return TemperatureUnit.format(
                getContext(),
                MAX_VALUE_C,
                TemperatureUnit.C,
                Application.getInstance().getTemperatureUnits()
        )[0].toString();
    }

    @Override
    public String getMinValueText() {
        // Same as the maximum text, but for 50 °C.
        return TemperatureUnit.format(
                getContext(),
                MIN_VALUE_C,
                TemperatureUnit.C,
                Application.getInstance().getTemperatureUnits()
        )[0].toString();
    }

    @Override
    public String[] getBottomText() {
        return new String[] {
                "ENGINE",
                "TEMPERATURE"
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no connection, only the error view is painted. Otherwise the gauge layers are drawn
        // in order, with the colour arc last so it sits above the ticks and text.
        if (mError) {
            mWidgetError.draw(canvas);
        } else {
            super.onDraw(canvas);
            drawBackgroundCircle(canvas);
            drawLinesCircle(canvas);
            drawLegendText(canvas);
            drawActualValue(canvas);
            drawCenterText(canvas);
            drawHeapGradient(canvas);
            drawColorCircle(canvas);
        }
    }

    @Override
    protected void onBecomeVisible(boolean first) {
        // On the first appearance the widget shows fixed sample data: a connected state and 90 °C,
        // which puts the arc exactly at the top. Later appearances subscribe to real state and
        // coolant data. If the client is null, nothing is registered.
        if (first) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new CoolantTemperature(90, TemperatureUnit.C, TemperatureState.valid));
        } else {
            MibClient client = Application.getInstance().getMibDataClient();
            if (client != null) {
                client.addClientStateListener(this);
                client.addDataListener(this, CoolantTemperature.class);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // Stops both subscriptions while hidden, matching the registration in onBecomeVisible.
        MibClient client = Application.getInstance().getMibDataClient();
        if (client != null) {
            client.releaseClientStateListener(this);
            client.releaseDataListener(this);
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // Other data types are ignored. The work is posted to the main thread because it creates
        // and starts a ValueAnimator and touches the view.
        if(dataObject instanceof CoolantTemperature) {
            final EngineTemperatureWidget engineHeapWidget = this;
            ThreadUtils.runOnMainThread(() -> {
                try {
                    CoolantTemperature heapData = (CoolantTemperature)dataObject;
                    // Readings are converted to Celsius because the arc and scale are computed in
                    // Celsius.
                    final float newValue = (float) TemperatureUnit.convert(
                            heapData.getTemperature(),
                            heapData.getUnit(),
                            TemperatureUnit.C
                    );
                    if(mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // Animating from the currently shown value, not from the last target, keeps
                    // the arc continuous when readings arrive before the previous animation ends.
                    mAnimator = ValueAnimator.ofFloat(getActualValue(), newValue);
                    // Preview mode uses a slow 3 s eased sweep, while live data uses a short 200
                    // ms linear step.
                    if(isPreviewMode()) {
                        mAnimator.setDuration(3000);
                        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    } else {
                        mAnimator.setDuration(200);
                        mAnimator.setInterpolator(new LinearInterpolator());
                    }
                    mAnimator.addUpdateListener(animation -> {
                        float actualValue = (float) animation.getAnimatedValue();
                        setActualValue(actualValue);
                        // The shown text is converted to the user's unit on every frame, using the
                        // third element of the formatted result.
                        setActualValueText(TemperatureUnit.format(
                                getContext(),
                                actualValue,
                                TemperatureUnit.C,
                                Application.getInstance().getTemperatureUnits()
                        )[2]);
                        engineHeapWidget.invalidate();
                    });
                    mAnimator.start();
                } catch (Exception e) {
                    // invalid data is ignored
                }
            }, null);
        }
    }

    @Override
    public void onStateChanged(ClientState clientState) {
        // A null state changes nothing. postInvalidate, unlike invalidate, works from any thread,
        // so this callback need not run on the main thread.
        if(clientState != null) {
            // Connected or unstable links show the gauge, while connecting, disconnected and
            // discovering show the error view.
            switch (clientState.state) {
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
            }
        }
    }
}
