/*
 * Draws one vertical bar that grows up from the bottom edge, with a thin cap strip on top. set()
 * stores a clamped fill fraction, the bar color and an active flag, then invalidates; onDraw()
 * then uses the size recorded in onSizeChanged(). The cap is always painted in the bar color, and
 * only the bar body switches to the disabled color when inactive.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;

/**
 * Vertical graph bar.
 *
 */
public class GraphBarView extends View {

    private float mWidth;
    private float mHeight;
    private float mPercents;
    /**
     * Height of the cap strip in pixels. It defaults to the display density, one dp, unless the
     * top_height attribute sets it.
     */
    private float mTopHeight;
    /**
     * Horizontal inset applied on both sides of the bar and the cap.
     */
    private float mBarMargin;

    private Paint mDisabledPaint;
    private Paint mColorPaint;
    private boolean mActive;


    public GraphBarView(Context context) {
        super(context);
        init(null);
    }

    public GraphBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GraphBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GraphBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        mTopHeight = getResources().getDisplayMetrics().density;
        mBarMargin = 0;
        int disabledColor = Color.GRAY;

        if (attrs != null) {
            TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.GraphBarView);
            if (values != null) {
                mTopHeight = values.getDimension(R.styleable.GraphBarView_top_height, mTopHeight);
                mBarMargin = values.getDimension(R.styleable.GraphBarView_bar_margin, 0);
                disabledColor = values.getColor(R.styleable.GraphBarView_disabled_color, Color.GRAY);
                values.recycle();
            }
        }

        mDisabledPaint = new Paint();
        mDisabledPaint.setColor(disabledColor);
        mColorPaint = new Paint();
        mColorPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    public void set(float percents, @ColorInt int color, boolean enabled) {
        // Values outside 0..1 are clamped, so 1.4 fills the bar fully and -0.2 leaves only the cap
        // at the bottom.
        mPercents = Math.min(1, Math.max(0, percents));
        mColorPaint.setColor(color);
        mActive = enabled;
        invalidate();
    }

    /**
     * The cap height is taken out of the total so that a full bar still fits its cap. Example:
     * height 100, cap 2 and fill 0.5 give a bar from y 51 to 100 and a cap from 49 to 51. At fill
     * 0 the bar is empty and the cap sits at 98 to 100.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Bar
        canvas.drawRect(mBarMargin, mHeight - (mHeight - mTopHeight) * mPercents, mWidth - mBarMargin, mHeight,
                mActive ? mColorPaint : mDisabledPaint);

        // Top
        canvas.drawRect(mBarMargin, mHeight - mTopHeight - (mHeight - mTopHeight) * mPercents, mWidth - mBarMargin,
                mHeight - (mHeight - mTopHeight) * mPercents, mColorPaint);
    }
}
