/*
 * Row item of the record list carrying a title, formatted value and unit, a date, a seen flag, an
 * icon resource id, and the ride and car it belongs to.
 */
package cz.quatano.android.oneapp.addon.drive.model;

import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.SpannedString;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

import java.util.Date;

public class RecordRowModel extends BaseRecordModel {

    public String mTitle;
    private Spanned  mValue;
    @Nullable
    public Date   mDate;
    public boolean mIsSeen;
    @Nullable
    public Spanned mUnit;
    public int mResourceID;
    public RideEntry mRide;
    public CarEntity mCar;

    public RecordRowModel(String title, @Nullable Spanned value, @Nullable Spanned units, @Nullable Date date, boolean isSeen,
            int resourceID, RideEntry ride, CarEntity car) {
        mTitle      = title;
        mValue      = value;
        mDate       = date;
        mIsSeen     = isSeen;
        mUnit       = units;
        mResourceID = resourceID;
        mRide       = ride;
        mCar        = car;
    }

    /**
     * When no value was given, a new "-" placeholder is built on each call, so this getter never
     * returns null.
     */
    public Spanned getValue() {
        if (mValue == null) {
            return new SpannedString("-");
        } else {
            return mValue;
        }
    }

    @Override
    public int getViewType() {
        return ROW_TYPE;
    }
}
