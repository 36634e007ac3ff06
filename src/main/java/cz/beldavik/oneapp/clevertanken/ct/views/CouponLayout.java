package cz.beldavik.oneapp.clevertanken.ct.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.tools.CouponCountdown;
import cz.beldavik.oneapp.clevertanken.ct.tools.CouponStorage;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;

import de.lansavia.clevertankenlibrary.models.Campaign;

/**
 * Stack of Coupon views, one per stored campaign. The mode field tracks the display state.
 */
public class CouponLayout extends RelativeLayout {
    private static final String TAG = "CouponLayout";

    /**
     * Converted to pixels by density. For example, 3 children at density 2.0 give 3 * 40 * 2 = 240
     * px.
     */
    public static final int CHILD_HEIGHT = 40; // height of exactly one child in dp
    /**
     * Static, so both values are shared by all instances. Each stays 0 until a pass with non-zero
     * height happens in that orientation.
     */
    public static int layoutHeightPortrait = 0;
    public static int layoutHeightLandscape = 0;
    private Mode mode = Mode.CLOSED;
    private Coupon fullscreenCoupon;
    private float previousBrightness;
    private CouponStorage storage;
    private DisplayMetrics displayMetrics;
    private int expandedHeight;

    /**
     * Display mode of this layout.
     */
    public enum Mode {
        CLOSED, EXTENDED, FULLSCREEN, CLOSING
    }

    public CouponLayout(Context context) {
        super(context);
        init();
    }

    public CouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CouponLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Logger.d(TAG, "init");

        displayMetrics = new DisplayMetrics();
        // received layout width and height is in pixel. One dp has more  than e.g. one
        // pixel depending on the ppi of the display
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Logger.d(TAG, "device density: " + displayMetrics.density);

        addCampaigns();
    }

    /**
     * Reloads storage and rebuilds every child, which also drops a coupon added by
     * showCouponFullscreen.
     */
    public void addCampaigns() {
        storage = CouponStorage.getInstance(getContext());
        storage.load();

        // remove previous coupons if any
        removeAllViews();

        for (Campaign kampagne : storage.getStoredCoupons()) {
            Coupon coupon = Coupon.newCoupon(getContext(), this, kampagne);
            addView(coupon);
        }

        Logger.d(TAG, "#children: " + getChildCount());
    }

    /**
     * Recalculates the layout dimensions whenever this layout is measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight() reflects the last layout pass, not this measurement, so the very first pass
        // stores no height.
        calculateDimensions();
    }

    public void calculateDimensions() {
        // Calculate how much pixels need the child views so that the whole animation
        // can be scaled accordingly
        expandedHeight = (int) (getChildCount() * CHILD_HEIGHT * displayMetrics.density);

        // calc non fullscreen size, accroding to orientation and store
        if (getHeight() != 0) {
            int orientation = getContext().getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutHeightPortrait = getHeight();
            } else {
                layoutHeightLandscape = getHeight();
            }
        }
    }

    /**
     * Positions the children by top margin instead of translationY, which is reset to 0.
     * Call this immediately after the measurement of the dimensions is done.
     */
    public void doCouponHoneycombFix() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            // Spreads the children evenly over expandedHeight. For example, 4 children over 320 px
            // get margins of 0, 80, 160 and 240.
            int topMargin = (int) (((1.0f * i) / (1.0f * getChildCount())) * expandedHeight);
            Logger.d(TAG, "top margin: " + topMargin);

            // Translation is cleared so that it does not add on top of the new margin.
            view.setTranslationY(0);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = topMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Adds the specified coupon to the view and set the mode to fullscreen
     *
     * @param coupon the coupon to show
     */
    public void showCouponFullscreen(Coupon coupon) {
        addView(coupon);
        setFullscreenCoupon(coupon);
    }

    public void onCloseFullscreen() {
        // Coupons kept in storage stay in the layout. Only unsaved ones are removed and
        // unregistered.
        if (!storage.contains(fullscreenCoupon)) {
            removeView(fullscreenCoupon);
            CouponCountdown.getInstance(getContext()).unregister(fullscreenCoupon);
        }
        fullscreenCoupon = null;
        setMode(Mode.CLOSED);
        // Restores the value recorded by increaseScreenBrightness.
        decreaseScreenBrightness();
    }

    public void onClosingFullscreen() {
        setMode(Mode.CLOSING);
    }

    /**
     * Matches by campaign equality and returns null when there is no match. The cast assumes every
     * child is a Coupon.
     */
    public Coupon find(Coupon instance) {
        for (int i = 0; i < getChildCount(); i++) {
            Coupon coupon = (Coupon) getChildAt(i);
            if (coupon.getCampaign().equals(instance.getCampaign()))
                return coupon;
        }

        return null;
    }

    public boolean saveCurrentCoupon(CleverTankenManager libraryBackend) {
        return storage.addAndSave(libraryBackend, fullscreenCoupon);
    }

    public boolean deleteCurrentCoupon() {
        return storage.removeAndSave(fullscreenCoupon);
    }

    public void removeCoupon(Coupon selectedCoupon) {
        removeView(selectedCoupon);
    }

    public void increaseScreenBrightness() {
        // The context must be an Activity, or the cast throws.
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        previousBrightness = params.screenBrightness;
        params.screenBrightness = 1.0f;
        window.setAttributes(params);
    }

    public void decreaseScreenBrightness() {
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = previousBrightness;
        window.setAttributes(params);
    }

    public int getCouponCount() {
        return getChildCount();
    }

    public String getCouponsAsString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < getChildCount(); i++) {
            Coupon coupon = (Coupon) getChildAt(i);
            stringBuilder.append(" ").append(coupon.getCampaign().toString());
        }

        // trim drops the leading separator. The result is "" when there are no children.
        return stringBuilder.toString().trim();
    }

    /**
     * Currently does nothing.
     *
     * @param newSize the height of the container after updating the views
     */
    public void updateVisibleSize(int newSize) {
    }

    // ----------------------------------------
    // Start of Bean Pattern Code
    // ---------------------------------------

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isExtended() {
        return mode == Mode.EXTENDED;
    }

    public boolean isFullscreen() {
        return mode == Mode.FULLSCREEN;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    /**
     * Returns the dimension value appropriate for the current orientation
     * @return the height which can be used as expand-to value for this layout
     */
    public int getExpandTo() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Returns 0 if the current orientation has not been laid out yet.
        return (orientation == Configuration.ORIENTATION_PORTRAIT)
                ? layoutHeightPortrait
                : layoutHeightLandscape;
    }

    /**
     * Entering fullscreen always raises brightness. onCloseFullscreen restores it.
     */
    public void setFullscreenCoupon(Coupon fullscreenCoupon) {
        this.fullscreenCoupon = fullscreenCoupon;
        this.mode = Mode.FULLSCREEN;
        increaseScreenBrightness();
    }

    public Coupon getFullscreenCoupon() {
        return fullscreenCoupon;
    }

    // ---------------------------------------
    // End of Bean Pattern Code
    // ---------------------------------------
}
