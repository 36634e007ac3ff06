package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.content.Context;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.views.Coupon;

import de.lansavia.clevertankenlibrary.models.Campaign;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages stored coupons.
 */
public class CouponStorage {
    /**
     * Logs go through Logger, which writes only when CustomBuildConfig.DEBUG is set.
     */
    private static final String TAG = CouponStorage.class.getSimpleName();

    /**
     * Private app file name. save() overwrites it with the whole list, and load() reads it back.
     */
    private static final String STORAGE_FILENAME = "ct_coupon_storage";

    /** The maximum allowed number of coupons in storage. */
    public static final int MAX_NUM_COUPONS = 3;

    /**
     * Created on the first getInstance call. Later calls get this instance whatever context they
     * pass.
     */
    private static CouponStorage instance;

    private Context context;
    private List<Campaign> coupons;

    private CouponStorage(Context context) {
        // Only the application context is kept, so the singleton never holds a reference to an
        // Activity.
        this.context = context.getApplicationContext();
        this.coupons = new ArrayList<>();
    }

    public static CouponStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CouponStorage(context);
        }
        return instance;
    }

    /**
     * Stores all local coupons to a storage file.
     *
     * @return true if successfully stored, otherwise false
     */
    public boolean save() {
        Logger.d(TAG, "trying to save coupons");

        try {
            // MODE_PRIVATE replaces the previous file, so the file always holds exactly the
            // current list.
            ObjectOutputStream storage = new ObjectOutputStream(context.openFileOutput(STORAGE_FILENAME, Context.MODE_PRIVATE));
            storage.writeObject(coupons);
            storage.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Logger.d(TAG, "coupons saved");
        return true;
    }

    /**
     * Loads all stored coupons, drops the outdated ones and replaces the local list with the rest.
     *
     * @return true if successfully loaded, otherwise false
     */
    public boolean load() {
        Logger.d(TAG, "trying to load coupons");

        // Throws FileNotFoundException before the first save(). That returns false and leaves
        // the in-memory list as it was.
        try (FileInputStream fIs = context.openFileInput(STORAGE_FILENAME);
             ObjectInputStream oIs = new ObjectInputStream(fIs)) {

            @SuppressWarnings("unchecked")
            List<Campaign> storedCoupons = (List<Campaign>) oIs.readObject();
            List<Campaign> validCoupons = new ArrayList<>();

            if (storedCoupons != null) {
                Logger.d(TAG, "coupons loaded from storage: " + storedCoupons.size());

                for (Campaign coupon : storedCoupons) {
                    if (coupon.isOutdated()) {
                        Logger.d(TAG, "outdated coupon removed");
                    } else {
                        Logger.d(TAG, coupon.toStringExtended());
                        validCoupons.add(coupon);
                        // Puts each kept coupon's HTML into the Coupon cache under its HTML URL.
                        // Outdated coupons are dropped and never reach the cache.
                        Coupon.getCouponCache().put(coupon.getHtmlUrl(), coupon.getCachedHtml());
                    }
                }

                // The local list is replaced only after a successful read. Every failure path
                // keeps the previous list.
                coupons = validCoupons;
                Logger.d(TAG, "coupons after cleanup: " + coupons.size());
                Logger.d(TAG, String.format("coupons in storage: [%s]", getStoredCouponsAsString()));
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "file not found");
            e.printStackTrace();
            return false;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adds a new coupon to the local list if not already stored and if maximum number or coupons not reached yet.
     *
     * @param coupon the coupon to add to the local list.
     * @return true if successfully added, otherwise false (also if it already exists in the local list)
     */
    public boolean addCoupon(CleverTankenManager item, Coupon coupon) {
        // The limit is checked before the duplicate test. With 3 stored, re-adding a stored coupon
        // also shows the toast and returns false.
        if (coupons.size() >= MAX_NUM_COUPONS) {
            Logger.d(TAG, "max number of coupons reached");
            item.makeToastNotification(context.getString(R.string.max_number_coupons));
            return false;
        }

        Campaign newCoupon = coupon.getCampaign();

        // Duplicates are detected with Campaign.equals.
        if (coupons.contains(newCoupon)) {
            Logger.d(TAG, "coupon already saved");
            return false;
        }

        Logger.d(TAG, "adding coupon");
        return coupons.add(newCoupon);
    }

    /**
     * Removes an existing coupon from the local list.
     *
     * @param coupon the coupon to remove from the local list.
     * @return true if no such coupon exists in the local list or if it was successfully removed.
     */
    public boolean removeCoupon(Coupon coupon) {
        Campaign oldCoupon = coupon.getCampaign();

        // A coupon that is not in the list counts as removed (true), so removeAndSave still writes
        // the file.
        if (coupons.contains(oldCoupon)) {
            Logger.d(TAG, "removing coupon");
            return coupons.remove(oldCoupon);
        } else {
            Logger.d(TAG, "coupon was not in list");
            return true;
        }
    }

    /**
     * Returns a string representation of all coupons in the local list.
     *
     * @return the space-separated coupons of the local list
     */
    public String getStoredCouponsAsString() {
        StringBuilder couponString = new StringBuilder();

        for (Campaign coupon : coupons) {
            couponString.append(" ").append(coupon.toString());
        }

        // trim() drops the leading space. An empty list gives "".
        return couponString.toString().trim();
    }

    /**
     * Adds a new coupon to the local list of coupons and saves it into storage file.
     *
     * @param coupon the coupon to add to the local list.
     * @return true if coupon added to the local list successfully and stored successfully
     */
    public boolean addAndSave(CleverTankenManager item, Coupon coupon) {
        // Short-circuit: the file is written only when the coupon was actually added. A full list
        // or a duplicate writes nothing.
        return addCoupon(item, coupon) && save();
    }

    /**
     * Removes an existing coupon from the local list of coupons and saves it into storage file.
     *
     * @param coupon the coupon to remove from the local list.
     * @return true if coupon removed from the local list successfully and stored successfully
     */
    public boolean removeAndSave(Coupon coupon) {
        // save() also runs when the coupon was not in the list, because removeCoupon returns true
        // then.
        return removeCoupon(coupon) && save();
    }

    /**
     * Checks whether a certain coupon exists in the local list.
     *
     * @param coupon the coupon to search for in the local list.
     * @return true if the local list contains the coupon or false if not.
     */
    public boolean contains(Coupon coupon) {
        if (coupons == null || coupon == null)
            return false;
        return coupons.contains(coupon.getCampaign());
    }

    /**
     * Returns the live list, not a copy. Changes made by callers show up in what save() writes.
     */
    public List<Campaign> getStoredCoupons() {
        return coupons;
    }
}
