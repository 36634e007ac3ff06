/*
 * Keeps one shared controller for the coupon area, holding the manager activity, the coupon layout
 * and the view-pager container that init hands it. Most queries pass straight through to the
 * coupon layout. The public expand and collapse calls read the expand target from the layout and
 * forward a pixel range to the animated overloads with a fixed-duration speed mode.
 * isInsideListView hit-tests screen coordinates against where the view-pager container sits on
 * screen. init must run before any method that reads couponLayout or viewPagerContainer, since
 * those fields stay null until then and the calls would throw NullPointerException.
 */
package cz.beldavik.oneapp.clevertanken.ct.animation;

import android.graphics.Rect;
import android.view.View;

import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;
import cz.beldavik.oneapp.clevertanken.ct.views.Coupon;
import cz.beldavik.oneapp.clevertanken.ct.views.CouponLayout;

public class CouponController {

	private static final String TAG = CouponController.class.getSimpleName();

	/**
	 * Created on the first getInstance call and then returned to every later caller, so all
	 * callers share the same layout and container references.
	 */
	private static CouponController instance;
	private CouponLayout couponLayout;
	private CleverTankenManager activity;
	private View viewPagerContainer;

	private boolean isEnabled = true;
	private boolean doCouponHoneycombFix;
	private boolean isHoneycombAdjustedExpand;
	private boolean isHoneycombAdjustedCollapse;

	private boolean animating = false;
	public static final int MAX_NUM_COUPONS = 3;

	private static final long DURATION_DEBUG = 3000;
	private static final long DURATION_STANDARD = 300;
	private static final long DURATION_FAST = 200;
	private static final long DURATION_FASTER = 150;
	private static final float PIXEL_PER_SECOND = 1;

	/**
	 * Passed as speedMode to the animated expand and collapse overloads; the public entry points
	 * in this class always pass FIXED_DURATION.
	 */
	private static enum AnimationSpeed {

		FIXED_DURATION, PIXEL_PER_SECOND
	}

	public static CouponController getInstance() {

		// Lazy creation with no locking, so the first call should come from one thread, normally
		// the UI thread that owns the views.
		if (instance == null) instance = new CouponController();
		return instance;
	}

	/**
	 * Stores the references the other methods rely on, then asks the layout to add its campaigns.
	 * Calling it again replaces the stored references on the shared instance.
	 */
	public void init(CleverTankenManager activity, CouponLayout couponLayout, View viewPagerContainer, View containerView) {

		this.activity = activity;
		this.couponLayout = couponLayout;
		this.viewPagerContainer = viewPagerContainer;

		couponLayout.addCampaigns();
	}

	public boolean isExtended() {

		return couponLayout.isExtended();
	}

	public int getExpandedCouponHeight() {

		return couponLayout.getExpandedHeight();
	}

	public CouponLayout getCouponLayout() {

		return couponLayout;
	}

	public View getViewPagerContainer() {

		return viewPagerContainer;
	}

	// ---------------------------------------------------------------------------------------------
	// general
	// ---------------------------------------------------------------------------------------------

	/**
	 * Expand all coupons to full list view.
	 */
	public void expandCoupons() {

		int from = 0;
		// Expands from 0 up to the height the layout reports as its expand target, with
		// invertEasing false.
		int to = couponLayout.getExpandTo();
		expandCoupons(from, to, AnimationSpeed.FIXED_DURATION, false);
	}

	/**
	 * Collapse the list view to standard open mode view.
	 */
	public void collapseCoupons(boolean fromTop, boolean fromBottom) {

		// Mirrors expandCoupons: the range runs from the layout's expand target down to 0, and
		// fromTop and fromBottom pass through unchanged.
		int from = couponLayout.getExpandTo();
		int to = 0;
		collapseCoupons(from, to, AnimationSpeed.FIXED_DURATION, fromTop, fromBottom);
	}

	// ---------------------------------------------------------------------------------------------
	// onTouch
	// ---------------------------------------------------------------------------------------------

	public void onTouchDown() {}

