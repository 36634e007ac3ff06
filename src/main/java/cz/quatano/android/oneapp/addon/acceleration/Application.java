package cz.quatano.android.oneapp.addon.acceleration;

import android.content.Context;

import cz.quatano.android.oneapp.addon.acceleration.model.db.AccelerationRecordDbHelper;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

/**
 * Addon application object of the acceleration addon. The static instance is set in onCreate;
 * it owns the local database of the measured records.
 */
public class Application extends AddonApplication {

    private static Application sInstance;

    private AccelerationRecordDbHelper mDbHelper;

    public Application(Context context, AddonApplicationHelper helper, cz.quatano.android.oneapp.addonlib.manifest.AddonManifest manifest) {
        super(context, helper, manifest);
    }

    /**
     * @return Instance of this application, null before onCreate has run.
     */
    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Set first, so getInstance already returns this object while the helper is made.
        sInstance = this;
        mDbHelper = new AccelerationRecordDbHelper(this);
    }

    /**
     * One helper for the whole addon, so its change listeners hear every saved record.
     */
    public AccelerationRecordDbHelper getDbHelper() {
        return mDbHelper;
    }

    @Override
    protected void onForegroundChanged(boolean foreground) {
        // intentionally empty method
    }

    @Override
    protected void onApplicationModeChanged(ApplicationMode mode) {
        // intentionally empty method
    }
}
