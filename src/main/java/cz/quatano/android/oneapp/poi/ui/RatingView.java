/*
 * Draws a horizontal row of MAX_STARS image views built in code. showStars clamps the count, fills
 * the first stars and empties the rest, and updates the content description so accessibility
 * services read the star count. The two shorter constructors chain to the three-argument one,
 * which lays out the stars and starts with none filled.
 */
package cz.quatano.android.oneapp.poi.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.lib.R;

/**
 * Row of five stars, of which {@link #showStars(int)} fills the first ones.
 */
public class RatingView extends LinearLayout {

    public static final int MAX_STARS = 5;

    private final ImageView[] mStars = new ImageView[MAX_STARS];
    private int mStarCount;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Each star is a square of poi_rating_star_size with poi_rating_star_margin to its right,
        // the last star included.
        final int size = getResources().getDimensionPixelSize(R.dimen.poi_rating_star_size);
        final int margin = getResources().getDimensionPixelSize(R.dimen.poi_rating_star_margin);
        for (int i = 0; i < MAX_STARS; i++) {
            mStars[i] = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = margin;
            addView(mStars[i], params);
        }
        // Sets an image on every star and a content description before any caller asks for stars.
        showStars(0);
    }

    /**
     * Fills the first count stars and empties the rest; the count is kept within 0 and
     * {@link #MAX_STARS}.
     */
    public void showStars(int count) {
        // For example, -2 gives 0 and 7 gives 5, so the loop bound and the plural quantity stay
        // within 0 to MAX_STARS.
        mStarCount = Math.max(0, Math.min(MAX_STARS, count));
        for (int i = 0; i < MAX_STARS; i++) {
            mStars[i].setImageResource(i < mStarCount ? R.drawable.poi_ic_star_full : R.drawable.poi_ic_star_empty);
        }
        // The count goes in twice: once to choose the plural form and once as the format argument.
        setContentDescription(getResources().getQuantityString(R.plurals.poi_rating_stars, mStarCount, mStarCount));
    }
}