	public void snapOpen() {}

	public void snapClose() {}

	// ---------------------------------------------------------------------------------------------
	// touch move
	// ---------------------------------------------------------------------------------------------

	public boolean onTouchMove(float diffY) {

		return false;
	}

	// ---------------------------------------------------------------------------------------------
	// update
	// ---------------------------------------------------------------------------------------------

	public void showAddCouponTitlebar() {

		// Container items are hidden before the add-coupon items are shown so the two sets never
		// appear in the title bar together; showEditCouponTitlebar follows the same order.
		hideContainerItems();
		showAddCouponItems();
	}

	public void showEditCouponTitlebar() {

		hideContainerItems();
		showEditCouponItems();
	}

	public void showContainerTitlebar() {}

	public void adjustContainerPosition() {}

	public void updateCouponLayoutVisibleSize() {

		// The visible size is worked out here and pushed to the layout, which keeps the layout
		// from computing it on its own.
		int visibleCouponSize = getVisibleCouponSize();
		couponLayout.updateVisibleSize(visibleCouponSize);
	}

	public void setEnabled(boolean isEnabled) {

		this.isEnabled = isEnabled;
	}

	// ---------------------------------------------------------------------------------------------
	// append
	// ---------------------------------------------------------------------------------------------

	public void addCouponAndExpand(Coupon coupon) {}

	public void showCouponFullscreen(Coupon coupon) {}

	public void deleteCurrentCoupon() {}

	public void saveCurrentCoupon() {}

	// ---------------------------------------------------------------------------------------------
	// back
	// ---------------------------------------------------------------------------------------------

	public boolean onBackPressed() {

		// Returning true tells the caller the back press was used up leaving fullscreen; false
		// lets the caller carry out its normal back handling.
		if (couponLayout.isFullscreen()) {
			exitCouponFullscreen();
			return true;
		} else return false;
	}

	public void exitCouponFullscreen() {}

	// ---------------------------------------------------------------------------------------------
	// animation
	// ---------------------------------------------------------------------------------------------

	public void expandCoupons(int from, int to, AnimationSpeed speedMode, boolean invertEasing) {}

	public void collapseCoupons(int from, int to, AnimationSpeed speedMode, boolean fromTop, boolean fromBottom) {}

	// ---------------------------------------------------------------------------------------------
	// utils
	// ---------------------------------------------------------------------------------------------

	private long getDurationForDistance(int pxDistance) {

		// Divides the distance by PIXEL_PER_SECOND and truncates to a long; at the rate of 1, a
		// distance of 250 px gives 250.
		return (long)(pxDistance / PIXEL_PER_SECOND);
	}

	public void animateAppearance(Coupon coupon) {}

	private void showAddCouponItems() {}

	private void showEditCouponItems() {}

	private void hideContainerItems() {}

	public boolean isAnimating() {

		return animating;
	}

	public void hideAllCoupons() {}

	public boolean isInsideListView(float globalX, float globalY) {

		int[] viewPagerLocation = { 0, 0 };
		// getLocationOnScreen fills the array with the view's top-left corner in screen
		// coordinates, which matches the global coordinates passed in.
		viewPagerContainer.getLocationOnScreen(viewPagerLocation);
		Logger.d(TAG, String.format("viewPagerContainer location on screen: %d, %d", viewPagerLocation[0], viewPagerLocation[1]));
		// Builds the container's bounds on screen from its top-left corner plus its current width
		// and height. Example: at (0, 200) with size 1080x600 the rect is (0, 200, 1080, 800).
		Rect viewPagerRect = new Rect(viewPagerLocation[0], viewPagerLocation[1], viewPagerLocation[0] + viewPagerContainer.getWidth(), viewPagerLocation[1] + viewPagerContainer.getHeight());
		// Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
		// With the rect above, y 799.7 becomes 799 and is inside, while y 800 is outside.
		return viewPagerRect.contains((int)globalX, (int)globalY);
	}

	private int getVisibleCouponSize() {

		return 0;
	}
}
