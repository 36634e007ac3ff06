/*
 * Maps one row of the favorites table to an object and back; each row is a launcher slot holding
 * an activity action name and an addon name. Objects are built from a Cursor or a Parcel, turned
 * into ContentValues by fillContentValues, and written to a Parcel in the same field order the
 * Parcel constructor reads. DbProvider.onCreate calls the static helpers: addConstraints while the
 * table is built, then initData to insert the six default slots.
 */
package cz.quatano.android.oneapp.lib.data.db.car;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.helper.TableBuilder;

import cz.quatano.android.oneapp.addonlib.tools.content.model.BaseEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.data.db.DbProvider;

public class FavoriteLauncherEntry extends BaseEntry {

    /** Number of favorites on UI */
    public static final int FAVORITES_COUNT = 6;

    /** Activity action name */
    @Column("TEXT")
    public static final String ACTION = "action";
    /** Addon Name */
    @Column("TEXT")
    public static final String ADDON_NAME = "addon_name";
    /** Contract's content uri */
    @ContentUri
    public static final Uri CONTENT_URI = Uri.parse(String.format(DbProvider.CONTENT_URI_BASE,
        "favorites"));
    /** Parcelable creator */
    public static final Parcelable.Creator<FavoriteLauncherEntry> CREATOR = new Parcelable.Creator<FavoriteLauncherEntry>() {
        @Override
        public FavoriteLauncherEntry createFromParcel(Parcel source) {
            return new FavoriteLauncherEntry(source);
        }

        @Override
        public FavoriteLauncherEntry[] newArray(int size) {
            return new FavoriteLauncherEntry[size];
        }
    };
    /** Activity action name */
    private String mAction;

    /** Addon name of the activity action */
    private String mAddonName;

    /**
     * Reads both columns by name through CursorUtils, with null as the default argument; the base
     * constructor reads its own data from the cursor first.
     */
    @WorkerThread
    public FavoriteLauncherEntry(Cursor cursor) {
        super(cursor);

        mAction = CursorUtils.getString(cursor, ACTION, null);
        mAddonName = CursorUtils.getString(cursor, ADDON_NAME, null);
    }

    /**
     * Reads in the exact order writeToParcel writes: base data, action, addon name, then the id as
     * a nullable Long. Changing either side alone breaks unparcelling.
     */
    protected FavoriteLauncherEntry(Parcel in) {
        super(in);
        mAction = in.readString();
        mAddonName = in.readString();
        mId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static void addConstraints(TableBuilder builder) {
        // An action may appear in only one row; an insert or update that repeats an action fails
        // under the FAIL conflict clause.
        builder.addConstraint(FavoriteLauncherEntry.ACTION, "UNIQUE", "FAIL");
    }

    public static void initData(SQLiteDatabase db) {

        // Ids 1 to FAVORITES_COUNT are set explicitly, so each default slot has a fixed id. Each
        // pass puts only _id and ACTION, which fits the capacity of two and leaves addon_name
        // unset. The six actions differ, so the UNIQUE constraint holds.
        for (int i = 1; i <= FavoriteLauncherEntry.FAVORITES_COUNT; i++) {
            ContentValues contentValues = new ContentValues(2);
            // device favorites are 1-6 in db id
            contentValues.put("_id", i);
            switch (i) {
                case 1:
                    contentValues.put(ACTION, "cz.quatano.android.oneapp.addon.drive.screen.car.CarMainScreen");
                    break;
                case 2:
                    contentValues.put(ACTION, "cz.quatano.android.oneapp.poi.screen.car.CarMainScreen");
                    break;
                case 3:
                    contentValues.put(ACTION, "cz.quatano.android.oneapp.mycar.screen.car.CarMainScreen");
                    break;
                case 4:
                    contentValues.put(ACTION, "cz.quatano.android.oneapp.addon.logbook.car.LogBookScreen");
                    break;
                case 5:
                    contentValues.put(ACTION, "cz.quatano.oneapp.weather.car.screen.overview.ScreenOverview");
                    break;
                case 6:
                    contentValues.put(ACTION, "cz.quatano.android.oneapp.addon.acceleration.car.AccelerationMainScreen");
                    break;
            }
            // The table name is the last path segment of CONTENT_URI, here favorites.
            // SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, so a
            // failed seed row goes unnoticed.
            db.insert(CONTENT_URI.getLastPathSegment(), null, contentValues);
        }
    }

    /**
     * Puts only this class's two columns; ACTION may be null here.
     */
    @Override
    protected void fillContentValues(ContentValues values) {
        values.put(ACTION, mAction);
        values.put(ADDON_NAME, mAddonName);
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAction);
        dest.writeString(mAddonName);
        // writeValue keeps a null id as null, and the Parcel constructor reads it back as a Long.
        dest.writeValue(mId);
    }

    @Nullable
    public String getAction() {
        return mAction;
    }

    public void setAction(@Nullable String action) {
        mAction = action;
    }

    @Nullable
    public String getAddonName() {
        return mAddonName;
    }

    public void setAddonName(String addonName) {
        mAddonName = addonName;
    }
}
