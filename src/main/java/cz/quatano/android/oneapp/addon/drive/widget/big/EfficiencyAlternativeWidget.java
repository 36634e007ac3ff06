/*
 * Draws a round gauge for the short-term eco score: a filled disc, a border ring, a gradient arc
 * whose length matches the score, the score with a percent sign, and a caption. If the data client
 * is not connected, it draws an error drawable instead. Paints are built in createView and sized
 * in onSizeChanged, which relies on them already existing. While the widget is visible outside
 * preview, it listens to the MIB client for state changes and EcoHmiScore data. Each score update
 * animates sweepAngle and mValue on the main thread and redraws. Preview mode fakes a connected
 * state and a fixed score.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.service.EfficiencyWidgetService;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.RoundWidgetWithError;

public class EfficiencyAlternativeWidget extends BigWidget
        implements ClientStateListener, DataListener<EcoHmiScore> {

    // Layout constants
    private static final float PADDING = .03f; // [%]
    /**
     * Border ring stroke as a fraction of the smaller side, never below 1 px; 400 px gives 4 px.
     */
    private static final float BORDER = .01f; // [%]
    /**
     * Inner disc radius relative to mRadius; 188 gives about 171.
     */
    private static final float INNER_GAUGE_SIZE = .91f; // [%]
    /**
     * Value arc stroke as a fraction of the smaller side, at least 1 px; 400 px gives 8 px.
     */
    private static final float GRAPH_PATH_STROKE = .02f; // [%]
    /**
     * Canvas angles run clockwise from 3 o'clock, so 270 puts the arc's start at the top.
     */
    private static final int START_ANGLE = 270;
    /**
     * A full turn; any sweep below it leaves a gap, and the gradient seam is hidden inside that
     * gap.
     */
    private static final float END_ANGLE = 360;
    private static final float VALUE_TEXT_HEIGHT = .2265625f;
    private static final float UNITS_TEXT_HEIGHT = .2265625f;
    public static final int DEFAULT_ID = 0;

    private int mGraphMaxColor;
    private int mGraphMinColor;
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mUnitsTextPaint;
    private Paint mValueTextPaint;
    private Paint mValueGradientPaint;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    private float mValuePositionY;

    /**
     * Arc length in degrees, score * 3.6, so 50 gives 180 and 100 gives a full circle.
     */
    float sweepAngle;
    ValueAnimator mValueAnimator;

    /**
     * Drawn number text; onSizeChanged also measures this string to place the baseline.
     */
    String mValue = "0";
    private float innerGaugeRadius;
    private Paint innerRingPaint;
    private RoundWidgetWithError mWidgetError;
    private String caption;
    private Paint captionTextPaint;
    private RectF rectF;
    private float captionPositionY;
    private int captionPadding;
    /**
     * Once started, duration of the value animation
     */
    public static final int VALUE_ANIMATION_DURATION = 1000 ; // ms


    /**
     * While true, onDraw paints only the error drawable.
     */
    private boolean mError = false;

    /**
     * Current data value
     */
    int currentEcoScore;

    /**
     * Reference to the binder of the efficiency widget service
     */
    @Nullable
    private EfficiencyWidgetService.EfficiencyWidgetBinder mServiceBinder;

    public EfficiencyAlternativeWidget(Context context, AddonWidgetHost host, boolean isPreview) {
        this(context, host, DEFAULT_ID, isPreview);
    }

    public EfficiencyAlternativeWidget(Context context, AddonWidgetHost host, int id, boolean isPreview) {
        super(context, host, id, isPreview);

        // Clearing this flag makes the framework call onDraw for this view.
        setWillNotDraw(false);
        mWidgetError = new RoundWidgetWithError(context);
        mWidgetError.setupError(null, ContextCompat.getDrawable(context, R.drawable.no_connection));

        // Applies the last known state now, so a widget created while disconnected shows the error
        // before any listener fires.
        onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup viewRoot, boolean isPreview) {
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_background_color));
        mCirclePaint.setAntiAlias(true);

        mRingPaint = new Paint();
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(getResources().getColor(R.color.dividers));
        mRingPaint.setAntiAlias(true);

        mValueGradientPaint = new Paint();
        mValueGradientPaint.setStyle(Paint.Style.STROKE);
        mValueGradientPaint.setAntiAlias(true);
        mValueGradientPaint.setStrokeCap(Paint.Cap.ROUND);

        mValueTextPaint = new Paint();
        mValueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mValueTextPaint.setColor(getResources().getColor(R.color.white));
        mValueTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mValueTextPaint.setAntiAlias(true);

        mUnitsTextPaint = new Paint();
        mUnitsTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mUnitsTextPaint.setColor(getResources().getColor(R.color.white));
        mUnitsTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        mUnitsTextPaint.setAntiAlias(true);

        mGraphMaxColor = getResources().getColor(R.color.drive_efficiency_widget_graph_max_color);
        mGraphMinColor = getResources().getColor(R.color.drive_efficiency_widget_graph_min_color);

        innerRingPaint = new Paint();
        innerRingPaint.setStyle(Paint.Style.FILL);

        captionTextPaint = new Paint();
        captionTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        captionTextPaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_caption_text_color));
        captionTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.MEDIUM(getContext())));
        captionTextPaint.setAntiAlias(true);

        // Caption is upper-cased once with the default locale.
        caption = getContext().getString(R.string.drive_efficiency_alternative_widget_caption).toUpperCase();
        captionPadding = getResources().getDimensionPixelSize(R.dimen.drive_widget_efficiency_alter_caption_padding);
    }

    @Override
    protected void onBecomeVisible(boolean isPreview) {
        // Preview registers no listeners; the forced connected state only clears the error flag.
        if (isPreview) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
        } else {
            Application app = Application.getInstance();
            if (app == null) {
                return;
            }

            MibClient mibClient = app.getMibDataClient();
            if (mibClient == null) {
                return;
            }

            // Paired with the releases in onBecomeInvisible; a missing application or client skips
            // registration silently.
            mibClient.addClientStateListener(this);
            mibClient.addDataListener(this, EcoHmiScore.class);
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // Preview registered nothing, so there is nothing to release.
        if (!isPreviewMode()) {
            Application app = Application.getInstance();
            if (app == null) {
                return;
            }

            MibClient mibClient = app.getMibDataClient();
            if (mibClient == null) {
                return;
            }

            mibClient.releaseClientStateListener(this);
            mibClient.releaseDataListener(this);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);


        // Preview shows a fixed score of 24, which animates to a 86.4 degree arc.
        if (isPreviewMode()) {
            onDataUpdate(new EcoHmiScore(24, 24));
        }

        float size = Math.min(width, height);
        final int padding = (int) Math.ceil(size * PADDING);
        final int roundedSize = (int) Math.floor(size - padding * 2);
        final float border = Math.max(1, size * BORDER);
        final float graphStroke = Math.max(1, size * GRAPH_PATH_STROKE);

        // Center is rounded to whole pixels; the gauge size comes from the smaller side, so a wide
        // view leaves empty space left and right.
        mCenterX = Math.round(width / 2f);
        mCenterY = Math.round(height / 2f);

        mRadius = roundedSize / 2f;
        mRingPaint.setStrokeWidth(border);

        innerGaugeRadius = mRadius * INNER_GAUGE_SIZE;
        // Inner disc shader fades horizontally from the parsed color at x = 0 to transparent
        // (color 0) at the disc's right edge, and is clamped beyond that.
        innerRingPaint.setShader(new LinearGradient(0, 0,
                mCenterX + innerGaugeRadius, 0, Color.parseColor("#19ffffff"), 0, Shader.TileMode.CLAMP));

        // Arc bounds match the outer circle, so the value arc is stroked centered on the border
        // ring.
        rectF = new RectF();
        rectF.set(mCenterX - mRadius,
                mCenterY - mRadius,
                mCenterX + mRadius,
                mCenterY + mRadius);

        mValueGradientPaint.setStrokeWidth(graphStroke);

        // Text sizes come from fixed dimensions and do not scale with the widget.
        mValueTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_64));
        mValueTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.LIGHT(getContext())));
        // Height is of the glyphs in the current mValue. Adding half of it to the center puts the
        // digits vertically centered.
        float valueTextHeight = getTextHeight(mValue, mValueTextPaint);
        mValuePositionY = mCenterY + valueTextHeight / 2f;

        mUnitsTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_64));
        mUnitsTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.LIGHT(getContext())));

        mWidgetError.setupError(new Rect(0, 0, width, height), null);

        captionTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_24));
        // Caption baseline sits one value-text height plus the caption padding below the center.
        captionPositionY = mCenterY + (getTextHeight(mValue, mValueTextPaint) + captionPadding);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mError) {
            mWidgetError.draw(canvas);
        } else {

            // The fill and the border share one radius; the inner disc is drawn on top of both.
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mRingPaint);
            canvas.drawCircle(mCenterX, mCenterY, innerGaugeRadius, innerRingPaint);

            Shader sg;
            // The colors sit at 0, 0.5 and 1 of a sweep starting at 3 o'clock. For sweepAngle 180,
            // the offset is 90 and the rotation is 180, so the sweep starts at 9 o'clock. The arc
            // from 12 to 6 o'clock then covers 0.25 to 0.75: plain min color up to 3 o'clock, then
            // a blend toward max. The seam at 9 o'clock falls in the gap.
            if (sweepAngle < END_ANGLE)
            {
                int[] colors2 = new int[]{ mGraphMinColor, mGraphMinColor, mGraphMaxColor };
                sg = new SweepGradient(mCenterX, mCenterY, colors2, null);
                // How much big is invisible part of the ring
                float invisibility = END_ANGLE - sweepAngle;
                // The ring has to be positioned in the middle of the invisible part
                float offsetAngle = invisibility / 2;
                Matrix matrix = new Matrix();
                matrix.preRotate(START_ANGLE - offsetAngle, mCenterX, mCenterY);

                sg.setLocalMatrix(matrix);
            }
            else
            {
                // A full or larger sweep has no gap to hide a seam, so one solid color is used;
                // scores above 100 also land here.
                int[] colors = new int[]{ mGraphMaxColor, mGraphMaxColor, mGraphMaxColor };
                sg = new SweepGradient(mCenterX, mCenterY, colors, null);
            }

            mValueGradientPaint.setShader(sg);
            canvas.drawArc(rectF, START_ANGLE, sweepAngle, false, mValueGradientPaint);

            // Number and units are centered as one block: start x is the center minus half their
            // combined measured width, and the units begin where the number ends.
            float unitsTextWidth = mUnitsTextPaint.measureText("%");
            float progressTextWidth = mValueTextPaint.measureText(mValue);

            float valueTextStartX = mCenterX - (unitsTextWidth + progressTextWidth) / 2;
            canvas.drawText(mValue, valueTextStartX, mValuePositionY, mValueTextPaint);
            canvas.drawText(" %", valueTextStartX + progressTextWidth, mValuePositionY, mUnitsTextPaint);

            float captionWidth = captionTextPaint.measureText(caption);
            canvas.drawText(caption, mCenterX - captionWidth / 2, captionPositionY, captionTextPaint);

            canvas.save();
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int width, int height) {
        // Width and height get the same spec, so the widget is square. Sizes are compared, not raw
        // specs; an unspecified side has no limit.
        width = MeasureSpec.getMode(height) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(width) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(width) < MeasureSpec.getSize(height) ? width : height;
        // Example: exactly 300 wide and at most 500 tall keeps the width spec, so the view is
        // measured as 300 by 300.
        super.onMeasure(width, width);
    }


    @Override
    /**
     * Clears the error flag, or sets it and resets the shown value, based on the client state.
     */
    public void onStateChanged(ClientState c) {
        if (c != null) {
            switch (c.state) {
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    mError = false;
                    break;
                // These states show the error and reset the shown text and arc to zero.
                // currentEcoScore is left as it is, so the next update animates from the last
                // received score.
                case CONNECTING:
                case DISCOVERING:
                case DISCONNECTED:
                    mError = true;
                    sweepAngle = 0;
                    mValue = "0";
                    break;
            }
        }
        // Redraw is posted, so this is callable from any thread; a null or unlisted state leaves
        // all fields as they were.
        postInvalidate();
    }

    @Override
    public void onDataUpdate(@NonNull final EcoHmiScore data) {
        // Guards against null despite the annotation; a null update changes nothing.
        if (data == null) {
            return;
        }

        // Runs on the main thread so animator creation, cancellation and field updates all happen
        // on one thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only one animator writes the value at a time; the new one starts from wherever
                // the old one stopped.
                if (mValueAnimator != null) {
                    mValueAnimator.cancel();
                }
                // Target is the rounded short average. Example: from 40 to an average of 72.6, the
                // animation goes linearly from 40 to 73 over 1000 ms and ends with sweepAngle
                // 262.8.
                mValueAnimator = ValueAnimator.ofFloat(currentEcoScore,
                        Math.round(data.getAverageShort()));

                mValueAnimator.setInterpolator(new LinearInterpolator());
                mValueAnimator.setDuration(VALUE_ANIMATION_DURATION);
                mValueAnimator.addUpdateListener(valueAnimator -> {

                    // Each frame is rounded to a whole score, so text and arc move in
                    // whole-percent steps.
                    int value = Math.round((Float) valueAnimator.getAnimatedValue());
                    currentEcoScore = value;
                    mValue = String.valueOf(value);

                    sweepAngle = value * 3.6f;
                    postInvalidate();
                });

                mValueAnimator.start();
            }
        }, null);
    }

    /**
     * Returns the tight glyph bounds of the text, not the font line height; an empty string yields
     * 0.
     */
    private float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }
}
