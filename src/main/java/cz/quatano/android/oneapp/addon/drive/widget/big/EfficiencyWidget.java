/*
 * Draws a square, round gauge with a percentage readout and a line graph of recent fractional
 * samples that drift left as they age and end at a knob on the right edge of the circle.
 * onSizeChanged turns the view size into the center, radius, graph box, stroke widths and shaders,
 * which onEfficiencyChange and onDraw then read; createView must have built the paints before the
 * first size change. Samples arrive through onEfficiencyChange from EfficiencyWidgetService once
 * it is bound, and each call rebuilds the graph path, knob position and value text. mCache keeps
 * the screen position each sample got when it first arrived. Binding and client-state listening
 * start in onBecomeVisible and are undone in onBecomeInvisible.
 */
package cz.quatano.android.oneapp.addon.drive.widget.big;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.service.EfficiencyWidgetService;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.RoundWidgetWithError;

import java.util.ArrayList;
import java.util.List;

public class EfficiencyWidget extends BigWidget
        implements ClientStateListener, EfficiencyWidgetService.OnEfficiencyChangeListener {
    /**
     * Indices into the two-element [x, y] arrays stored in mCache.
     */
    private static final int X = 0;
    private static final int Y = 1;
    /**
     * The fractional sizes below are multiplied by d, the smaller view side, in onSizeChanged;
     * with d = 400 the value text is 87.5 px and the border 4 px.
     */
    private static final float VALUE_TEXT_HEIGHT = 0.21875F;
    private static final float BORDER = 0.01F;
    private static final float GRAPH_PATH_STROKE = 0.02F;
    private static final float BOTTOM_CONTENT_PADDING = 0.154F;
    private static final float INNER_GAUGE_SIZE = 0.91F;
    private static final float PADDING = 0.03F;
    /**
     * The graph top sits at (1 − 0.8) of the center Y, so the graph spans the band from 0.2·cy
     * down to the center line.
     */
    private static final float GRAPH_CONSTANT = 0.8F;
    /**
     * Fraction of d used as the knob diameter; it is halved and floored into mKnobRadius.
     */
    private static final float KNOB = 0.05F;
    public static final int DEFAULT_ID = 1;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private float innerGaugeRadius;
    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint innerRingPaint;
    private Paint mValueTextPaint;
    private Paint mUnitsTextPaint;
    private float mValuePositionY;
    private Paint mHorizontalDottedLinePaint;
    private Path mHorizontalDottedLinePath;
    private int mDottedLineCenterColor;
    private int mDottedLineEdgeColor;
    private Paint mGraphPaint;
    private Path mGraphDrawPath;
    private Path mGraphClip;
    private float mGraphBottom;
    private float mGraphRight;
    private float mGraphWidth;
    private float mGraphHeight;
    private int mGraphMaxColor;
    private int mGraphMinColor;
    private Paint mKnobFillPaint;

    private float mKnobRadius;
    private float mKnobX = 0;
    private float mKnobY = 0;

    /**
     * Drawn as the number before " %"; it stays "0" until the first sample or preview layout.
     */
    private String mValue = "0";
    @Nullable
    private EfficiencyWidgetService.EfficiencyWidgetBinder mServiceBinder;

    private ServiceConnection mConnection;
    private boolean mError = false;
    private RoundWidgetWithError mWidgetError;
    /**
     * Holds one [x, y] per received sample, oldest first, aligned from the end with the data list;
     * each entry keeps the position the sample had when it was newest. It is cleared on connect
     * and on size change because the stored coordinates depend on the geometry.
     */
    private ArrayList<float[]> mCache = new ArrayList<>();


    public EfficiencyWidget(Context context, AddonWidgetHost addonWidgetHost, boolean compactMode) {
        this(context, addonWidgetHost, DEFAULT_ID, compactMode);
    }

    public EfficiencyWidget(Context context, AddonWidgetHost addonWidgetHost, int position, boolean compactMode) {
        super(context, addonWidgetHost, position, compactMode);
        setWillNotDraw(false);

        // Only the error drawable is set here; its bounds come later from onSizeChanged.
        mWidgetError = new RoundWidgetWithError(context);
        mWidgetError.setupError(null, ContextCompat.getDrawable(context, R.drawable.no_connection));

        // In the shown code onStateChanged ignores the state and only posts a redraw.
        onStateChanged(Application.getInstance().getMibDataClient().getLastClientState());
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mServiceBinder = (EfficiencyWidgetService.EfficiencyWidgetBinder) iBinder;
                if (mServiceBinder != null) {
                    // Clearing before registering drops positions from an earlier binding, so the
                    // first sample list is laid out fresh.
                    mCache.clear();
                    mServiceBinder.addListener(EfficiencyWidget.this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                if (mServiceBinder != null) {
                    mServiceBinder.removeListener(EfficiencyWidget.this);
                }

                mServiceBinder = null;
            }
        };
    }

    // X coordinate of the point at height y on the right half of the circle (cx, cy, r), rounded
    public static double getXOnRightSemicircle(double cx, double cy, double r, double y) {
        // When |y − cy| exceeds r the root is NaN and Math.round returns 0, so the result is 0.
        // Example: cx = 200, cy = 200, r = 188, y = 120 gives sqrt(188² − 80²) ≈ 170.1, so 370.
        return Math.round(cx + Math.sqrt(Math.pow(r, 2) - Math.pow((y - cy), 2)));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, boolean compactMode) {
        // Only paints and paths are built here; size-dependent stroke widths, text sizes and
        // shaders are set in onSizeChanged.
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(getResources().getColor(R.color.drive_efficiency_widget_background_color));
        mCirclePaint.setAntiAlias(true);

        mRingPaint = new Paint();
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(getResources().getColor(R.color.dividers));
        mRingPaint.setAntiAlias(true);

        mValueTextPaint = new Paint();
        mValueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mValueTextPaint.setColor(getResources().getColor(R.color.white));
        mValueTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.LIGHT(getContext())));
        mValueTextPaint.setAntiAlias(true);

        mUnitsTextPaint = new Paint();
        mUnitsTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mUnitsTextPaint.setColor(getResources().getColor(R.color.white));
        mUnitsTextPaint.setTypeface(Fonts.getTypeface(getContext(), Fonts.LIGHT(getContext())));
        mUnitsTextPaint.setAntiAlias(true);

        mHorizontalDottedLinePaint = new Paint();
        mHorizontalDottedLinePaint.setStyle(Paint.Style.STROKE);
        mHorizontalDottedLinePaint.setAntiAlias(true);
        mHorizontalDottedLinePath = new Path();
        mDottedLineCenterColor = getResources().getColor(R.color.drive_efficiency_widget_dotted_line_center_color);
        mDottedLineEdgeColor = getResources().getColor(R.color.drive_efficiency_widget_dotted_line_edge_color);

        mGraphPaint = new Paint();
        mGraphPaint.setStyle(Paint.Style.STROKE);
        mGraphPaint.setAntiAlias(true);
        mGraphDrawPath = new Path();
        mGraphMaxColor = getResources().getColor(R.color.drive_efficiency_widget_graph_max_color);
        mGraphMinColor = getResources().getColor(R.color.drive_efficiency_widget_graph_min_color);
        mGraphClip = new Path();

        mKnobFillPaint = new Paint();
        mKnobFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mKnobFillPaint.setColor(Color.WHITE);
        mKnobFillPaint.setAntiAlias(true);

        innerRingPaint = new Paint();
        innerRingPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBecomeVisible(boolean visible) {
        // With visible set, only a redraw is posted through a CONNECTED state; otherwise the
        // service is bound with BIND_AUTO_CREATE and the widget registers for client state
        // changes.
        if (visible) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
        } else {
            Intent service = new Intent(getContext(), EfficiencyWidgetService.class);
            App app = App.getInstance();
            if (app != null) {
                app.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
            }

            Application app2 = Application.getInstance();
            if (app2 != null && app2.getMibDataClient() != null) {
                app2.getMibDataClient().addClientStateListener(this);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // In preview mode nothing is unbound or released here.
        if (!isPreviewMode()) {
            if (mServiceBinder != null) {
                mServiceBinder.removeListener(this);
            }

            App app = App.getInstance();
            if (app != null) {
                app.unbindService(mConnection);
            }

            Application app2 = Application.getInstance();
            if (app2 != null && app2.getMibDataClient() != null) {
                app2.getMibDataClient().releaseClientStateListener(this);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Worked example for a 400×400 view: d = 400, p = 12, circleD = 376, radius 188, b = 4,
        // graph stroke 8.
        final float d = Math.min(w, h);
        final int p = (int) Math.ceil(PADDING * d);
        final int circleD = (int) Math.floor(d - 2 * p);
        // max(1, …) keeps the border and graph stroke at least one pixel wide on very small views.
        final float b = Math.max(1, BORDER * d);
        final float pathWidth = Math.max(1, GRAPH_PATH_STROKE * d);


        mCenterX = Math.round(w / 2F);
        mCenterY = Math.round(h / 2F);
        mRadius = circleD / 2F;
        mRingPaint.setStrokeWidth(b);
        innerGaugeRadius = mRadius * INNER_GAUGE_SIZE;
        // The gradient runs horizontally from x = 0 to the inner circle's right edge, fading from
        // translucent white to transparent.
        innerRingPaint.setShader(new LinearGradient(0, 0,
                mCenterX + innerGaugeRadius,
                0, Color.parseColor("#19ffffff"), Color.TRANSPARENT,
        Shader.TileMode.CLAMP));
        // With cy = 200 and p = 12 the text baseline lands at 288.
        mValuePositionY = mCenterY + mCenterY / 2F - p;

        final float textSize = VALUE_TEXT_HEIGHT * d;
        mValueTextPaint.setTextSize(textSize);
        mUnitsTextPaint.setTextSize(textSize);

        // For cy = 200, graphTop = 40, so mGraphHeight = 160: a sample of 1 maps to y = 40 and 0
        // to the center line.
        final float graphTop = mCenterY - GRAPH_CONSTANT * mCenterY;

        mGraphHeight = mCenterY - graphTop;
        float lineY = (graphTop + mCenterY) / 2F;
        // Half-width of the circle at the dotted line's height: lineY = 120 gives 370 − 200 = 170,
        // so after the padding the line runs from x = 42 to 358.
        float lineXoffset = (float) getXOnRightSemicircle(mCenterX, mCenterY, mRadius, lineY) - mCenterX;
        mHorizontalDottedLinePath.reset();
        mHorizontalDottedLinePath.moveTo(mCenterX - lineXoffset + p, lineY);
        mHorizontalDottedLinePath.lineTo(mCenterX + lineXoffset - p, lineY);

        mHorizontalDottedLinePaint.setStrokeWidth(b);
        // Dash and gap are both one border width long.
        mHorizontalDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{b, b}, 0));
        mHorizontalDottedLinePaint.setShader(new RadialGradient(mCenterX, lineY, lineXoffset,
                mDottedLineCenterColor, mDottedLineEdgeColor, Shader.TileMode.CLAMP));


        mGraphBottom = mCenterY;
        // With d = 400 the graph box runs from x = 12 to 388, a width of 376.
        mGraphRight = d - p;
        mGraphWidth = mGraphRight - p;

        mGraphPaint.setStrokeWidth(pathWidth);
        mGraphPaint.setShader(new LinearGradient(0, graphTop, 0, mGraphBottom,
                mGraphMaxColor, mGraphMinColor, Shader.TileMode.CLAMP));

        mGraphClip.reset();
        // The clip circle is inset by the border so the graph line stays inside the ring.
        mGraphClip.addCircle(mCenterX, mCenterY, mRadius - b, Path.Direction.CW);

        // d = 400 gives a knob radius of 10 px.
        mKnobRadius = (float) Math.floor(d * KNOB / 2);
        mKnobFillPaint.setStrokeWidth(b);

        mWidgetError.setupError(new Rect(0, 0, w, h), null);

        // Preview mode lays out a fixed curve and the value 24 instead of live data, with the knob
        // at 24% of the graph height.
        if (isPreviewMode()) {
            mGraphDrawPath.reset();
            float x, y;
            mValue = String.valueOf(24);
            mKnobY = mGraphBottom - mGraphHeight * .24F;
            mKnobX = (float) getXOnRightSemicircle(mCenterX, mCenterY, mRadius, mKnobY);
            mGraphDrawPath.moveTo(mKnobX, mKnobY);
            x = mGraphRight - mGraphWidth * .3F;
            y = mGraphBottom - mGraphHeight * .8F;
            mGraphDrawPath.quadTo(x, y, mGraphRight - mGraphWidth * .5F, mGraphBottom - mGraphHeight * .5F);
            x = mGraphRight - mGraphWidth * .6F;
            y = mGraphBottom - mGraphHeight * .3F;
            mGraphDrawPath.quadTo(x, y, mGraphRight - mGraphWidth * 1F, mGraphBottom - mGraphHeight * .9F);
        }

        // Cached positions belong to the old geometry, so they are recomputed from the next sample
        // list.
        mCache.clear();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // When mError is set, only the error view is drawn.
        if (mError) {
            mWidgetError.draw(canvas);
            return;
        }

        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mRingPaint);
        canvas.drawCircle(mCenterX, mCenterY, innerGaugeRadius, innerRingPaint);

        float unitWidth = mUnitsTextPaint.measureText(" %");
        float valueWidth = mValueTextPaint.measureText(mValue);
        // Value and unit are centered as one string: the start is cx minus half their combined
        // width, and the unit follows right after the value.
        float startText = mCenterX - (unitWidth + valueWidth) / 2F;
        canvas.drawText(mValue, startText, mValuePositionY, mValueTextPaint);

        canvas.drawText(" %", startText + valueWidth, mValuePositionY, mUnitsTextPaint);

        // save/restore limits the clip to the graph, so the knob drawn afterwards is not cut at
        // the circle's edge.
        canvas.save();
        canvas.clipPath(mGraphClip);
        canvas.drawPath(mGraphDrawPath, mGraphPaint);
        canvas.restore();

        canvas.drawCircle(mKnobX, mKnobY, mKnobRadius, mKnobFillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are compared, not raw specs; an unspecified side has no limit.
        int minD = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        // Passing the same spec for both sides makes the view square at the smaller allowed size;
        // width EXACTLY 500 with height AT_MOST 300 picks the height spec.
        super.onMeasure(minD, minD);
    }

    @Override
    public void onEfficiencyChange(List<Pair<Long, Float>> data) {
        // One timestamp is used for every point, so all ages in a call are measured against the
        // same clock.
        final long now = System.currentTimeMillis();
        // The path is rebuilt on each call; an empty list leaves it empty while the knob and value
        // keep their last state.
        mGraphDrawPath.reset();
        if (!data.isEmpty()) {
            Pair<Long, Float> point;
            float x, y;
            // The last entry is taken as the newest: its fraction becomes the value text (0.24
            // gives "24") and the knob position.
            point = data.get(data.size() - 1);
            mValue = String.valueOf(Math.round(point.second * 100));
            // With bottom 200 and height 160, 0.24 gives y = 161.6; the knob x is where that
            // height meets the right side of the circle, about 384 for r = 188.
            mKnobY = mGraphBottom - mGraphHeight * point.second;
            mKnobX = (float) getXOnRightSemicircle(mCenterX, mCenterY, mRadius, mKnobY);
            mGraphDrawPath.moveTo(mKnobX, mKnobY);
            // The newest position is appended so later calls find it at the matching offset from
            // the end.
            mCache.add(new float[]{mKnobX, mKnobY});

            // cacheIndex walks the cache backwards in step with the data, starting just before the
            // entry added above.
            int cacheIndex = mCache.size() - 2;
            for (int i = data.size() - 2; i >= 0; i--) {
                point = data.get(i);
                // A cached entry means the sample was seen before; reusing its stored x and y
                // keeps its height fixed as it moves left.
                if (cacheIndex >= 0) {
                    x = mCache.get(cacheIndex)[X];
                    y = mCache.get(cacheIndex)[Y];
                } else {
                    // Samples without a cache entry, such as after a clear, get their position now
                    // and are prepended so the cache stays in data order.
                    y = mGraphBottom - mGraphHeight * point.second;
                    x = (float) getXOnRightSemicircle(mCenterX, mCenterY, mRadius, y);
                    mCache.add(0, new float[]{x, y});
                }
                // older points shift left by their age (10 s spans the whole graph width)
                final float px = mGraphRight - (now - point.first) / 10000F * mGraphWidth
                        - (mGraphRight - x);
                // px reduces to x − age/10000 · mGraphWidth: a sample 5000 ms old with width 376
                // is drawn 188 px left of its semicircle x.
                mGraphDrawPath.lineTo(px, y);
                cacheIndex--;
            }

            // drop cached points that no longer have a matching data entry
            for (int i = 0; i <= cacheIndex; i++) {
                // cacheIndex + 1 counts cache entries older than the oldest data entry; removing
                // them from the front keeps both lists the same length. If the cache was shorter,
                // cacheIndex ended negative and nothing is removed.
                mCache.remove(0);
            }
        }
        invalidate();
    }

    @Override
    public void onStateChanged(ClientState state) {
        if (state != null) {
            // Every state falls to the default branch, so no field changes here.
            switch (state.state) {
                default:
                    break;
            }
        }
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }
}
