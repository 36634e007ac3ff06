/*
 * Base for content-provider rows with an optional _ID, which is read from a Cursor or a Parcel;
 * getContentValues puts the id when it is set and then lets the subclass add its own columns
 * through fillContentValues.
 */
package cz.quatano.android.oneapp.addonlib.tools.content.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tjeannin.provigen.ProviGenBaseContract;

import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public abstract class BaseEntry  implements ProviGenBaseContract, Parcelable
{
    protected Long mId;

    protected BaseEntry() {
    }

    public BaseEntry(Cursor cursor) {
        if (cursor != null) {
            this.mId = CursorUtils.getLong(cursor, _ID, null);
        }
    }

    protected BaseEntry(Parcel in) {
        mId = (Long) in.readValue(Long.class.getClassLoader());
    }

    protected abstract void fillContentValues(ContentValues values);

    public ContentValues getContentValues() {
        ContentValues baseContentValues = new ContentValues();

        if (mId != null) {
            baseContentValues.put(_ID, mId);
        }

        fillContentValues(baseContentValues);
        return baseContentValues;
    }

    public Long getId() {
        return mId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue stores a type tag, so a null id survives the round trip; subclasses must
        // write their fields after this call and read them after super(in).
        parcel.writeValue(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
