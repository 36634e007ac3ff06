/*
 * Holds the list of favorite weather locations that is sent to and received from the sync server.
 * It can be built from a cursor over the local weather table or parsed by Gson from the
 * "locations" JSON array. save writes the list back to the provider and replaces the favorites,
 * leaving rows whose route column is 1 untouched.
 */
package cz.quatano.oneapp.weather.sync.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.oneapp.weather.car.db.DbProvider;

import java.util.ArrayList;

import timber.log.Timber;

public class SyncCarModeWeather {

    @Expose
    @SerializedName("locations")
    public ArrayList<SyncCarModeWeatherEntry> mLocations;

    public SyncCarModeWeather() {
        mLocations = new ArrayList<>();
    }

    /**
     * Reads every row from the first one onward. Rows without both coordinates are dropped, so the
     * list can be shorter than the cursor.
     */
    public SyncCarModeWeather(Cursor cursor) {
        this();
        if (cursor.moveToFirst()) {
            do {
                final SyncCarModeWeatherEntry entry = new SyncCarModeWeatherEntry(cursor);
                if (entry.isValid()) {
                    mLocations.add(entry);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Builds one batch. The delete comes first, then an insert for each entry that yields values,
     * so the stored favorites are replaced by the synced list rather than merged with it. If the
     * list is empty, the batch only deletes.
     */
    public boolean save(ContentResolver cr) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // delete all current non-route locations
        String selection = "route <> 1";

        final ContentProviderOperation delete = ContentProviderOperation.newDelete(DbProvider.WEATHER_URI).withSelection(selection, null).build();
        ops.add(delete);

        if (mLocations != null) {
            // Position counts only inserted entries, so saved positions stay contiguous. For
            // entries A (values), B (null) and C (values), A gets 0 and C gets 1.
            int position = 0;
            for (SyncCarModeWeatherEntry entry : mLocations) {
                final ContentValues values = entry.getValues(position);
                if (values != null) {
                    final ContentProviderOperation insert = ContentProviderOperation.newInsert(DbProvider.WEATHER_URI).withValues(values).build();
                    ops.add(insert);
                    position++;
                }
            }
        }

        try {
            // The provider answers a failed batch with an empty result; the delete makes it never
            // empty otherwise.
            return cr.applyBatch("cz.quatano.addon.content.weather", ops).length != 0;
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            // Any batch failure is logged together with the list contents, and false is returned
            // so the caller keeps its previous sync state.
            Timber.e(e, "Could not save remote data for weather: %s", mLocations != null ? mLocations.toString() : "null");
            return false;
        }
    }
}
