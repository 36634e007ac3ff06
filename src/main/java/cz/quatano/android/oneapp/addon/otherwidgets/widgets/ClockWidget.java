/*
 * Draws an analog clock dial on a square widget. In place of that dial it can show a stopwatch
 * with start, pause/resume and stop buttons. createView builds the paints, the tick animator and
 * the button layout; onSizeChanged then places the 60 dial dots, the hands and a circular clip
 * from the current size. A repeating 500 ms animator recomputes the hands from the wall clock and
 * calls reDraw, which sets button and text visibility, formats the stopwatch time and invalidates.
 * The stopwatch lives in three fields that are saved through ClockDbHelper when the widget becomes
 * invisible and read back when it becomes visible.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.otherwidgets.db.ClockCache;
import cz.quatano.android.oneapp.addon.otherwidgets.db.ClockDbHelper;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Listens to its own animator, but only repeat events do any work; the other three callbacks are
 * empty.
 */
public class ClockWidget extends BigWidget implements ValueAnimator.AnimatorListener{

    /**
     * Indices into needles; each slot holds the end points that countTime computes for one drawn
     * element of the dial.
     */
    private static final int NEEDLE_MINUTES = 0;
    private static final int NEEDLE_HOURS = 1;
    private static final int NEEDLE_MINUTES_CORNER = 2;
    private static final int NEEDLE_MINUTES_CIRCLE = 3;

    private static final float HOURS = 12f;
    public static final double MINUTES_AS_DOUBLE= 60d;
    private static final float MINUTES = (float) MINUTES_AS_DOUBLE;
    private static final float MAX_ANGLE = 360f;
    private static final float INITIAL_ANGLE = -90f;
    /**
     * Angles start at -90 degrees so that, with x = cx - cos(a)·r and y = cy + sin(a)·r, the first
     * position lands at 12 o'clock; DIFF_ANGLE_RAD is one minute step of 6 degrees.
     */
    private static final double INITIAL_ANGLE_RAD = Math.toRadians(INITIAL_ANGLE);
    private static final double DIFF_ANGLE_RAD = Math.toRadians(MAX_ANGLE / MINUTES);
    private static final float CENTER_WIDTH = 0.089285f;
    /**
     * Fraction of the shorter side used as the dot ring radius and as the base for hand lengths: a
     * 400 px square gives a ring of 166 px.
     */
    private static final float RADIUS_PADDING = 0.415f;

    private float mWidth;
    private float mHeight;
    private float mMinSide;
    private float mCenterX;
    private float mCenterY;

    /**
     * Scratch angle in radians, overwritten by countDots and countTime; no value is carried
     * between calls.
     */
    private double actualAngle;

    private Calendar calendar;

    private DotPosition[] dots;
    private NeedlesPosition[] needles;

    private Paint mWeakPaint;
    private Paint mStrongPaint;
    private Paint mMinutePaint;
    private Paint mHourPaint;
    private Paint mMinuteCornerPaint;
    private Paint mMinuteFillCirclePaint;
    private Paint mMinuteStrokeCirclePaint;
    private Paint mBackgroundGradient;
    private float mMinuteCircleRadius;

    private Paint mCircleCornerPain;

    private ValueAnimator mAnimator;

    private float mGradientMargin;

    private Path mClipPath;

    Rect bounds;

    private Context oneAppContext;

    /**
     * mTimeElapsed sums finished run segments, while mStopwatchStart is the wall-clock start of
     * the current run, or 0 when not running. These three fields are exactly what gets persisted
     * per widget id.
     */
    private StopwatchState mStopwatchState = StopwatchState.DISABLED;
    private long mStopwatchStart = 0;
    private long mTimeElapsed = 0;

    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private ImageView mStopButton;
    private TextView mTimeText;
    private DateFormat mTimeFormat;
    private Date mTimerDate;

    private ClockDbHelper mHelper;

    /**
     * setWillNotDraw(false) lets onDraw run so the dial is painted.
     */
    public ClockWidget(final Context context, final AddonWidgetHost view, final int widgetID, boolean watchMode) {
        super(context, view, widgetID, watchMode);
        setWillNotDraw(false);
        mHelper = new ClockDbHelper(context);
    }

