/*
 * Draws a turbo-pressure gauge in percent: a grey 250-degree track, a green arc whose sweep grows
 * with the value, and a ring of ticks and dots that countLinesCircle computes on each size change.
 * Readings from the MIB data client enter through onDataUpdate, which moves to the main thread and
 * animates the shown value from its current level to the new percentage, redrawing the arc and the
 * percent label on every frame. Listeners are added in onBecomeVisible and released in
 * onBecomeInvisible. The connecting, disconnected and discovering states drive the gauge back to
 * zero, and preview mode feeds a fixed 0.88 reading instead.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannedString;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.otherwidgets.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.RelativeChargingAirPressure;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;

public class TurboPressureWidget extends BaseBigWidget
        implements DataListener<RelativeChargingAirPressure>, ClientStateListener {

    /**
     * Eight DIFF_ANGLE steps (8 × 5.2 = 41.6 degrees), so countLinesCircle's angle test splits off
     * the first marks, which drawLinesCircle draws as dots.
     */
    private static final float DOTTED_ANGLE = 41.6f;
    private final TextView mTxtPercent;
    private ValueAnimator mAnimator;
    private Paint mColorCirclePaint;
    private Paint mGreyCirclePaint;
    /**
     * Degrees between marks: 250 / 5.2 is about 48.07, which gives 49 marks (0 to 48) ending 0.4
     * degrees short of the arc's end.
     */
    private static final float DIFF_ANGLE = 5.2f;
    /**
     * Canvas arcs start at 180 - 35 = 145 degrees, the lower left, and mark 0 is placed at that
     * same point.
     */
    private static final int INITIAL_ANGLE = 35;
    /**
     * Total sweep: 145 + 250 = 395, i.e. 35 degrees, so the arc ends lower right, mirroring its
     * start.
     */
    private static final int MAX_ANGLE = 250;
    private static final double MAX_PERCENTAGE = 100d;

    public TurboPressureWidget(Context context, AddonWidgetHost addonWidgetHost, int widgetId, boolean previewMode) {
        super(context, addonWidgetHost, widgetId, previewMode);
        inflate(context, R.layout.other_widget_turbo_big, this);
        mTxtPercent = findViewById(R.id.txt_percent);
        mColorCirclePaint = new Paint();
        mColorCirclePaint.setAntiAlias(true);
        mColorCirclePaint.setStyle(Paint.Style.STROKE);
        // Round caps give the value arc rounded ends, and this stroke width also sets the inset of
        // both arcs.
        mColorCirclePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.car_widget_stroke_width_2));
        mColorCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.skoda_green));
        mColorCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        mGreyCirclePaint = new Paint();
        mGreyCirclePaint.setAntiAlias(true);
        mGreyCirclePaint.setStyle(Paint.Style.STROKE);
        mGreyCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.car_widget_stroke_width));
        mGreyCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.dividers));
        mGreyCirclePaint.setStrokeCap(Paint.Cap.BUTT);

        // Applies the client's last known state at once, so a widget built while not connected
        // starts animating to zero.
        onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the green arc is drawn after the grey track so it covers it.
        super.onDraw(canvas);
        drawLinesCircle(canvas);
        drawActualValue(canvas);
        drawGrayCircle(canvas);
        drawColorCircle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Tick geometry must be rebuilt here because countLinesCircle scales every distance by
        // mMinSide and places marks around mCenterX/mCenterY.
        countCenterTextSize(getMaskText());
        mCenterTextR = mCenterTextWidth / 2f;
        countLinesCircle();
        countTextPositions();
    }

    @Override
    protected void drawColorCircle(Canvas canvas) {
        // Value to sweep at 250 / 100 = 2.5 degrees per percent, e.g. 88 % gives a 220-degree arc.
        float actualScale = (getMaxAngle() / getMaxValue()) * mActualValue;
        // A value of zero or below draws no green arc at all.
        if(actualScale > 0) {
            canvas.drawArc(0f + mColorCirclePaint.getStrokeWidth() / 2, 0f + mColorCirclePaint.getStrokeWidth() / 2,
                    mMinSide - mColorCirclePaint.getStrokeWidth() / 2, mMinSide - mColorCirclePaint.getStrokeWidth() / 2,
                    180 - getInitialAngle(), actualScale, false, mColorCirclePaint);
        }
    }

    @Override
    protected void drawLinesCircle(Canvas canvas) {
        for(int i = 0; i < mLines.length; i++){
            LinePosition linePosition = mLines[i];
            // Mark 0 is a long line with a round dot on its outer end, marks 1 to 7 become two
            // grey points each (outer and inner end), and later marks are lines, with a dot added
            // only on long ones.
            if(i == 0){
                canvas.drawLine(linePosition.actualXFar, linePosition.actualYFar, linePosition.actualXNear, linePosition.actualYNear, linePosition.paint);
                canvas.drawCircle(linePosition.actualXFar, linePosition.actualYFar, linePosition.paint.getStrokeWidth() / 2, linePosition.paint);
            } else if(i < 8f){
                canvas.drawPoint(linePosition.actualXFar, linePosition.actualYFar, mGreyCirclePaint);
                canvas.drawPoint(linePosition.actualXNear, linePosition.actualYNear, mGreyCirclePaint);
            } else {
                canvas.drawLine(linePosition.actualXFar, linePosition.actualYFar, linePosition.actualXNear, linePosition.actualYNear, linePosition.paint);
                if(linePosition.paint == mLongLinePaint){
                    canvas.drawCircle(linePosition.actualXFar, linePosition.actualYFar, linePosition.paint.getStrokeWidth() / 2, linePosition.paint);
                }
            }
        }
    }

    @Override
    public String[] getBottomText() {
        return new String[]{"TURBO", "PRESSURE"};
    }

    protected void drawGrayCircle(Canvas canvas){
        // Insets by the green paint's stroke width, not its own, so both arcs share one oval and
        // the track sits under the value arc.
        canvas.drawArc(0f + mColorCirclePaint.getStrokeWidth() / 2, 0f + mColorCirclePaint.getStrokeWidth() / 2,
                mMinSide - mColorCirclePaint.getStrokeWidth() / 2, mMinSide - mColorCirclePaint.getStrokeWidth() / 2,
                180 - getInitialAngle(), getMaxAngle(), false, mGreyCirclePaint);
    }

    @Override
    protected void onBecomeVisible(boolean isPreview) {
        // Preview mode shows a fake connected client at 0.88 (88 %) without registering any
        // listener.
        if(isPreview){
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new RelativeChargingAirPressure(0.88));
        } else {
            MibClient mibDataClient = Application.getInstance().getMibDataClient();
            if(mibDataClient != null){
                // Both listeners added here must be released in onBecomeInvisible, or the client
                // keeps calling a hidden widget.
                mibDataClient.addClientStateListener(this);
                mibDataClient.addDataListener(this, RelativeChargingAirPressure.class);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if(mibDataClient != null){
            mibDataClient.releaseClientStateListener(this);
            mibDataClient.releaseDataListener(this);
        }
    }

    @Override
    public void onDataUpdate(@NonNull RelativeChargingAirPressure relativeChargingAirPressure) {
        ThreadUtils.runOnMainThread(() -> {
            // Fraction to whole percent by truncation, e.g. 0.885 becomes 88.
            int newPercent = (int)(relativeChargingAirPressure.getPressure() * 100d);
            // Cancelling first keeps a single animator driving mActualValue; the new one starts
            // from the value last drawn, so an interrupted animation continues without a jump.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = ValueAnimator.ofFloat(getActualValue(), newPercent);
            // Preview eases over 3 s for show, while live data uses a short 200 ms linear step so
            // the gauge keeps up with frequent updates.
            if (isPreviewMode()) {
                mAnimator.setDuration(3000);
                mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                mAnimator.setDuration(200);
                mAnimator.setInterpolator(new LinearInterpolator());
            }
            mAnimator.addUpdateListener(valueAnimator -> {
                // Each frame stores the float value, formats the label from that same float, and
                // invalidates to repaint the arc.
                float odometerValue = (float) valueAnimator.getAnimatedValue();
                setActualValue(odometerValue);

                setActualValueText(new SpannedString(DataFormatUtils.formatPercents(odometerValue)));
                mTxtPercent.setText(getActualValueText());
                invalidate();
            });
            mAnimator.start();
        }, null);
    }

    private void countLinesCircle(){
        // (int)(250 / 5.2) + 1 = 49 slots, matching the loop below, which runs actMark 0 to 48
        // because 48 ≤ 48.07.
        mLines = new LinePosition[(int)(getMaxAngle() / getDiffAngle()) + 1];
        // Outer tick radius and the short and long tick lengths, all relative to mMinSide; for 400
        // px these are 185.6, 11.4 and 20.8 px.
        float distDot = mMinSide * 0.464f;
        float distShort = mMinSide * 0.0285f;
        float distLong = mMinSide * 0.052f;
        actualAngle = (float) Math.toRadians(getInitialAngle());
        for(int actMark = 0; actMark <= getMaxAngle() / getDiffAngle(); actMark++){
            mLines[actMark] = new LinePosition();
            // Mark angle is 35 degrees minus 5.2 degrees per step. x = cx - cos·d and y = cy +
            // sin·d put mark 0 at the lower left, and the marks go clockwise on screen, so mark 48
            // lands near the arc's end.
            actualAngle = (float) (Math.toRadians(getInitialAngle()) - (actMark * Math.toRadians(getDiffAngle())));
            // True once the mark is at least 41.6 degrees from the start, which is from mark 8 on
            // (mark 8 sits on the boundary and depends on float rounding).
            if(Math.toDegrees(actualAngle) <= -(DOTTED_ANGLE - getInitialAngle())){
                // Every fifth mark (13, 18, ... 48, and 8 when it passes the angle test) is long,
                // i.e. one every 26 degrees.
                if(actMark % 5 == 3){
                    mLines[actMark].init(mCenterX + (float)-Math.cos(actualAngle) * distDot, mCenterY + (float)Math.sin(actualAngle) * distDot,
                            mCenterX + (float)-Math.cos(actualAngle) * (distDot - distLong),
                            mCenterY + (float)Math.sin(actualAngle) * (distDot - distLong));
                    mLines[actMark].paint = mLongLinePaint;
                } else {
                    mLines[actMark].init(mCenterX + (float)-Math.cos(actualAngle) * distDot, mCenterY + (float)Math.sin(actualAngle) * distDot,
                            mCenterX + (float)-Math.cos(actualAngle) * (distDot - distShort),
                            mCenterY + (float)Math.sin(actualAngle) * (distDot - distShort));
                    mLines[actMark].paint = mShortLinePaint;
                }
            } else if(actMark == 0){
                mLines[actMark].init(mCenterX + (float)-Math.cos(actualAngle) * distDot, mCenterY + (float)Math.sin(actualAngle) * distDot,
                        mCenterX + (float)-Math.cos(actualAngle) * (distDot - distLong),
                        mCenterY + (float)Math.sin(actualAngle) * (distDot - distLong));
                mLines[actMark].paint = mLongLinePaint;
            } else {
                mLines[actMark].init(mCenterX + (float)-Math.cos(actualAngle) * distDot, mCenterY + (float)Math.sin(actualAngle) * distDot,
                        mCenterX + (float)-Math.cos(actualAngle) * (distDot - distShort),
                        mCenterY + (float)Math.sin(actualAngle) * (distDot - distShort));
                mLines[actMark].paint = mShortLinePaint;
            }
        }
    }

    @Override
    public void onStateChanged(ClientState clientState) {
        // A null state is ignored and leaves the gauge as it is.
        if(clientState != null) {
            switch (clientState.state) {
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    // postInvalidate rather than invalidate, since state callbacks may come off
                    // the main thread.
                    postInvalidate();
                    break;
                case CONNECTING:
                case DISCONNECTED:
                case DISCOVERING:
                    // Animates to zero through the usual data path, then falls through to the
                    // default break.
                    onDataUpdate(new RelativeChargingAirPressure(0));
                default:
                    break;
            }
        }
    }

    @Override
    public float getDiffAngle(){
        return DIFF_ANGLE;
    }

    @Override
    public int getInitialAngle() {
        return INITIAL_ANGLE;
    }

    @Override
    public String getMaskText() {
        // Sample text passed to countCenterTextSize to size the centre text.
        return "XXXm";
    }

    @Override
    public int getMaxAngle() {
        return MAX_ANGLE;
    }

    @Override
    public float getMaxValue() {
        // Full scale is 100 %, which sets the 2.5 degrees-per-percent ratio used in
        // drawColorCircle.
        return (float) MAX_PERCENTAGE;
    }

    @Override
    public String getMaxValueText() {
        return "100";
    }

    @Override
    public float getMinValue() {
        return 0f;
    }

    @Override
    public String getMinValueText() {
        return "0";
    }
}
