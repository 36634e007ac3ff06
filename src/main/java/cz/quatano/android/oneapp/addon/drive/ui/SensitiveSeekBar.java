/*
 * Horizontal slider holding a progress value from 0 to 1, drawn as a rounded track, a filled part
 * up to the knob and a round knob. A drag starts only when the finger goes down within the touch
 * radius of the knob center. The progress then moves by the finger's horizontal travel, so the
 * knob keeps its offset from the finger instead of jumping. Each setProgress() call, from a drag
 * or from outside, clamps the value, redraws and reports to the listener; the start and end of a
 * touch are reported separately.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;

public class SensitiveSeekBar extends View {

    private Paint mBasePaint;
    private Paint mKnobPaint;
    private Paint mTopPaint;
    private float mTrackHeightHalf;

    private RectF mBaseTrackRect;
    private RectF mTrackRect;
    private float mTrackBaseLine;
    /**
     * The track spans the width minus one knob diameter and starts one knob radius in, so the knob
     * circle stays inside the view at both ends.
     */
    private float mTrackWidth;

    private float mKnobRadius;
    private float mKnobTouchRadius;

    private double mProgress;

    @Nullable
    private OnSensitiveSeekBarChangeListener mListener;

    public SensitiveSeekBar(Context context) {
        super(context);

        init(null);
    }

    public SensitiveSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public SensitiveSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SensitiveSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(attrs);
    }

    /**
     * Non-null only while a drag is in progress. It holds the knob center minus the touch x minus
     * the knob radius, taken at ACTION_DOWN.
     */
    private Float mDownDiff = null;

    private void init(@Nullable AttributeSet attrs) {
        mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBasePaint.setColor(ContextCompat.getColor(getContext(), R.color.dividers));

        mTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTopPaint.setColor(ContextCompat.getColor(getContext(), R.color.skoda_green));

        mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mKnobPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        mTrackHeightHalf = getContext().getResources().getDimension(R.dimen.track_height) / 2f;

        mKnobRadius = getContext().getResources().getDimension(R.dimen.knob_size) / 2f;
        mKnobTouchRadius = getContext().getResources().getDimension(R.dimen.knob_touch_area) / 2f;

        mProgress = 0;

        mBaseTrackRect = new RectF(0, 0, 0, 0);
        mTrackRect = new RectF(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mTrackWidth = w - mKnobRadius * 2;
        mTrackBaseLine = h / 2f;

        mBaseTrackRect.left = mKnobRadius;
        mBaseTrackRect.top = mTrackBaseLine - mTrackHeightHalf;
        mBaseTrackRect.right = mKnobRadius + mTrackWidth;
        mBaseTrackRect.bottom = mTrackBaseLine + mTrackHeightHalf;

        mTrackRect.left = mKnobRadius;
        mTrackRect.top = mTrackBaseLine - mTrackHeightHalf;
        mTrackRect.bottom = mTrackBaseLine + mTrackHeightHalf;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isKnobTouch(event.getX(), event.getY())) {
                    // Example: track width 200, knob radius 10 and progress 0.5 put the knob at x
                    // 110. A touch at 115 gives -15, and moving to 155 yields (155 - 15) / 200 =
                    // 0.7, which is the old 0.5 plus 40 / 200.
                    mDownDiff = getKnobPosition().x - event.getX() - mKnobRadius;
                    if (mListener != null) {
                        mListener.onKnobTouchChange(true);
                    }
                    return true;
                }

                // Touches away from the knob are not consumed, so they reach other handlers.
                return false;
            case MotionEvent.ACTION_UP:
            // A cancel also commits the progress at the event's x before ending the drag.
            case MotionEvent.ACTION_CANCEL:
                if (mDownDiff != null) {
                    setProgress((event.getX() + mDownDiff) / mTrackWidth);
                    mDownDiff = null;

                    if (mListener != null) {
                        mListener.onKnobTouchChange(false);
                    }
                    return true;
                }

                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownDiff != null) {
                    setProgress((event.getX() + mDownDiff) / mTrackWidth);

                    return true;
                }

                return false;
            default:
                return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling mid-drag ends the drag and reports the touch end, because the touch handler
        // rejects later events while disabled and would never clear it.
        if (!enabled && mDownDiff != null) {
            mDownDiff = null;
            if (mListener != null) {
                mListener.onKnobTouchChange(false);
            }
        }

        super.setEnabled(enabled);

        invalidate();
    }

    private boolean isKnobTouch(float x, float y) {
        PointF point = getKnobPosition();

        // Circular hit test against mKnobTouchRadius, which is a separate dimension from the drawn
        // knob radius.
        return Math.sqrt(Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2)) <= mKnobTouchRadius;
    }

    private PointF getKnobPosition() {
        return new PointF((float) (mTrackWidth * mProgress) + mKnobRadius, mTrackBaseLine);
    }

    public void setProgress(double progress) {
        // Clamped, so dragging past either end pins the knob there. The listener gets the clamped
        // value on every call, even when it has not changed.
        mProgress = Math.max(0, Math.min(1, progress));

        invalidate();

        if (mListener != null) {
            mListener.onProgressChanged(mProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(mBaseTrackRect, mTrackHeightHalf, mTrackHeightHalf, mBasePaint);

        // The filled part ends at the knob center. When disabled, both the filled part and the
        // knob use the base track paint.
        mTrackRect.right = (float) (mTrackWidth * mProgress) + mKnobRadius;
        canvas.drawRoundRect(mTrackRect, mTrackHeightHalf, mTrackHeightHalf, isEnabled() ? mTopPaint : mBasePaint);

        canvas.drawCircle(mTrackRect.right, mTrackBaseLine, mKnobRadius, isEnabled() ? mKnobPaint: mBasePaint);
    }


    public void setListener(@Nullable OnSensitiveSeekBarChangeListener listener) {
        mListener = listener;
    }

    public double getProgress() {
        return mProgress;
    }

    public interface OnSensitiveSeekBarChangeListener {
        void onProgressChanged(double progress);
        void onKnobTouchChange(boolean touch);
    }
}