    /**
     * Loads the saved stopwatch for this widget id; a null result leaves the current fields as
     * they are. A restored RUNNING state keeps its wall-clock start, so time spent invisible is
     * still counted.
     */
    private void initState(){
        mHelper.get(getWidgetId(), result -> {
            if (result != null) {
                mStopwatchState = result.getStopwatchState();
                mStopwatchStart = result.getTimeStart();
                mTimeElapsed = result.getTimeTotal();
                reDraw();
            }
        });
    }

    @Override
    public void createView(final LayoutInflater inflater, final ViewGroup container, boolean watchMode) {
        bounds = new Rect();
        calendar = Calendar.getInstance();
        needles = new NeedlesPosition[4];
        for (int i = 0; i < needles.length; i++) {
            needles[i] = new NeedlesPosition();
        }

        // Walks down wrapped contexts until it reaches an Application or a context that is not a
        // ContextWrapper. Application is itself a ContextWrapper, which is why the second test is
        // what ends the loop.
        oneAppContext = getContext();
        while (oneAppContext instanceof ContextWrapper && !(oneAppContext instanceof Application)) {
            oneAppContext = ((ContextWrapper) oneAppContext).getBaseContext().getApplicationContext();
        }

        mMinuteFillCirclePaint = new Paint();
        mMinuteFillCirclePaint.setAntiAlias(true);
        mMinuteFillCirclePaint.setStyle(Paint.Style.FILL);
        mMinuteFillCirclePaint.setColor(Color.BLACK);

        mMinuteStrokeCirclePaint = new Paint();
        mMinuteStrokeCirclePaint.setAntiAlias(true);
        mMinuteStrokeCirclePaint.setStyle(Paint.Style.STROKE);
        mMinuteStrokeCirclePaint.setColor(Color.WHITE);
        mMinuteStrokeCirclePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_minute_circle_width));

        mMinutePaint = new Paint();
        mMinutePaint.setAntiAlias(true);
        mMinutePaint.setColor(Color.WHITE);
        mMinutePaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_minute_width));
        mMinutePaint.setStrokeCap(Paint.Cap.ROUND);

        mHourPaint = new Paint();
        mHourPaint.setAntiAlias(true);
        mHourPaint.setColor(Color.WHITE);
        mHourPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_hour_width));
        mHourPaint.setStrokeCap(Paint.Cap.ROUND);


        mMinuteCornerPaint = new Paint();
        mMinuteCornerPaint.setAntiAlias(true);
        mMinuteCornerPaint.setColor(ContextCompat.getColor(getContext(), R.color.ee_red));
        mMinuteCornerPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_minute_width));
        mMinuteCornerPaint.setStrokeCap(Paint.Cap.ROUND);

        mMinuteCircleRadius = getResources().getDimension(R.dimen.other_clock_widget_minute_circle_radius);

        mCircleCornerPain = new Paint();
        mCircleCornerPain.setStyle(Paint.Style.STROKE);
        mCircleCornerPain.setColor(ContextCompat.getColor(getContext(), R.color.other_clock_widget_cirlce_corner_bg));
        mCircleCornerPain.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_circle_corner_width));
        mCircleCornerPain.setAntiAlias(true);

        mBackgroundGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundGradient.setStyle(Paint.Style.FILL);

        mGradientMargin = getResources().getDimension(R.dimen.other_clock_widget_gradient_margin);

        mWeakPaint = new Paint();
        mWeakPaint.setAntiAlias(true);
        mWeakPaint.setStyle(Paint.Style.FILL);
        mWeakPaint.setColor(ContextCompat.getColor(getContext(), R.color.other_gray));

        mStrongPaint = new Paint();
        mStrongPaint.setAntiAlias(true);
        mStrongPaint.setStyle(Paint.Style.FILL);
        mStrongPaint.setColor(Color.WHITE);

        // A 0→1 linear animator repeating forever serves only as a tick. Each 500 ms repeat
        // refreshes the hands and the stopwatch text, so a new second shows within half a second.
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.addListener(this);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(500);

        mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Elapsed milliseconds are formatted as a time of day; UTC keeps a zone offset from being
        // added, so 3,725,000 ms shows 01:02:05.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTimerDate = new Date();

        inflate(getContext(), R.layout.other_widget_clock, this);

        mPlayButton = (ImageView) findViewById(R.id.img_start);
        mPauseButton = (ImageView) findViewById(R.id.img_pause);
        mStopButton = (ImageView) findViewById(R.id.img_stop);
        mTimeText = (TextView) findViewById(R.id.txt_time);

        // In watch mode no click listeners are set, so the buttons do nothing.
        if(!watchMode) {
            mPlayButton.setOnClickListener(v -> startStopwatch());
            // One button serves both pause and resume; reDraw swaps its icon to play while paused.
            mPauseButton.setOnClickListener(v -> {
                if(mStopwatchState == StopwatchState.RUNNING){
                    pauseStopwatch();
                } else {
                    resumeStopwatch();
                }
            });
            mStopButton.setOnClickListener(v -> stopStopwatch());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHelper.onDestroy();
    }

    @Override
    protected void onBecomeVisible(boolean firstTime) {
        mAnimator.start();
        initState();
    }

    @Override
    protected void onBecomeInvisible() {
        mAnimator.end();
        mHelper.insertOrUpdate(new ClockCache(getWidgetId(), mTimeElapsed, mStopwatchStart, mStopwatchState).toContentValues(), getWidgetId());
    }

    @Override
    public void onWidgetDeleted() {
        mHelper.delete(getWidgetId());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        mMinSide = Math.min(w, h);
        mCenterX = Math.round(mWidth / 2f);
        mCenterY = Math.round(mHeight / 2f);

        // countTime reads calendar together with the centre and side set above, so those must come
        // first.
        calendar.setTimeInMillis(System.currentTimeMillis());
        countTime();
        countDots();

        final float width = mWidth;

        mClipPath = new Path();
        // The clip circle is inset by half the corner stroke width; the red minute segment is
        // drawn only inside it.
        mClipPath.addCircle(mCenterX, mCenterY, (mMinSide - mCircleCornerPain.getStrokeWidth()) / 2f, Path.Direction.CW);
        mBackgroundGradient.setShader(new LinearGradient(0, 0, width, 0, Color.parseColor("#19ffffff"), 0x00000000, Shader.TileMode.CLAMP));
        reDraw();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The dial is painted only while the stopwatch is DISABLED; in other states the layout's
        // time text and buttons take its place.
        if(mStopwatchState == StopwatchState.DISABLED) {
            for (DotPosition dot : dots) {
                canvas.drawCircle(dot.actualX, dot.actualY, dot.radius, dot.paint);
            }

            canvas.drawLine(needles[NEEDLE_HOURS].actualX, needles[NEEDLE_HOURS].actualY, needles[NEEDLE_HOURS].startX, needles[NEEDLE_HOURS].startY, mHourPaint);
            // The minute hand is drawn after the hour hand so it lies on top.
            canvas.drawLine(needles[NEEDLE_MINUTES].actualX, needles[NEEDLE_MINUTES].actualY, needles[NEEDLE_MINUTES].startX, needles[NEEDLE_MINUTES].startY, mMinutePaint);
            canvas.drawCircle(needles[NEEDLE_MINUTES_CIRCLE].actualX, needles[NEEDLE_MINUTES_CIRCLE].actualY, mMinuteCircleRadius, mMinuteFillCirclePaint);
            // The ring radius adds half the stroke width so the stroke's inner edge meets the
            // filled disc.
            canvas.drawCircle(needles[NEEDLE_MINUTES_CIRCLE].actualX, needles[NEEDLE_MINUTES_CIRCLE].actualY, mMinuteCircleRadius + mMinuteStrokeCirclePaint.getStrokeWidth() / 2f, mMinuteStrokeCirclePaint);

            // save/restore keeps the clip from affecting anything drawn later.
            canvas.save();
            canvas.clipPath(mClipPath);
            canvas.drawLine(needles[NEEDLE_MINUTES_CORNER].actualX, needles[NEEDLE_MINUTES_CORNER].actualY, needles[NEEDLE_MINUTES_CORNER].startX, needles[NEEDLE_MINUTES_CORNER].startY, mMinuteCornerPaint);

            canvas.restore();
        }
    }

    private void startStopwatch(){
        // Starts a fresh run: the stored total is cleared and the run is measured from now.
        mStopwatchState = StopwatchState.RUNNING;
        mStopwatchStart = System.currentTimeMillis();
        mTimeElapsed = 0;
        reDraw();
    }

    private void pauseStopwatch(){
        mStopwatchState = StopwatchState.PAUSED;
        // Closes the current segment into mTimeElapsed: a run started at 1000 and paused at 4000
        // adds 3000 ms.
        mTimeElapsed += System.currentTimeMillis() - mStopwatchStart;
        mStopwatchStart = 0;
        reDraw();
    }

    private void resumeStopwatch(){
        // Keeps mTimeElapsed and opens a new segment, so the display shows the prior total plus
        // the time since resuming.
        mStopwatchState = StopwatchState.RUNNING;
        mStopwatchStart = System.currentTimeMillis();
        reDraw();
    }

    private void stopStopwatch(){
        // Returns to the dial and clears both counters.
        mStopwatchState = StopwatchState.DISABLED;
        mTimeElapsed = 0;
        mStopwatchStart = 0;
        reDraw();
    }

    /**
     * Make this widget always as square
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are compared, not raw specs; an unspecified side has no limit.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)
                ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(side, side);
    }

    /**
     * Rebuilds 60 dots, 6 degrees apart, going clockwise from 12 o'clock. For i = 15 the angle is
     * -180 degrees, giving x = cx + r and y = cy, the 3 o'clock point.
     */
    private void countDots() {
        dots = new DotPosition[(int) MINUTES];
        final float radius = mMinSide * RADIUS_PADDING;
        for (int i = 0; i < MINUTES; i++) {
            actualAngle = INITIAL_ANGLE_RAD - i * DIFF_ANGLE_RAD;
            dots[i] = new DotPosition();

            dots[i].actualX = mCenterX + (float) -Math.cos(actualAngle) * radius;
            dots[i].actualY = mCenterY + (float) Math.sin(actualAngle) * radius;

            // MINUTES / HOURS is 5, so indices 0, 5, …, 55 (12 dots) get the strong paint and
            // size; the other 48 are weak.
            if (i % (MINUTES / HOURS) == 0) {
                dots[i].radius = getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_radius_strong);
                dots[i].paint = mStrongPaint;
            } else {
                dots[i].radius = getResources().getDimensionPixelOffset(R.dimen.other_clock_widget_radius_weak);
                dots[i].paint = mWeakPaint;
            }
        }
    }

    /**
     * Shared refresh for clicks, ticks, size changes and restored state. View changes go through
     * ThreadUtils.runOnMainThread, and invalidate at the end repaints the dial.
     */
    private void reDraw(){
        ThreadUtils.runOnMainThread( () -> {
            if (mStopwatchState == StopwatchState.DISABLED) {
                mTimeText.setVisibility(View.GONE);
                mStopButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mTimeText.setVisibility(View.VISIBLE);
                mStopButton.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.VISIBLE);
                mPlayButton.setVisibility(View.GONE);

                long timePassed = 0;
                // Paused shows the stored total, while running adds the live segment: started 2000
                // ms ago with 3000 ms stored, the text shows 00:00:05.
                if(mStopwatchState == StopwatchState.PAUSED) {
                    timePassed = mTimeElapsed;
                } else if (mStopwatchState == StopwatchState.RUNNING){
                    timePassed = (System.currentTimeMillis() - mStopwatchStart) + mTimeElapsed;
                }
                mTimerDate.setTime(timePassed);
                String timeElapsedText = mTimeFormat.format(mTimerDate);
                mTimeText.setText(timeElapsedText);

                if(mStopwatchState == StopwatchState.PAUSED) {
                    mPauseButton.setImageResource(R.drawable.button_play_timer);
                } else {
                    mPauseButton.setImageResource(R.drawable.button_pause_timer);
                }
            }

            invalidate();
        }, null);
    }

    /**
     * DISABLED shows the clock dial and the play button; PAUSED and RUNNING show the time text
     * with the pause and stop buttons.
     */
    public enum StopwatchState {
        RUNNING,
        PAUSED,
        DISABLED
    }

    private void countTime() {
        // The hour angle is (HOUR + MINUTE/60)·30 degrees, so 3:30 gives 105 degrees. The minute
        // angle is 6 degrees per whole minute, so the minute hand moves in steps and seconds are
        // ignored.
        actualAngle = INITIAL_ANGLE_RAD - Math.toRadians((calendar.get(Calendar.HOUR) + (double) calendar.get(Calendar.MINUTE) / 60) * 30);
        // The hour hand is shorter than the dot ring by twice the hour padding.
        float radius = mMinSide * RADIUS_PADDING - getResources().getDimensionPixelSize(R.dimen.other_clock_widget_needle_padding_hour) * 2;
        needles[NEEDLE_HOURS].actualX = mCenterX + (float) -Math.cos(actualAngle) * radius;
        needles[NEEDLE_HOURS].actualY = mCenterY + (float) Math.sin(actualAngle) * radius;
        needles[NEEDLE_HOURS].startX = mCenterX;
        needles[NEEDLE_HOURS].startY = mCenterY;

        actualAngle = INITIAL_ANGLE_RAD - Math.toRadians(MAX_ANGLE / MINUTES * calendar.get(Calendar.MINUTE));
        radius = mMinSide * RADIUS_PADDING - mMinutePaint.getStrokeWidth();
        needles[NEEDLE_MINUTES].actualX = mCenterX + (float) -Math.cos(actualAngle) * radius;
        needles[NEEDLE_MINUTES].actualY = mCenterY + (float) Math.sin(actualAngle) * radius;
        needles[NEEDLE_MINUTES].startX = mCenterX;
        needles[NEEDLE_MINUTES].startY = mCenterY;

        // The red corner segment reuses the minute angle. It runs between radius half the side and
        // half the side minus the gradient margin plus the stroke width, and the clip path in
        // onDraw trims it.
        radius = mMinSide / 2 - mGradientMargin + mMinuteCornerPaint.getStrokeWidth();
        needles[NEEDLE_MINUTES_CORNER].actualX = mCenterX + (float) -Math.cos(actualAngle) * radius;
        needles[NEEDLE_MINUTES_CORNER].actualY = mCenterY + (float) Math.sin(actualAngle) * radius;
        needles[NEEDLE_MINUTES_CORNER].startX = mCenterX + mMinSide / 2 * (float) -Math.cos(actualAngle);
        needles[NEEDLE_MINUTES_CORNER].startY = mCenterY + mMinSide / 2 * (float) Math.sin(actualAngle);

        // The marker circle sits on the minute hand, pulled in from its tip by the needle padding;
        // only its centre point is set.
        radius = mMinSide * RADIUS_PADDING - mMinutePaint.getStrokeWidth() - getResources().getDimensionPixelSize(R.dimen.other_clock_widget_needle_padding);
        needles[NEEDLE_MINUTES_CIRCLE].actualX = mCenterX + (float) -Math.cos(actualAngle) * radius;
        needles[NEEDLE_MINUTES_CIRCLE].actualY = mCenterY + (float) Math.sin(actualAngle) * radius;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Each repeat reloads the wall clock and recomputes the hands before redrawing; the dots
        // never move, so they are not rebuilt.
        calendar.setTimeInMillis(System.currentTimeMillis());

        countTime();
        reDraw();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * End points of a drawn line; for the minute circle only actualX and actualY are filled in.
     */
    public class NeedlesPosition {
        public float startX;
        public float startY;
        public float actualX;
        public float actualY;
    }

    /**
     * One dial dot with the position, size and paint chosen in countDots.
     */
    public class DotPosition {
        public float actualX;
        public float actualY;
        public float radius;
        public Paint paint;
    }
}
