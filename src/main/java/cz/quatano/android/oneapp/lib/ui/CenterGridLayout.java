/*
 * Lays children out in a fixed rows-by-columns grid, child i going to row i / columns and column i
 * % columns, with equal gaps around the cells so the grid sits centered. onMeasure caps each child
 * at its cell size minus inner margins. onLayout then gives every cell the widest child's width
 * and its row's tallest height. It also runs a staggered reveal and a reverse-order hide of erase
 * buttons on DashboardWidgetButton children through posted runnables, with mEraseShown and two
 * optional listeners tracking the state.
 */
package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.lib.R;

/**
 * An auto-centering layout capable of setting layout_columns and layout_rows programatically. Will try to fill
 * height and width with children and center them on the layout by column and row.
 * <p/>
 * Implementation doesn't consider child margins so they must be implemented inside the child view. Special attrs:
 *      - layout_columns: number of columns in the grid
 *      - layout_rows: number of rows in the grid
 */
public class CenterGridLayout extends FrameLayout {
    private static final String TAG = "CenterGridLayout";

    private int mColumns = 1;
    private int mRows = 1;

    /**
     * Gap in milliseconds between staggered show or hide steps; postDelayed takes milliseconds.
     */
    private int ANIMATION_DELAY = 200;

    /**
     * Stay 0 when the one-argument constructor is used, because only the attribute constructors
     * call init.
     */
    private int mInnerMarginLeftRight;
    private int mInnerMarginTopBottom;

    @Nullable
    private OnEraseChangeListener mEraseListener = null;
    @Nullable

    private OnAnimationListener mAnimationListener = null;

    /**
     * Flips to true only when showAll's last step runs and back to false on hideAll's last step or
     * in hideAllImmediately, so it stays false while a show is still running.
     */
    private boolean mEraseShown = false;

    public CenterGridLayout(Context context) {
        super(context);
    }

    public CenterGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CenterGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CenterGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();
        // Cell size per child, e.g. 600 px wide, 3 columns, margin 10 gives 600/3 - 20 = 180 px as
        // the AT_MOST width; rows and columns must be positive because they are divisors here.
        final int width = getMeasuredWidth() / mColumns - mInnerMarginLeftRight * 2;
        final int height = getMeasuredHeight() / mRows - mInnerMarginTopBottom * 2;
        for(int i = 0; i < childCount; ++i){
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // heights holds the tallest child of each row; width is the widest child over the whole
        // grid and is shared by all columns.
        int[] heights = new int[mRows];
        int width = 0;
        int i;

        for(int h = 0; h < mRows; ++h){
            int height = 0;
            for(int w = 0; w < mColumns; ++w){
                i = h * mColumns + w;
                // getChildAt returns null past the last child, so a partly filled grid skips its
                // empty cells; children beyond rows times columns are not laid out.
                View child = getChildAt(i);
                if(child!=null){
                    if(child.getMeasuredHeight() > height){
                        height = child.getMeasuredHeight();
                    }
                    if(child.getMeasuredWidth() > width){
                        width = child.getMeasuredWidth();
                    }
                }
            }
            heights[h] = height;
        }

        // Vertical gap: height left after mRows rows of the first row's height, split into mRows +
        // 1 gaps; e.g. 500 px and 2 rows of 200 gives (500 - 400) / 3 = 33.
        int childHeightPadding = (Math.abs(bottom - top) - heights[0] * mRows)/(mRows + 1);
        // Horizontal gap likewise: 600 px and 3 columns of 180 gives (600 - 540) / 4 = 15, so
        // columns start at 15, 210 and 405.
        int childPadding = (Math.abs(right - left) - width * mColumns)/(mColumns + 1);

        int childTop = 0;
        for(int h = 0; h < mRows; ++h){
            for(int w = 0; w < mColumns; ++w){
                View child = getChildAt(h * mColumns + w);
                if(child!=null){
                    // Top is the sum of the heights of the rows above plus h + 1 vertical gaps,
                    // recomputed for each child.
                    childTop = 0;
                    for (int k = 0; k < h; ++k) {
                        childTop += heights[k];
                    }
                    int childLeft = (w + 1) * childPadding + w * width;
                    childTop += (h + 1) * childHeightPadding;
                    // Each child gets the shared column width and its row's height, not its own
                    // measured size.
                    child.layout(childLeft, childTop, childLeft + width, childTop + heights[h]);
                }
            }
        }
    }

    private void init(@Nullable AttributeSet attrs){
        if(attrs!=null) {
            TypedArray attributeSet = getContext().obtainStyledAttributes(attrs, R.styleable.CenterGridLayout);
            if (attributeSet != null) {
                // Columns and rows default to 1; both inner margins default to the
                // ui_center_grid_layout_inner_margin dimension.
                mColumns = attributeSet.getInt(R.styleable.CenterGridLayout_layout_columns, 1);
                mRows = attributeSet.getInt(R.styleable.CenterGridLayout_layout_rows, 1);
                mInnerMarginLeftRight = attributeSet.getDimensionPixelSize(R.styleable.CenterGridLayout_layout_inner_margin_left_right,
                        getResources().getDimensionPixelSize(R.dimen.ui_center_grid_layout_inner_margin));
                mInnerMarginTopBottom = attributeSet.getDimensionPixelSize(R.styleable.CenterGridLayout_layout_inner_margin_top_bottom,
                        getResources().getDimensionPixelSize(R.dimen.ui_center_grid_layout_inner_margin));
                attributeSet.recycle();
            }
        }
    }

