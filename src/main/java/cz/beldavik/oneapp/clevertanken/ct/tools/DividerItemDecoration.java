/*
 * Draws a divider drawable between the children of a RecyclerView that uses a linear layout,
 * either below each child in a vertical list or to its right in a horizontal one. The drawable
 * comes from the theme's list divider or from a given resource. getItemOffsets reserves room for
 * it, and onDraw paints it into that room. Children tagged with the AD or HEADER value under
 * TAG_KEY_DIVIDER_TYPE opt out: no divider is drawn after such a child or before it, and AD
 * children also get no reserved space.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cz.beldavik.oneapp.clevertanken.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute array read by the one-argument constructor; index 0 is the listDivider
     * drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    public static final String TAG_DIVIDER_TYPE_AD = "AD";

    public static final String TAG_DIVIDER_TYPE_HEADER = "HEADER";

    /**
     * Key for View.setTag(int, Object); the tag value under this key, compared with
     * TAG_DIVIDER_TYPE_AD or TAG_DIVIDER_TYPE_HEADER, decides whether a child gets a divider.
     */
    public static final int TAG_KEY_DIVIDER_TYPE = R.id.tagDividerTypeId;

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray must be recycled after reading, so the drawable is fetched first.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, @DrawableRes int dividerResourceId) {
        mDivider = ContextCompat.getDrawable(context, dividerResourceId);
        setOrientation(orientation);
    }

    /**
     * Accepts only the two LinearLayoutManager constants; any other value throws
     * IllegalArgumentException, so mOrientation is always one of them.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * The divider spans the padded width and starts right under the child's bottom margin, shifted
     * by translationY so it follows animated items. For example, bottom 200, margin 8 and
     * translationY 3.6 (rounded to 4) give top 212; with intrinsic height 2, bottom is 214.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            if (shouldSkipDecoration(parent, i))
                continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Mirrors drawVertical: the divider spans the padded height and starts right after the child's
     * right margin plus its rounded translationX, and it is as wide as the drawable's intrinsic
     * width.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            if (shouldSkipDecoration(parent, i))
                continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * The position is an index among attached children, not an adapter position, so "last" means
     * the last visible child. For the children [item, HEADER, item], index 0 is skipped because
     * the next child is a header, index 1 because it is a header, and index 2 because it is last.
     */
    private boolean shouldSkipDecoration(ViewGroup parent, int position) {
        boolean skipDecorationOfItem = false;

        // true for last element of list.
        {
            int itemCount = parent.getChildCount();
            if (itemCount == (position + 1)) {
                skipDecorationOfItem = true;
            }
        }

        // true if current element is header or ad
        if (!skipDecorationOfItem) {
            Object currentChildTag = parent.getChildAt(position).getTag(TAG_KEY_DIVIDER_TYPE);
            if (TAG_DIVIDER_TYPE_AD.equals(currentChildTag) || TAG_DIVIDER_TYPE_HEADER.equals(currentChildTag))
                skipDecorationOfItem = true;
        }

        // true if the next element is header or ad.
        if (!skipDecorationOfItem) {
            Object childTag = peekTag(parent, position);
            if (TAG_DIVIDER_TYPE_AD.equals(childTag) || TAG_DIVIDER_TYPE_HEADER.equals(childTag))
                skipDecorationOfItem = true;
        }
        return skipDecorationOfItem;
    }

    /**
     * Returns the next child's divider-type tag, or null when the position is the last child.
     */
    private Object peekTag(ViewGroup parent, int position) {
        int posOfNextItem = position + 1;
        int itemCount = parent.getChildCount();
        return posOfNextItem < itemCount ? parent.getChildAt(posOfNextItem).getTag(TAG_KEY_DIVIDER_TYPE) : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only AD-tagged views get a zero offset; HEADER views still reserve divider space even
        // though no divider is drawn after them.
        if (TAG_DIVIDER_TYPE_AD.equals(view.getTag(TAG_KEY_DIVIDER_TYPE))) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Space is reserved only on the bottom or right edge, where drawVertical and
        // drawHorizontal paint the divider.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
