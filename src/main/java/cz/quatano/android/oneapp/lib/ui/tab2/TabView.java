/*
 * Draws up to three text tabs centred in one row, with an underline drawable under the selected
 * tab that slides to a newly chosen one. resolveTexts turns the TabDefinitions into display
 * strings and widths, first shrinking the shared text size and then ellipsizing until the row
 * fits; onDraw and onTabClicked both lay tabs out from those cached widths, mSpaceWidth and
 * mStartX. Taps and setSelectedTab start a ValueAnimator that cross-fades colours and moves the
 * underline, and listeners hear of the change only when it ends, when mSelectedTab catches up with
 * mFutureSelectedTab. SavedState carries the tab list and selected index across instance-state
 * saves.
 */
package cz.quatano.android.oneapp.lib.ui.tab2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;

/**
 * Horizontal tab strip with an animated underline below the selected tab
 *
 */
public class TabView extends View {
    private static final String TAG = "TabView";

    /**
     * Fixed length of mTabTextCache and mTabWidths; addTab refuses a fourth tab so tab indices
     * stay inside those arrays.
     */
    private static final int TAB_MAX_COUNT = 3;
    /**
     * Selection animation length in milliseconds.
     */
    private static final int TAB_ANIMATION_DURATION = 250;

    private Drawable mUnderlineDrawable;
    /**
     * Display string per tab index, possibly cut short with an ellipsis; entries stay null until
     * resolveTexts runs with a positive width.
     */
    private String[] mTabTextCache;
    /**
     * Text width of each cached string measured with mActiveTabPaint, which shares its size with
     * the other three paints.
     */
    private float[] mTabWidths;
    private float mSpaceWidth;
    /**
     * X of the first tab's text, chosen so the whole row is centred; negative if the row still
     * overflows.
     */
    private float mStartX;

    Paint mInactiveTabPaint;
    Paint mActiveTabPaint;
    /**
     * This paint and the next copy the inactive paint and only get their colours recomputed for
     * each animation frame.
     */
    Paint mCurrentSelTabPaint;
    Paint mFutureSelTabPaint;

    ArrayList<TabListener> mListeners = new ArrayList<>();
    ArrayList<TabDefinition> mTabDefinitions = new ArrayList<>();

    private int mTabTextSize;
    private int mTabMinTextSize;
    @ColorInt
    private int mUnselectedTabColor;
    @ColorInt
    private int mSelectedTabColor;
    private int mSelectedTab = 0;
    /**
     * Equal to mSelectedTab when idle; differs from it only while a selection animation runs, and
     * onDraw and onTabClicked use that difference to detect the animation.
     */
    private int mFutureSelectedTab = 0;
    private float mAnimationProgress = 0f;
    private ValueAnimator mSelectionAnimator;

    public TabView(Context context) {
        super(context);
        init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mTabTextCache = new String[TAB_MAX_COUNT];
        mTabWidths = new float[TAB_MAX_COUNT];
        mTabTextSize = getResources().getDimensionPixelSize(R.dimen.car_tab_text_size);
        mTabMinTextSize = getResources().getDimensionPixelSize(R.dimen.car_tab_text_size_min);

        mSelectedTabColor = ContextCompat.getColor(getContext(), R.color.car_tab_text_color_active);
        mUnselectedTabColor = ContextCompat.getColor(getContext(), R.color.car_tab_text_color_inactive);

        // Bounds are fixed once at the intrinsic size, so drawing it only needs a canvas
        // translate.
        mUnderlineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.img_active_tab);
        mUnderlineDrawable.setBounds(0, 0,
                mUnderlineDrawable.getIntrinsicWidth(),
                mUnderlineDrawable.getIntrinsicHeight());

        mSpaceWidth = getResources().getDimension(R.dimen.car_tab_space);
        mActiveTabPaint = new Paint();
        mActiveTabPaint.setAntiAlias(true);
        mActiveTabPaint.setColor(mSelectedTabColor);
        mActiveTabPaint.setTextSize(mTabTextSize);
        mActiveTabPaint.setTypeface(Fonts.getTypeface(
                getContext(), Fonts.MEDIUM(getContext())));