    /**
     * Set layout dimensions.
     *
     * @param rows Number of rows.
     * @param columns Number of columns.
     */
    public void setDimensions(int rows, int columns){
        mRows = rows;
        mColumns = columns;
        // Only invalidate() is called, so the new grid takes effect on the next measure and layout
        // pass.
        invalidate();
    }

    public void setOnEraseChangeListner(@Nullable OnEraseChangeListener eraseChangeListner){
        mEraseListener = eraseChangeListner;
    }

    public void setAnimationListener(OnAnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Manage visibility of Erase.
     */
    public void showAll(){
        if(!mEraseShown) {
            int childCount = getChildCount();
            // For 6 children middle is 4 and reversePosition is 2: step 0 shows child 0, step 1
            // children 1 and 3, step 2 children 2 and 4, step 3 children 3 and 5.
            final int middle = childCount / 2 + 1;
            final int reversePosition = (int) Math.ceil(childCount / 2d) - 1;

            if (mAnimationListener != null) {
                mAnimationListener.onStart();
            }

            for (int i = 0; i < middle; ++i) {
                final int position = i;
                // Step i runs ANIMATION_DELAY * i ms after the call: 0, 200, 400 and so on.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Children are touched only while attached, but the state update and
                        // listener calls below still run when detached.
                        if (isAttachedToWindow()) {
                            View child = getChildAt(position);
                            if (child instanceof DashboardWidgetButton) {
                                DashboardWidgetButton widgetButton = ((DashboardWidgetButton) child);
                                widgetButton.showEraseButton();
                                Log.i(TAG, "button.getTag(): " + widgetButton.getTag()
                                        + " - position: " + position);

                                // A child with no tag also has its icon revealed through
                                // showPlusButton.
                                if (widgetButton.getTag() == null) {
                                    widgetButton.showPlusButton();
                                }
                            }
                            if (position != 0) {
                                child = getChildAt(position + reversePosition);
                                if (child instanceof DashboardWidgetButton) {
                                    DashboardWidgetButton widgetButton = ((DashboardWidgetButton) child);
                                    widgetButton.showEraseButton();
                                    Log.v(TAG, "button.getTag(): " + widgetButton.getTag()
                                            + " - position: " + position);

                                    if (widgetButton.getTag() == null) {
                                        widgetButton.showPlusButton();
                                    }
                                }
                            }
                        }

                        // The last step has the longest delay, so the flag and onEraseShown come
                        // after every child has been started.
                        if (position == middle - 1) {
                            mEraseShown = true;
                            if (mEraseListener != null) {
                                mEraseListener.onEraseShown();
                            }
                        }

                        // Step 0 schedules onEnd ANIMATION_DELAY * middle ms later, e.g. 800 ms
                        // for 4 steps, which is 200 ms after the last step starts.
                        if (mAnimationListener != null && position == 0) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAnimationListener.onEnd();
                                }
                            }, ANIMATION_DELAY * middle);
                        }
                    }
                }, ANIMATION_DELAY * i);
            }

        }
    }

    /**
     * Manage visibility of Erase.
     */
    public void hideAllImmediately(){
        // Runs synchronously with no animation and hides the icon of untagged children; unlike
        // hideAll it does not notify mEraseListener.
        if(mEraseShown) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; ++i) {
                if (isAttachedToWindow()) {
                    View child = getChildAt(i);
                    if (child instanceof DashboardWidgetButton) {
                        DashboardWidgetButton button = ((DashboardWidgetButton) child);
                        button.setEraseButtonVisible(false);
                        if (child.getTag() == null) {
                            button.setIconVisible(false);
                        }
                    }
                }
            }

            mEraseShown = false;
        }
    }

    /**
     * Manage visibility of Erase.
     */
    public void hideAll(){
        if(mEraseShown) {
            int childCount = getChildCount();
            // For 6 children middle is 3 and reversePosition is 2: at 0 ms child 5 hides, at 200
            // ms children 4 and 2, at 400 ms 3 and 1, at 600 ms 2 and 0.
            final int middle = childCount / 2;
            final int reversePosition = (int) Math.ceil(childCount / 2d) - 1;

            for (int i = middle; i >= 0; --i) {
                final int position = i;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isAttachedToWindow()) {
                            View view = getChildAt(position + reversePosition);
                            if(view instanceof DashboardWidgetButton){
                                ((DashboardWidgetButton) view).hideEraseButton();
                            }
                            // At the first step only the mirrored child is hidden, so child
                            // position + reversePosition is not paired with child middle.
                            if(position != middle) {
                                view = getChildAt(position);
                                if (view instanceof DashboardWidgetButton) {
                                    ((DashboardWidgetButton) view).hideEraseButton();
                                }
                            }
                        }
                        // Position 0 has the largest delay, so the flag is cleared and
                        // onEraseHidden fires only after the last hide step starts.
                        if(position == 0){
                            mEraseShown = false;
                            if(mEraseListener!=null){
                                mEraseListener.onEraseHidden();
                            }
                        }
                    }
                }, ANIMATION_DELAY * (middle - i));
            }
        }
    }

    public void changeEraseState(){
        // Goes by mEraseShown, which is still false while a show is running, so a call then starts
        // another show.
        if(mEraseShown){
            hideAll();
        } else {
            showAll();
        }
    }

    /**
     * Fired once a staggered show or hide reaches its last step.
     */
    public interface OnEraseChangeListener {
        void onEraseShown();
        void onEraseHidden();
    }

    /**
     * onStart fires synchronously when showAll begins; onEnd fires after a delay worked out from
     * the step count.
     */
    public interface OnAnimationListener {
        void onStart();

        void onEnd();
    }

}
