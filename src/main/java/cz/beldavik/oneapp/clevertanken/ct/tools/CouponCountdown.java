/*
 * Tracks coupon views while they are shown and, as long as at least one is registered, runs a
 * background thread that wakes once a second and posts updateAllCoupons to the main looper. Each
 * update refreshes every coupon's validity text and removes outdated coupons from CouponStorage,
 * from the CouponLayout and from this registry. register and unregister start and stop that thread
 * as the registry fills and empties, using the running flag and the current thread, which the loop
 * reads on each pass. A single instance is shared across the app through getInstance.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cz.beldavik.oneapp.clevertanken.ct.animation.CouponController;
import cz.beldavik.oneapp.clevertanken.ct.views.Coupon;
import cz.beldavik.oneapp.clevertanken.ct.views.CouponLayout;

import java.util.ArrayList;
import java.util.List;

public class CouponCountdown {

    private static final String TAG = "CouponCountdown";

    private static CouponCountdown instance;
    private List<Coupon> registeredCoupons;
    private List<Coupon> outdatedCoupons;
    private boolean running;
    private Handler mainHandler;
    private volatile Thread thread;
    private Context context;

    private CouponCountdown(Context context) {
        this.context = context;
        this.registeredCoupons = new ArrayList<>();
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public static CouponCountdown getInstance(Context context) {
        // Only the context from the first call is kept; later calls get the same instance whatever
        // context they pass.
        if (instance == null)
            instance = new CouponCountdown(context);
        return instance;
    }

    public synchronized void register(Coupon coupon) {
        Logger.d(TAG, "registering coupon: " + coupon.getCampaign().toString());
        // A coupon already in the list, by equals, is ignored so it is updated only once per tick.
        if (registeredCoupons.contains(coupon))
            return;

        registeredCoupons.add(coupon);

        // When running is false the thread is not checked at all, so the first registration works
        // while thread is still null; a thread that has died is replaced too.
        if (registeredCoupons.size() > 0 && (!running || !thread.isAlive()))
            startCountdown();
    }

    public synchronized void unregister(Coupon coupon) {
        Logger.d(TAG, "trying to unregister coupon ...");
        if (registeredCoupons.contains(coupon)) {
            Logger.d(TAG, "... registered: " + coupon.getCampaign().toString());
            registeredCoupons.remove(coupon);
        } else
            Logger.d(TAG, "... not registered");

        // Stopping only clears running; the loop notices after its current sleep, so one more
        // update may still be posted.
        if (registeredCoupons.size() == 0 && running)
            stopCountdown();
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // running, and that this is still the current countdown thread, are checked on each
            // pass. An interrupt is only printed and the loop goes on while running stays true.
            while (running && Thread.currentThread() == thread) {
                try {
                    Thread.sleep(1000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateAllCoupons();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main thread through the posted Runnable; it is synchronized with register and
     * unregister so the list does not change during the loop.
     */
    private synchronized void updateAllCoupons() {

        if (outdatedCoupons == null) {
            outdatedCoupons = new ArrayList<>();
        }

        CouponController couponController = CouponController.getInstance();

        for (Coupon coupon : registeredCoupons) {
            coupon.updateGueltigBis();
            if (couponController.getCouponLayout() != null) {

                // The coupon shown full screen is kept even when outdated and is checked again on
                // the next tick. Outdated coupons are collected first and removed after the loop,
                // since removing inside a for-each would throw ConcurrentModificationException.
                if (coupon.getCampaign().isOutdated() && couponController.getCouponLayout().getFullscreenCoupon() != coupon) {
                    Logger.d(TAG, "coupon is outdated");
                    outdatedCoupons.add(coupon);

                    CouponStorage.getInstance(context).removeAndSave(coupon);

                    couponController.getCouponLayout().removeCoupon(coupon);

                    // If the layout is opened out, its size is recomputed and it snaps open again
                    // so it fits the coupons that remain.
                    if (couponController.getCouponLayout().isExtended()) {
                        couponController.getCouponLayout().calculateDimensions();
                        couponController.snapOpen();
                    }
                } else {
                    Log.d(TAG, CouponLayout.class.getSimpleName() + " is NULL!!!");
                }
            }
        }
        registeredCoupons.removeAll(outdatedCoupons);

        outdatedCoupons.clear();
    }

    private void startCountdown() {
        running = true;
        // A new thread replaces the field, so an older loop that has not yet seen running turn
        // false ends because it is no longer the current thread, and two countdowns never keep
        // running side by side.
        thread = new Thread(countdownRunnable);
        thread.start();
    }

    private void stopCountdown() {
        Logger.d(TAG, "stopping countdown");
        running = false;
    }

    public String getCouponsAsString() {
        // Joins the campaign text of each registered coupon with single spaces, trimming the
        // leading one.
        StringBuilder s = new StringBuilder();
        for (Coupon coupon : registeredCoupons) {
            s.append(" ").append(coupon.getCampaign().toString());
        }
        return s.toString().trim();
    }
}
