package cz.quatano.android.oneapp.lib.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.quatano.android.oneapp.lib.R;

/**
 * ImageView with ripple effect
 *
 */
public class RippleImageView extends ImageView {

    /**
     * Ripple color used when no explicit color is given, loaded from resources on view creation
     */
    private static int RIPPLE_COLOR_DEFAULT;

    public RippleImageView(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (RIPPLE_COLOR_DEFAULT == 0) {
            RIPPLE_COLOR_DEFAULT = getContext().getResources().getColor(R.color.ripple_default);
        }
    }

    /**
     * Sets the default ripple color for this application.
     *
     * @param color
     *         the new color for ripple effect
     */
    public void setDefaultRippleColor(@ColorInt int color) {
        // This affects every instance, for images and backgrounds set from now on.
        RIPPLE_COLOR_DEFAULT = color;
    }

    /**
     * Set a image to ImageView with ripple effect using default color.
     * <p/>
     * This will wrap an image with ripple effect only
     * on Android L devices and above. When returning back to older APIs,
     * a default image will be set instead.
     *
     * @param drawable
     *         The drawable image resource
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // ImageView's own constructor can call this before init() runs, so the colour is
        // loaded here first.
        init();
        setImageDrawable(drawable, RIPPLE_COLOR_DEFAULT);
    }

    /**
     * Set a image to ImageView with ripple effect bitmap.
     * <p/>
     * This will wrap an image bitmap with ripple effect only
     * on Android L devices and above. When returning back to older APIs,
     * a default image bitmap will be set instead.
     *
     * @param bm
     *         The image bitmap
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BitmapDrawable bmd = new BitmapDrawable(getContext().getResources(), bm);
            // With a null mask, the ripple is limited to the content layer.
            Drawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR_DEFAULT),
                    bmd, null);
            // This goes straight to the parent's setImageDrawable, so the ripple is not wrapped twice.
            super.setImageDrawable(rippleDrawable);
        } else {
            super.setImageBitmap(bm);
        }
    }

    /**
     * Set a image to ImageView with ripple effect using custom color.
     * <p/>
     * This will wrap an image with ripple effect only on
     * Android L devices and above. When returning back to older APIs,
     * a default image will be set instead.
     *
     * @param drawable
     *         The drawable image resource
     * @param color
     *         The ripple color
     */
    public void setImageDrawable(@Nullable Drawable drawable, int color) {
        // Below API 21 the color argument is unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(color), drawable, null);
            super.setImageDrawable(rippleDrawable);
        } else {
            super.setImageDrawable(drawable);
        }
    }

    /**
     * Set a background drawable resource to ImageView.
     * <p/>
     * The drawable is passed directly to the parent implementation without
     * a ripple wrap.
     *
     * @param background
     *         The drawable resource
     */
    @Override
    public void setBackgroundResource(@DrawableRes int background) {
        // The drawable goes straight to the parent's setBackground, skipping this class's
        // override, so resource backgrounds never get a ripple.
        Drawable drawable = background != 0 ? getContext().getResources().getDrawable(background) : null;
        super.setBackground(drawable);
    }

    /**
     * Set background drawable to ImageView with ripple effect.
     * <p/>
     * This override automatically wraps your background to a rippled one.
     *
     * @param background
     *         The background drawable
     */
    @Override
    public void setBackground(@Nullable Drawable background) {
        init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR_DEFAULT), background, null);
            super.setBackground(rippleDrawable);
        } else {
            super.setBackground(background);
        }
    }
}
