package cz.quatano.android.oneapp.addon.logbook.app.async;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;

/**
 * Writes an edited ride back to the provider and reports the outcome to the callback on the main
 * thread.
 */
public class EditRideTask extends AsyncTask<RideEntry, Void, Boolean>
{
    /** Callback to call when task is finished */
    private Callback mCallback;

    /**
     * Construct task to edit ride with callback
     *
     * @param callback The callback
     */
    public EditRideTask(@Nullable Callback callback)
    {
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(RideEntry... params)
    {
        if(params != null) {
            // Only the first ride is handled, and the array must hold at least one.
            RideEntry ride = params[0];
            ContentValues contentValues = ride.toEditContentValues();
            // The update count is not checked, so true means the update ran, not that a row
            // matched.
            App.getInstance().getContentResolver().update(
                    RideEntry.CONTENT_URI,
                    contentValues,
                    "_id = ?",
                    new String[]{String.valueOf(ride.getId())}
            );

            // The achievement and the analytics tag are recorded on every call that reaches this
            // point.
            GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_13);
            CtaNames.tagCta(App.getInstance(), "logbook", "edit");
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean done)
    {
        super.onPostExecute(done);
        // A null result is reported as failure.
        if(mCallback != null)
            mCallback.onDone(done != null && done);
    }

    public interface Callback {
        /**
         * Will be called when record is edited
         *
         * @param success true if the edit has been performed
         */
        void onDone(boolean success);
    }
}
