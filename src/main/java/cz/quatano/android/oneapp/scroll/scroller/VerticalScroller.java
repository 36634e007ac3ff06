/*
 * Draws a vertical track with a thumb one page tall, used to show and pick a page among
 * mNumberPages. Outside a drag, the host feeds pager positions through onPageScrolled and
 * onPageSelected, and the thumb sits at the page plus its fractional offset. A press on the thumb
 * sets mIgnoreDirectCallbacks. While it is set, the thumb follows the finger through mOffsetY, the
 * touched page goes into mPageTmp, and pager callbacks only update mPageTmp. On release a short
 * animation slides the thumb onto mPageTmp, commits it to mPage, clears the flag and reports the
 * page to the listener; the thumb rectangle built in onDraw doubles as the touch hit area.
 */
package cz.quatano.android.oneapp.scroll.scroller;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cz.quatano.android.oneapp.addonlib.R;

public class VerticalScroller extends View
{
    public interface PageScrollerListener
    {
        void onPageScrolled(int page);
    }

    /**
     * Length in milliseconds of the release slide onto the chosen page.
     */
    private static final int FAKE_SLIDE_DURATION = 250;

    private RectF mSliderSkeleton;
    private RectF mSliderFull;
    private Paint mBaseColor;
    private Paint mTopColor;

    /**
     * The page the thumb is drawn from; mPageTmp holds the page picked during a drag or release
     * animation and is copied here when that animation ends.
     */
    private int mPage;
    private int mPageTmp;

    /**
     * Must stay at least 1, because the draw and touch code divides the view height by it.
     */
    private int mNumberPages = 1;
    private int mScrollBarWidth;

    /**
     * Pixel displacement of the thumb from mPage's slot during a drag and the release animation;
     * reset to 0 when the animation ends.
     */
    private float mOffsetY;
    /**
     * Fraction of a page past mPage reported by the pager, used only outside a drag.
     */
    private float mPositionOffset;

    /**
     * True from a press on the thumb until its release animation ends; it switches onDraw to
     * finger tracking and diverts pager callbacks into mPageTmp.
     */
    private boolean mIgnoreDirectCallbacks;

    private float mStartY;
    /**
     * Distance of the press point below the thumb's centre, subtracted during moves so page
     * detection follows the thumb's centre rather than the finger.
     */
    private float mCenterDiff;

    private PageScrollerListener mPageScrollerListener;

    private ValueAnimator mReleaseAnimator;

    public VerticalScroller(Context context)
    {
        super(context);
        init(null);
    }