        mInactiveTabPaint = new Paint();
        mInactiveTabPaint.setAntiAlias(true);
        mInactiveTabPaint.setColor(mUnselectedTabColor);
        mInactiveTabPaint.setTextSize(mTabTextSize);
        mInactiveTabPaint.setTypeface(Fonts.getTypeface(
                getContext(), Fonts.MEDIUM(getContext())));

        mCurrentSelTabPaint = new Paint(mInactiveTabPaint);
        mFutureSelTabPaint = new Paint(mInactiveTabPaint);
    }

    /**
     * Does nothing until the view has a width; onSizeChanged runs it again once layout gives one.
     */
    private void resolveTexts() {
        if (getWidth() <= 0) {
            return;
        }

        float sumWidths = 0;
        // Shrink the text size until all tabs fit or the minimum size is reached
        while (true) {
            sumWidths = 0;
            for (int i = 0; i < mTabDefinitions.size(); i++) {
                TabDefinition tab = mTabDefinitions.get(i);
                if (tab.getArgs() != null) {
                    mTabTextCache[i] = getResources().getString(tab.getTitle(), tab.getArgs());
                } else {
                    mTabTextCache[i] = getResources().getString(tab.getTitle());
                }
                // A gap is added only once something has been summed, so normally n tabs
                // contribute n−1 gaps.
                sumWidths += sumWidths != 0 ? mSpaceWidth : 0;
                sumWidths += mTabWidths[i] = mActiveTabPaint.measureText(mTabTextCache[i]);
            }
            float textSize = mActiveTabPaint.getTextSize();
            // Stops when the row fits or the size is at the minimum; all four paints were kept at
            // the same size so measured widths match what onDraw draws.
            if (!(sumWidths > getWidth()) || !(textSize > mTabMinTextSize)) {
                break;
            }
            float newTextSize = textSize - 1;
            mActiveTabPaint.setTextSize(newTextSize);
            mInactiveTabPaint.setTextSize(newTextSize);
            mFutureSelTabPaint.setTextSize(newTextSize);
            mCurrentSelTabPaint.setTextSize(newTextSize);
        }

        // Still too wide: ellipsize the tabs that exceed their equal share
        while (sumWidths > getWidth()) {
            // Equal share per tab after gaps; e.g. width 300, 3 tabs, gap 20 gives (300 − 40) / 3
            // ≈ 86.7 px each.
            float maxTabWidth = (getWidth() - ((mTabDefinitions.size() - 1) * mSpaceWidth))
                    / mTabDefinitions.size();
            sumWidths = 0;
            boolean shortened = false;
            for (int i = 0; i < mTabDefinitions.size(); i++) {
                // Each pass removes two characters and adds one ellipsis, so the text gets one
                // character shorter per pass, e.g. "Settings" to "Settin…" to "Setti…"; strings
                // under two characters are left as they are.
                if (mTabWidths[i] > maxTabWidth && mTabTextCache[i].length() >= 2) {
                    mTabTextCache[i] = mTabTextCache[i]
                            .substring(0, mTabTextCache[i].length() - 2) + "…";
                    mTabWidths[i] = mActiveTabPaint.measureText(mTabTextCache[i]);
                    shortened = true;
                }
                sumWidths += sumWidths != 0 ? mSpaceWidth : 0;
                sumWidths += mTabWidths[i];
            }
            // Ends when no tab could be shortened, so the row may still be wider than the view.
            if (!shortened) {
                break;
            }
        }

        // Centres the row; an overflowing row gets a negative start and spills equally on both
        // sides.
        mStartX = (getWidth() - sumWidths) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP, where the tap
        // is resolved at its x.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTabClicked(event.getX());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resolveTexts();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTabDefinitions.size() == 0) {
            return;
        }

        for (int i = 0; i < mTabDefinitions.size(); i++) {
            // While animating, the outgoing and incoming tabs are skipped here and drawn after the
            // loop with blended colours.
            if (mFutureSelectedTab != mSelectedTab
                    && (i == mFutureSelectedTab || i == mSelectedTab)) {
                // The current and future selection are drawn separately while animating
                continue;
            }
            Paint textPaint = i == mSelectedTab ? mActiveTabPaint : mInactiveTabPaint;
            float tabWidth = mTabWidths[i];
            float startX = mStartX;
            // A tab's x is mStartX plus the width and gap of every tab before it.
            for (int j = 0; j < i; j++) {
                startX += mSpaceWidth + mTabWidths[j];
            }
            // Centres the text vertically: ascent is negative, so e.g. height 48, ascent −15,
            // descent 4 gives a baseline of 24 + 5.5 = 29.5.
            canvas.drawText(mTabTextCache[i], startX, canvas.getHeight() / 2
                    - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            if (i == mSelectedTab && mFutureSelectedTab == mSelectedTab) {
                canvas.save();
                // Centres the underline horizontally under the tab text and sits it on the view's
                // bottom edge.
                canvas.translate(startX + tabWidth / 2 - mUnderlineDrawable.getIntrinsicWidth() / 2f,
                        canvas.getHeight() - mUnderlineDrawable.getIntrinsicHeight());
                mUnderlineDrawable.draw(canvas);
                canvas.restore();
            }
        }

        if (mFutureSelectedTab == mSelectedTab) {
            return;
        }

        String txtCurrentSelected = mTabTextCache[mSelectedTab] != null ? mTabTextCache[mSelectedTab] : "";
        String txtFutureSelected = mTabTextCache[mFutureSelectedTab] != null ? mTabTextCache[mFutureSelectedTab] : "";
        // The outgoing tab fades from the selected colour to the unselected one while the incoming
        // tab fades the other way, driven by the same progress.
        mCurrentSelTabPaint.setColor(getTextColor(mAnimationProgress, mSelectedTabColor, mUnselectedTabColor));
        mFutureSelTabPaint.setColor(getTextColor(mAnimationProgress, mUnselectedTabColor, mSelectedTabColor));

        float widthOfCurrentSelection = mTabWidths[mSelectedTab];
        float widthOfFutureSelection = mTabWidths[mFutureSelectedTab];

        float currentSelectionStartX = mStartX;
        for (int j = 0; j < mSelectedTab; j++) {
            currentSelectionStartX += mSpaceWidth + mTabWidths[j];
        }
        float centerOfCurrentSelection = currentSelectionStartX + (widthOfCurrentSelection / 2);

        float futureSelectionStartX = mStartX;
        for (int j = 0; j < mFutureSelectedTab; j++) {
            futureSelectionStartX += mSpaceWidth + mTabWidths[j];
        }

        float centerOfFutureSelection = futureSelectionStartX + (widthOfFutureSelection / 2);
        // The underline moves linearly between tab centres; e.g. centres 100 and 250 at progress
        // 0.4 put it at 100 + 60 = 160.
        float underlineDistanceOfTravelX = (centerOfFutureSelection - centerOfCurrentSelection)
                * mAnimationProgress;
        float underlineCoordsX = centerOfCurrentSelection + underlineDistanceOfTravelX;

        canvas.save();
        canvas.translate(underlineCoordsX - mUnderlineDrawable.getIntrinsicWidth() / 2f,
                canvas.getHeight() - mUnderlineDrawable.getIntrinsicHeight());
        mUnderlineDrawable.draw(canvas);
        canvas.restore();

        canvas.drawText(txtCurrentSelected, currentSelectionStartX,
                canvas.getHeight() / 2 - (mCurrentSelTabPaint.descent() + mCurrentSelTabPaint.ascent()) / 2,
                mCurrentSelTabPaint);

        canvas.drawText(txtFutureSelected, futureSelectionStartX,
                canvas.getHeight() / 2 - (mFutureSelTabPaint.descent() + mFutureSelTabPaint.ascent()) / 2,
                mFutureSelTabPaint);
    }

    // ==========================================================================
    // SAVING / RESTORING
    // ==========================================================================

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.mPosition = mSelectedTab;
        // Stores the live list reference; the tabs are only parcelled when the saved state is
        // written, and mFutureSelectedTab is not saved, so an animation in progress restores to
        // its starting tab.
        savedState.mItems = mTabDefinitions;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // Restoring leaves the view idle on the saved tab; if the width is still zero,
            // resolveTexts waits for onSizeChanged.
            mSelectedTab = mFutureSelectedTab = ss.mPosition;
            mTabDefinitions = ss.mItems;
            resolveTexts();
        }
    }

    static class SavedState extends BaseSavedState {
        ArrayList<TabDefinition> mItems;
        int mPosition;

        /**
         * Reads the super state, the typed tab list and the int in the order writeToParcel writes
         * them; mItems is still null here, so a new list is made to read into.
         */
        public SavedState(Parcel source) {
            super(source);
            if (source != null) {
                mItems = mItems == null ? new ArrayList<TabDefinition>() : mItems;
                source.readTypedList(mItems, TabDefinition.CREATOR);
                mPosition = source.readInt();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(mItems);
            dest.writeInt(mPosition);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    // ==========================================================================
    // CLICK HANDLING
    // ==========================================================================

    private void onTabClicked(float x) {

        if (mTabDefinitions.size() == 0) {
            return;
        }

        // Taps are ignored while a selection animation runs.
        if (mSelectedTab != mFutureSelectedTab) {
            return;
        }

        // Each hit area reaches half a gap past both sides of its text; e.g. mStartX 50, gap 20,
        // widths 60 and 80 give tab 0 the span 40–120 and tab 1 the span 120–220, and x = 120 goes
        // to tab 0 because it is tested first.
        float tabStartXCoord = mStartX - (mSpaceWidth / 2);

        for (int i = 0; i < mTabDefinitions.size(); i++) {
            float tabEndXCoord = tabStartXCoord + mTabWidths[i] + mSpaceWidth;
            if (tabStartXCoord <= x && tabEndXCoord >= x) {
                // Tapping the selected tab notifies onTabReselected at once, with no animation.
                if (i == mSelectedTab) {
                    for (TabListener listener : mListeners) {
                        listener.onTabReselected(i);
                    }
                    return;
                } else {
                    animateSelection(mSelectedTab, i);
                    return;
                }
            }
            tabStartXCoord = tabEndXCoord;
        }
    }

    private void animateSelection(final int startTab, final int endTab) {
        // Out-of-range indices are dropped silently, and no animation starts.
        if (startTab < 0 || startTab >= mTabDefinitions.size()) {
            return;
        }

        if (endTab < 0 || endTab >= mTabDefinitions.size()) {
            return;
        }


        // Cancels any earlier animator without its end callback, so that earlier target is never
        // committed or announced.
        cancelSelectionAnimation();
        mFutureSelectedTab = endTab;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(TAB_ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress and redraws happen only while the view is shown, but the end callback
                // still commits the selection.
                if (isShown()) {
                    mAnimationProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "Tab deselected " + startTab);
                Log.d(TAG, "Tab selected " + endTab);
                // Each listener gets onTabDeselected then onTabSelected before the next listener
                // is called; when start and end match, nothing moves on screen but both callbacks
                // still arrive after the duration.
                for (TabListener listener : mListeners) {
                    listener.onTabDeselected(startTab);
                    listener.onTabSelected(endTab);
                }
                // Making the two indices equal returns onDraw and onTabClicked to the idle path.
                mSelectedTab = mFutureSelectedTab = endTab;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mSelectionAnimator = animator;
        animator.start();
    }

    private void cancelSelectionAnimation() {
        if (mSelectionAnimator != null) {
            // Listeners are removed before cancel, because ValueAnimator.cancel would otherwise
            // run onAnimationEnd and commit and announce the target tab.
            mSelectionAnimator.removeAllListeners();
            mSelectionAnimator.removeAllUpdateListeners();
            mSelectionAnimator.cancel();
            mSelectionAnimator = null;
        }
    }


    // ==========================================================================
    // BUSINESS
    // ==========================================================================

    /**
     * Adds another tab to the end
     *
     * @param resId string resource id
     * @param args  optional arguments
     * @return true if correctly added, false if maximum of tabs reached (3)
     */
    public boolean addTab(@StringRes int resId, @Nullable String... args) {
        // resolveTexts re-measures every tab, so adding a long title can shrink or ellipsize the
        // existing ones too.
        if (mTabDefinitions.size() < TAB_MAX_COUNT) {
            mTabDefinitions.add(new TabDefinition(resId, args));
            resolveTexts();
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Update the tab at a specific position
     *
     * @param position position to update
     * @param resId    string resource id
     * @param args     optional arguments
     * @return true if correctly updated, false if position is no response to any item
     */
    public boolean updateTab(int position, @StringRes int resId, @Nullable String... args) {
        // A negative position passes this check, and ArrayList.get then throws
        // IndexOutOfBoundsException.
        if (mTabDefinitions.size() > position) {
            mTabDefinitions.get(position).setTitle(resId);
            mTabDefinitions.get(position).setArgs(args);
            resolveTexts();
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Will remove a tab at specific position
     *
     * @param position position to remove
     * @return true if removed correctly, false if position is no response to any item
     */
    public boolean removeTab(int position) {
        if (mTabDefinitions.size() > position) {
            mTabDefinitions.remove(position);
            cancelSelectionAnimation();
            // Keeps the same tab selected when an earlier one goes, e.g. selected 2, remove 0
            // gives 1; removing the selected last tab also steps back one, while removing a
            // selected middle tab leaves the index on the tab that slid into its place.
            if (position < mSelectedTab || mSelectedTab >= mTabDefinitions.size()) {
                mSelectedTab = Math.max(0, mSelectedTab - 1);
            }
            // Any running animation was dropped without callbacks, so the view is left idle and
            // listeners hear nothing.
            mFutureSelectedTab = mSelectedTab;
            resolveTexts();
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Will remove all tabs
     */
    public void removeAllTabs() {
        // resolveTexts is not run here; onDraw returns early on an empty list, and the old cached
        // strings are overwritten when tabs are added again.
        mTabDefinitions.clear();
        cancelSelectionAnimation();
        mSelectedTab = mFutureSelectedTab = 0;
        invalidate();
    }

    /**
     * Will smoothly animate the selection
     *
     * @param position position to select
     * @return true if position is lower than the tab count
     */
    public boolean setSelectedTab(int position) {
        if (mTabDefinitions.size() > position) {
            // A running animation is cancelled and replaced by the new one.
            animateSelection(mSelectedTab, position);
            return true;
        }
        return false;
    }

    /**
     * Adds the default listener to know anytime user taped something
     *
     * @param listener non null implementation
     */
    public void addTabListener(@NonNull TabListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes listener
     *
     * @param listener to remove
     */
    public void removeTabListener(@NonNull TabListener listener) {
        // Removes only the first equal entry; addTabListener accepts duplicates, so a listener
        // added twice needs two removals.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Should return which tab is currently selected
     *
     * @return tab position
     */
    public int getSelectedTab() {
        // Returns the committed tab, which during an animation is still the old one until it ends.
        return mSelectedTab;
    }

    public interface TabListener {
        void onTabSelected(int tab);

        void onTabDeselected(int tab);

        void onTabReselected(int tab);
    }

    /**
     * Blends each ARGB channel linearly and truncates toward zero; e.g. 0xFF000000 to 0xFFFFFFFF
     * at ratio 0.5 gives 127 per colour channel, 0xFF7F7F7F.
     */
    public int getTextColor(
            float ratio,
            @ColorInt int colorFrom,
            @ColorInt int colorTo) {

        int aFrom = (colorFrom >> 24) & 0xFF,
                rFrom = (colorFrom >> 16) & 0xFF,
                gFrom = (colorFrom >> 8) & 0xFF,
                bFrom = (colorFrom >> 0) & 0xFF;

        int aTo = (colorTo >> 24) & 0xFF,
                rTo = (colorTo >> 16) & 0xFF,
                gTo = (colorTo >> 8) & 0xFF,
                bTo = (colorTo >> 0) & 0xFF;

        int a = aFrom + (int) ((aTo - aFrom) * ratio);
        int r = rFrom + (int) ((rTo - rFrom) * ratio);
        int g = gFrom + (int) ((gTo - gFrom) * ratio);
        int b = bFrom + (int) ((bTo - bFrom) * ratio);

        return (a << 24)
                | (r << 16)
                | (g << 8)
                | (b << 0);
    }


}
