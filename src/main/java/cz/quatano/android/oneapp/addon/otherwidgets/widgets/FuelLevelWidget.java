/*
 * Draws the fuel tank level as a 250-degree gauge arc with tick marks, empty and full captions,
 * and a percent label, fed by the MibClient data source. While the widget is visible outside
 * smartspace mode, it registers for connection state and TankLevelPrimary updates, and it releases
 * both when hidden. Each update turns the level fraction into a percent and animates the shown
 * value on the main thread, moving it from its current value to that target and redrawing each
 * frame. Connection states that carry no live data animate the gauge back to zero. Smartspace mode
 * shows a fixed 75 percent reading.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.otherwidgets.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;

public class FuelLevelWidget extends BaseBigWidget implements DataListener, ClientStateListener {

    /**
     * Maximal angle to which progress circle segment is drawn.
     */
    private static final int MAX_ANGLE = 250;
    /**
     * Angle in degrees between two neighbour lines in circle (which line notifies value).
     */
    private static final float DIFF_ANGLE = 11.363636F;
    /**
     * Initial angle to which circle segment starts to show progress.
     */
    private static final int INITIAL_ANGLE = 35;
    private Paint mColorCirclePaint;
    private Paint mGreyCirclePaint;
    /**
     * Target level in percent, from 0 to 100, taken from the last TankLevelPrimary. The animation
     * runs toward it, and updates of other types reuse it.
     */
    private float mActualFuelLevel;
    private Bitmap mFuelLevel;
    private TextView mTxtFuel;
    private TextPaint mGrayTextPaint;
    /**
     * Animation currently in flight. Each data update cancels it and builds a new one, so only one
     * animator writes the shown value at a time.
     */
    private AnimatorSet mAnimatorSet;

    public FuelLevelWidget(Context context, AddonWidgetHost hostView, int appWidgetId, boolean smartspace) {
        super(context, hostView, appWidgetId, smartspace);

        inflate(context, R.layout.other_widget_fuel_big, this);

        mTxtFuel = (TextView) findViewById(R.id.txt_fuel);

        mColorCirclePaint = new Paint();
        mColorCirclePaint.setAntiAlias(true);
        mColorCirclePaint.setStyle(Paint.Style.STROKE);
        mColorCirclePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.car_widget_stroke_width_2));
        mColorCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.skoda_green));
        // Round caps give the progress arc rounded ends, while the grey track below it uses flat
        // caps.
        mColorCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        mGreyCirclePaint = new Paint();
        mGreyCirclePaint.setAntiAlias(true);
        mGreyCirclePaint.setStyle(Paint.Style.STROKE);
        mGreyCirclePaint.setStrokeWidth(getResources().getDimension(R.dimen.car_widget_stroke_width));
        mGreyCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.dividers));
        mGreyCirclePaint.setStrokeCap(Paint.Cap.BUTT);

        mFuelLevel = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fuel_level);

        // Applies the last known connection state at creation, so a disconnected source already
        // drives the gauge toward zero. A missing client passes null, which onStateChanged
        // ignores.
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        ClientState clientState = mibDataClient != null ? mibDataClient.getLastClientState() : null;
        onStateChanged(clientState);

        mGrayTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mGrayTextPaint.setColor(Color.parseColor("#b3ffffff"));
        mGrayTextPaint.setTextSize(getResources().getDimension(R.dimen.text_24));
        mGrayTextPaint.setTypeface(Fonts.getTypeface(context, Fonts.MEDIUM(context)));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Sizes the center text for "100%", the widest percent shown, so the label area does not
        // change as the value moves. Half of the resulting width becomes mCenterTextR.
        countCenterTextSize(getMaskText());
        mCenterTextR = (float) (mCenterTextWidth / 2.0);
        // Tick positions depend on the new center and size, so they are recomputed here rather
        // than on every draw.
        countLinesCircle();
        countTextPositions();
    }

    @Override
    protected void drawColorCircle(Canvas canvas) {
        // angle, to which circle segment will be painted
        float angle = getMaxAngle() / getMaxValue() * mActualValue;
        // Nothing is drawn at zero or below.
        if (angle > 0) {
            // Bounds are inset by half the stroke width so the stroke stays inside the mMinSide
            // square. The start angle 180 - 35 = 145 degrees, measured clockwise from the right on
            // the canvas, is the lower left end of the gauge.
            canvas.drawArc(0 + mColorCirclePaint.getStrokeWidth() / 2,
                    0 + mColorCirclePaint.getStrokeWidth() / 2,
                    mMinSide - mColorCirclePaint.getStrokeWidth() / 2,
                    mMinSide - mColorCirclePaint.getStrokeWidth() / 2,
                    180 - getInitialAngle(),
                    angle,
                    false,
                    mColorCirclePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The coloured arc is drawn last so it covers the grey track, which has the same bounds.
        drawLinesCircle(canvas);
        drawActualValue(canvas);
        drawGrayCircle(canvas);
        drawColorCircle(canvas);
    }

    @Override
    public float getMinValue() {
        return 0;
    }

    @Override
    public float getMaxValue() {
        return 100;
    }

    @Override
    public String[] getBottomText() {
        // An empty array means no labels are drawn under the gauge.
        return new String[]{};
    }

    @Override
    public String getMinValueText() {
        return "0";
    }

    @Override
    public String getMaxValueText() {
        return getContext().getResources().getString(R.string.other_wigets_max);
    }

    @Override
    public String getMaskText() {
        return "100%";
    }

    @Override
    protected void onBecomeVisible(boolean smartspace) {
        // Smartspace shows a fixed connected state and a 0.75 level, which becomes 75 percent,
        // without registering any listener.
        if (smartspace) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new TankLevelPrimary(PropertyState.valid, 0.75));
        } else {
            MibClient mibDataClient = Application.getInstance().getMibDataClient();
            // Without a client nothing is registered, and the gauge keeps its last value.
            if (mibDataClient != null) {
                mibDataClient.addClientStateListener(this);
                mibDataClient.addDataListener(this, TankLevelPrimary.class);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            // Both listeners are released in either mode, including smartspace, where none were
            // registered.
            mibDataClient.releaseClientStateListener(this);
            mibDataClient.releaseDataListener(this);
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // Other data types skip this assignment but still restart the animation toward the
        // previous target.
        if (dataObject instanceof TankLevelPrimary) {
            mActualFuelLevel = (float) (100 * ((TankLevelPrimary) dataObject).getLevel());
        }

        // Animator and view work is posted to the main thread, so it does not depend on which
        // thread delivered the update.
        ThreadUtils.runOnMainThread(() -> {
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
            }

            mAnimatorSet = new AnimatorSet();
            // The animation starts from the value currently shown, so an update that arrives
            // mid-animation continues from the interrupted point instead of jumping.
            ValueAnimator turnAnimator = ValueAnimator.ofFloat(getActualValue(), mActualFuelLevel);
            turnAnimator.addUpdateListener(animation -> {
                // The animated value is a percent, not an angle. Each frame stores it, formats it
                // for the label and redraws.
                float angle = (Float) animation.getAnimatedValue();
                setActualValue(angle);
                setActualValueText(new SpannedString(DataFormatUtils.formatPercents(angle)));
                mTxtFuel.setText(getActualValueText());
                invalidate();
            });
            mAnimatorSet.playTogether(turnAnimator);
            // Preview mode sweeps slowly over 3000 ms with easing, while live updates take 200 ms
            // at constant speed.
            if (isPreviewMode()) {
                mAnimatorSet.setDuration(3000);
                mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                mAnimatorSet.setDuration(200);
                mAnimatorSet.setInterpolator(new LinearInterpolator());
            }
            mAnimatorSet.start();
        }, null);
    }

    protected void countLinesCircle() {
        // one line per diff angle step, including both ends of the arc
        mLines = new LinePosition[(int) (getMaxAngle() / getDiffAngle()) + 1];
        // Radii are fractions of the smaller side, so the ticks scale with the widget. Long ticks
        // reach 0.052 of it inward from the outer radius, and short ticks reach 0.0285.
        float radiusOut = mMinSide * 0.464F;
        float shortLineRadius = mMinSide * 0.0285F;
        float longLineRadius = mMinSide * 0.052F;
        actualAngle = (float) Math.toRadians(getInitialAngle());
        for (int i = 0; i <= (int) (getMaxAngle() / getDiffAngle()); i++) {

            mLines[i] = new LinePosition();
            // Tick i sits at 35 - i * 11.36 degrees. With x using -cos and y using +sin, tick 0 at
            // 35 degrees lands lower left and tick 22 at -215 degrees lands lower right, matching
            // the arc ends.
            actualAngle = (float) (Math.toRadians(getInitialAngle()) - i * Math.toRadians(getDiffAngle()));
            // Even ticks are long and odd ones short, so the 23 ticks split into 12 long and 11
            // short, with a long tick at each end.
            if (i % 2 == 0) {
                mLines[i].init(mCenterX + (float) -Math.cos(actualAngle) * radiusOut,
                        mCenterY + (float) Math.sin(actualAngle) * radiusOut,
                        mCenterX + (float) -Math.cos(actualAngle) * (radiusOut - longLineRadius),
                        mCenterY + (float) Math.sin(actualAngle) * (radiusOut - longLineRadius));
                mLines[i].paint = mLongLinePaint;
            } else {
                mLines[i].init(mCenterX + (float) -Math.cos(actualAngle) * radiusOut,
                        mCenterY + (float) Math.sin(actualAngle) * radiusOut,
                        mCenterX + (float) -Math.cos(actualAngle) * (radiusOut - shortLineRadius),
                        mCenterY + (float) Math.sin(actualAngle) * (radiusOut - shortLineRadius));
                mLines[i].paint = mShortLinePaint;
            }
        }
    }

    @Override
    public int getMaxAngle() {
        return MAX_ANGLE;
    }

    @Override
    public float getDiffAngle() {
        return DIFF_ANGLE;
    }

    @Override
    public int getInitialAngle() {
        return INITIAL_ANGLE;
    }

    protected void drawGrayCircle(Canvas canvas) {
        // The track spans the full 250 degrees and takes its inset from the coloured paint's
        // stroke width, so it shares the progress arc's bounds exactly.
        canvas.drawArc(0 + mColorCirclePaint.getStrokeWidth() / 2,
                0 + mColorCirclePaint.getStrokeWidth() / 2,
                mMinSide - mColorCirclePaint.getStrokeWidth() / 2,
                mMinSide - mColorCirclePaint.getStrokeWidth() / 2,
                180 - getInitialAngle(),
                getMaxAngle(),
                false,
                mGreyCirclePaint);

        // This point on the outer circle at the gauge's lower left end is where both caption
        // positions are measured from.
        float posX = mCenterX + mMinSide / 2f * (float) -Math.cos(Math.toRadians(getInitialAngle()));
        float posY = mCenterY + mMinSide / 2f * (float) Math.sin(Math.toRadians(getInitialAngle()));
        // A layout as wide as the canvas keeps the caption on one line unless the text is wider
        // than the canvas.
        StaticLayout mTextLayoutLess1 = new StaticLayout(getResources().getString(R.string.empty_caption), mGrayTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
        canvas.save();
        // The empty caption starts one text size to the right of the lower left end.
        canvas.translate(mGrayTextPaint.getTextSize() + posX, posY);
        mTextLayoutLess1.draw(canvas);
        canvas.restore();
        StaticLayout mTextLayoutLess2 = new StaticLayout(getResources().getString(R.string.full_caption), mGrayTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_OPPOSITE, 1, 1, true);
        canvas.save();
        // The full caption is right-aligned within its canvas-wide box, so this shift of -posX -
        // textSize makes it end one text size left of the point mirroring posX, near the lower
        // right end.
        canvas.translate(canvas.getWidth() - posX - mGrayTextPaint.getTextSize() - mTextLayoutLess2.getWidth(), posY);
        mTextLayoutLess2.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onStateChanged(ClientState state) {
        if (state != null) {
            // CONNECTED and CONNECTION_UNSTABLE only redraw the gauge, and states without data
            // animate it to zero. A null state and any other state are ignored.
            switch (state.state) {
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    postInvalidate();
                    break;
                case CONNECTING:
                case DISCONNECTED:
                case DISCOVERING:
                    onDataUpdate(new TankLevelPrimary(PropertyState.valid, 0.00));
                    break;
                default:
                    break;
            }
        }
    }
}