    public VerticalScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs)
    {
        int baseColor = ContextCompat.getColor(getContext(), R.color.scroller_base);
        int scrollColor = ContextCompat.getColor(getContext(), R.color.scroller_scroll);
        mScrollBarWidth = getResources().getDimensionPixelSize(R.dimen.scroller_width);

        if (attrs != null)
        {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalScroller);
            if (ta != null)
            {
                baseColor = ta.getColor(R.styleable.VerticalScroller_base_color, baseColor);
                scrollColor = ta.getColor(R.styleable.VerticalScroller_scroll_color, scrollColor);
                mScrollBarWidth = ta.getDimensionPixelSize(R.styleable.VerticalScroller_scroll_bar_width, mScrollBarWidth);

                ta.recycle();
            }
        }

        mBaseColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBaseColor.setColor(baseColor);

        mTopColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTopColor.setColor(scrollColor);

        mSliderFull = new RectF();
        mSliderSkeleton = new RectF();
    }

    public void setNumberPages(int numberPages)
    {
        if (numberPages != mNumberPages)
        {
            mNumberPages = numberPages;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                // Only the vertical extent is tested. mSliderFull is set in onDraw, so before the
                // first draw it is empty and no press is taken.
                if (mSliderFull.top < event.getY() && mSliderFull.bottom > event.getY())
                {
                    // Ending a running release animation fires its end listener, which commits the
                    // previous pick into mPage before the new drag starts.
                    if (mReleaseAnimator != null && mReleaseAnimator.isStarted())
                    {
                        mReleaseAnimator.end();
                    }
                    mIgnoreDirectCallbacks = true;
                    mPageTmp = mPage;
                    mStartY = event.getY();
                    mCenterDiff = mStartY - (mSliderFull.top + (mSliderFull.bottom - mSliderFull.top) / 2);

                    // Returning true claims the gesture, so later move and up events arrive here.
                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both offsets use integer division of the height: with a height of 1000 and 3
                // pages, each step is 333.
                float targetTopOffset = (mPageTmp * (getHeight() / mNumberPages));
                float topOffset = (mPage * (getHeight() / mNumberPages));
                float endOffset = event.getY() - mStartY;

                // The animation starts from the finger's last displacement and ends where the
                // thumb, drawn from mPage, lands on mPageTmp's slot. With 250 px pages, mPage 1,
                // mPageTmp 2 and a 300 px drag (mOffsetY and endOffset both 300), the end value is
                // 300 + 500 − (250 + 300) = 250, so the top becomes 250 + 250 = 500, which is page
                // 2's top.
                ValueAnimator animator = ValueAnimator.ofFloat(endOffset, mOffsetY + targetTopOffset - (topOffset + endOffset));
                animator.setDuration(FAKE_SLIDE_DURATION);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener((v) -> {
                    mOffsetY = (float) v.getAnimatedValue();
                    invalidate();
                });

                animator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        // Commits the pick and clears the flag so onDraw returns to pager-driven
                        // positions, then notifies the listener with the final page.
                        mIgnoreDirectCallbacks = false;
                        mPage = mPageTmp;
                        mOffsetY = 0;
                        if (mPageScrollerListener != null)
                        {
                            mPageScrollerListener.onPageScrolled(mPage);
                        }
                        invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {
                    }
                });

                // Kept so that a new press can end it early.
                mReleaseAnimator = animator;
                animator.start();

                return true;

            case MotionEvent.ACTION_MOVE:

                // Example: with 250 px pages and a thumb centre at 600 px, 350 and 100 stay
                // positive but the third step does not, so two pages are counted and page 2 is
                // picked.
                float y = event.getY();
                // Float division here, unlike the release handling, so the count uses exact page
                // heights.
                float itemHeight = (float) getHeight() / mNumberPages;
                int numberOfItemScrolledDown = 0;
                // count how many whole pages the touch point lies below the first one
                while (y - mCenterDiff - itemHeight > 0)
                {
                    y -= itemHeight;
                    numberOfItemScrolledDown++;
                }

                // Clamped because a centre below the last page's top would otherwise count past
                // the end.
                int page = Math.min(numberOfItemScrolledDown, mNumberPages - 1);
                mOffsetY = event.getY() - mStartY;

                // The listener is called only when the computed page changes, and mPageTmp is
                // updated only when a listener is set.
                if (mPageTmp != page)
                {
                    if (mPageScrollerListener != null)
                    {
                        mPageTmp = page;
                        mPageScrollerListener.onPageScrolled(page);
                    }
                }

                invalidate();

                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float width = getWidth();
        float height = getHeight();

        // mScrollBarWidth / 2 is integer division, so an odd width of 5 gives a bar 4 px wide; the
        // same half width is the corner radius.
        mSliderSkeleton.left = width / 2 - mScrollBarWidth / 2;
        mSliderSkeleton.top = 0;
        mSliderSkeleton.right = width / 2 + mScrollBarWidth / 2;
        mSliderSkeleton.bottom = height;

        canvas.drawRoundRect(mSliderSkeleton, mScrollBarWidth / 2, mScrollBarWidth / 2, mBaseColor);

        float itemHeight = height / mNumberPages;
        mSliderFull.left = width / 2 - mScrollBarWidth / 2;
        mSliderFull.right = width / 2 + mScrollBarWidth / 2;

        // During a drag or release animation the thumb is drawn at mPage's slot plus mOffsetY and
        // held inside the track. A top above 0 pins it to the first slot, and a bottom past the
        // height pins it to the last.
        if (mIgnoreDirectCallbacks)
        {
            float currentTop = (mPage * itemHeight);
            if (mOffsetY + currentTop < 0)
            {
                mSliderFull.top = 0;
                mSliderFull.bottom = itemHeight;
            }
            else if ((currentTop + itemHeight) + mOffsetY > height)
            {
                mSliderFull.top = height - itemHeight;
                mSliderFull.bottom = height;
            }
            else
            {
                mSliderFull.top = currentTop + mOffsetY;
                mSliderFull.bottom = currentTop + itemHeight + mOffsetY;
            }

        }
        else
        {
            // Outside a drag, the pager's fractional offset moves the thumb: page 1 with offset
            // 0.5 and 250 px pages gives a top of 375.
            mSliderFull.top = (mPage * itemHeight) + (mPositionOffset * itemHeight);
            mSliderFull.bottom = mSliderFull.top + itemHeight;
        }

        canvas.drawRoundRect(mSliderFull, mScrollBarWidth / 2, mScrollBarWidth / 2, mTopColor);
    }

    public void onPageScrolled(int page, float positionOffset)
    {
        if (!mIgnoreDirectCallbacks)
        {
            mPage = page;
            mPositionOffset = positionOffset;
            invalidate();
        }
        else
        {
            // The cast truncates, so any offset below 1 keeps the page itself.
            mPageTmp = page + ((int) positionOffset);
        }
    }

    public void onPageSelected(final int page)
    {
        if (!mIgnoreDirectCallbacks)
        {
            // Applied after 200 ms. If a drag begins meanwhile, the posted update only sets
            // mPageTmp, as the callbacks do during a drag.
            postDelayed(() ->
            {
                if (mIgnoreDirectCallbacks)
                {
                    mPageTmp = page;
                    return;
                }
                mPage = page;
                mPositionOffset = 0;
                invalidate();
            }, 200);
        }
        else
        {
            // During a drag the selection is only recorded, and it is committed when the release
            // animation ends.
            mPageTmp = page;
        }
    }

    public void setPageScrollerListener(PageScrollerListener pageScrollerListener)
    {
        mPageScrollerListener = pageScrollerListener;
    }
}
