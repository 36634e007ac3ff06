/*
 * Stand-in for com.google.android.apps.auto.sdk.ui.PagedScrollBarView of the Android Auto SDK,
 * which no registry serves. Only what this project calls: a vertical bar with a page-up button, a
 * thumb showing the visible part of the content and a page-down button. A button click is told to
 * the PaginationListener (0 up, 1 down). The views are made in code, so no SDK resource is needed;
 * light mode draws light controls, for the dark car screen, dark mode dark ones.
 */
package com.google.android.apps.auto.sdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Builds a vertical strip in code: an up button, a thumb track that takes the free height, and a
 * down button. A click reaches the one PaginationListener only when one is set. The enable setters
 * also dim a disabled button to 30% alpha. The thumb is a bar at most 8 dp wide. It runs from
 * offset/range to (offset+extent)/range of the track height, is cut at the bottom, and is skipped
 * when range or height is 0 or less. For example, range 1000, offset 250, extent 500 and a 400 px
 * track give a bar from 100 to 300.
 */
public class PagedScrollBarView extends LinearLayout {

    private static final int LIGHT_MODE_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int DARK_MODE_COLOR = Color.rgb(0x30, 0x30, 0x30);

    private Button mUpButton;
    private Button mDownButton;
    private ThumbView mThumb;
    private PaginationListener mPaginationListener;

    public PagedScrollBarView(Context context) {
        super(context);
        init(context);
    }

    public PagedScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagedScrollBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PagedScrollBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mUpButton = new Button(context);
        mUpButton.setText("\u25B2");
        mUpButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaginationListener != null) {
                    mPaginationListener.onPaginate(PaginationListener.PAGE_UP);
                }
            }
        });
        addView(mUpButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mThumb = new ThumbView(context);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mDownButton = new Button(context);
        mDownButton.setText("\u25BC");
        mDownButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaginationListener != null) {
                    mPaginationListener.onPaginate(PaginationListener.PAGE_DOWN);
                }
            }
        });
        addView(mDownButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setLightMode();
    }

    public void setPaginationListener(PaginationListener listener) {
        mPaginationListener = listener;
    }

    public boolean isUpPressed() {
        return mUpButton.isPressed();
    }

    public boolean isDownPressed() {
        return mDownButton.isPressed();
    }

    /**
     * Places the thumb: it covers extent of range, starting at offset (all in the content's own
     * units, e.g. those of View.computeVerticalScrollRange/Offset/Extent).
     */
    public void setParameters(int range, int offset, int extent, boolean animate) {
        mThumb.setParameters(range, offset, extent);
    }

    public void setAutoDayNightMode() {
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            setLightMode();
        } else {
            setDarkMode();
        }
    }

    public void setLightMode() {
        setColor(LIGHT_MODE_COLOR);
    }

    public void setDarkMode() {
        setColor(DARK_MODE_COLOR);
    }

    public void setUpEnabled(boolean enabled) {
        mUpButton.setEnabled(enabled);
        mUpButton.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setDownEnabled(boolean enabled) {
        mDownButton.setEnabled(enabled);
        mDownButton.setAlpha(enabled ? 1f : 0.3f);
    }

    public boolean isDownEnabled() {
        return mDownButton.isEnabled();
    }

    private void setColor(int color) {
        mUpButton.setTextColor(color);
        mDownButton.setTextColor(color);
        mThumb.setColor(color);
    }

    /** Listener of the page buttons. */
    public interface PaginationListener {
        int PAGE_UP = 0;
        int PAGE_DOWN = 1;

        void onPaginate(int direction);
    }

    /** The track with the thumb. */
    private static class ThumbView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mRange;
        private int mOffset;
        private int mExtent;

        ThumbView(Context context) {
            super(context);
        }

        void setParameters(int range, int offset, int extent) {
            mRange = range;
            mOffset = offset;
            mExtent = extent;
            invalidate();
        }

        void setColor(int color) {
            mPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            if (mRange <= 0 || height <= 0) {
                return;
            }
            float top = height * Math.max(0, mOffset) / (float) mRange;
            float bottom = Math.min(height, top + height * Math.max(0, mExtent) / (float) mRange);
            float width = getWidth();
            float thumbWidth = Math.min(width, 8 * getResources().getDisplayMetrics().density);
            float left = (width - thumbWidth) / 2;
            canvas.drawRect(left, top, left + thumbWidth, bottom, mPaint);
        }
    }
}
