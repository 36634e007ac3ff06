/*
 * Carries one widget page, made of two big and eight small slot values, between a
 * UserWidgetPageEntry and its JSON form. The entry constructor copies an entry's ten slots for
 * upload. createEntry builds a new entry from downloaded slots under an order number the caller
 * supplies. The page's position is not stored in this object, so order survives only as the index
 * in the surrounding array.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

public class SyncWidgetPage {

    @Expose
    @SerializedName("big_1")
    private String mBigWidget1;

    @Expose
    @SerializedName("small_1")
    private String mSmallWidget1;

    @Expose
    @SerializedName("small_2")
    private String mSmallWidget2;

    @Expose
    @SerializedName("small_3")
    private String mSmallWidget3;

    @Expose
    @SerializedName("small_4")
    private String mSmallWidget4;

    @Expose
    @SerializedName("big_2")
    private String mBigWidget2;

    @Expose
    @SerializedName("small_5")
    private String mSmallWidget5;

    @Expose
    @SerializedName("small_6")
    private String mSmallWidget6;

    @Expose
    @SerializedName("small_7")
    private String mSmallWidget7;

    @Expose
    @SerializedName("small_8")
    private String mSmallWidget8;

    /**
     * Needed by Gson to create instances before it fills the private fields.
     */
    public SyncWidgetPage() {
    }

    /**
     * Copies the ten slot references one to one; the entry's order number is not copied.
     */
    public SyncWidgetPage(UserWidgetPageEntry widgetPageEntry) {
        mBigWidget1 = widgetPageEntry.mBigWidget1;
        mSmallWidget1 = widgetPageEntry.mSmallWidget1;
        mSmallWidget2 = widgetPageEntry.mSmallWidget2;
        mSmallWidget3 = widgetPageEntry.mSmallWidget3;
        mSmallWidget4 = widgetPageEntry.mSmallWidget4;
        mBigWidget2 = widgetPageEntry.mBigWidget2;
        mSmallWidget5 = widgetPageEntry.mSmallWidget5;
        mSmallWidget6 = widgetPageEntry.mSmallWidget6;
        mSmallWidget7 = widgetPageEntry.mSmallWidget7;
        mSmallWidget8 = widgetPageEntry.mSmallWidget8;
    }

    /**
     * orderNumber comes from the page's index in the downloaded array in
     * UserWidgetsSyncSlave.saveLocal, so the third page in the array gets order 2.
     */
    public UserWidgetPageEntry createEntry(int orderNumber) {
        UserWidgetPageEntry entry = new UserWidgetPageEntry(orderNumber);
        entry.mBigWidget1 = mBigWidget1;
        entry.mSmallWidget1 = mSmallWidget1;
        entry.mSmallWidget2 = mSmallWidget2;
        entry.mSmallWidget3 = mSmallWidget3;
        entry.mSmallWidget4 = mSmallWidget4;
        entry.mBigWidget2 = mBigWidget2;
        entry.mSmallWidget5 = mSmallWidget5;
        entry.mSmallWidget6 = mSmallWidget6;
        entry.mSmallWidget7 = mSmallWidget7;
        entry.mSmallWidget8 = mSmallWidget8;
        return entry;
    }
}
