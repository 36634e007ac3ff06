/*
 * Logout screen that starts a LogoutLoader when it is created and records an analytics event when
 * the loader reports success. Back presses are ignored. The skip button clears user data through
 * LogoutUtils without waiting for the loader. A false or null loader result does nothing.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.android.gms.tagmanager.TagManager;

import cz.quatano.android.oneapp.addonlib.analytics.DataKeys;
import cz.quatano.android.oneapp.addonlib.analytics.EventNames;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.loader.LogoutLoader;
import cz.quatano.android.oneapp.lib.utils.LogoutUtils;

/** Logout activity */
@SuppressWarnings("Convert2Lambda")
public class LogoutActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_logout);

        findViewById(R.id.btn_skip).setOnClickListener(v -> LogoutUtils.clearUserData(getApplicationContext()));

        // Loader id 1 with no arguments; initLoader reuses an existing loader with the same id
        // after a configuration change, so the logout is not started again on rotation.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override public void onBackPressed() {
        // NO-OP
    }

    @Override public Loader<Boolean> onCreateLoader(int id, Bundle args) {

        return new LogoutLoader(this);
    }

    @Override public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        if (!Boolean.TRUE.equals(data)) {
            return;
        }
        final Context context = getApplicationContext();
        // The success event is tagged and dispatched once LogoutLoader reports a successful logout.
        EventNames.tagEvent(context, "Logout", "Success", DataKeys.getSdrive(context));
        // dispatch sends queued tag events now instead of waiting for the regular dispatch
        // schedule.
        TagManager.getInstance(context).dispatch();
    }

    @Override public void onLoaderReset(Loader<Boolean> loader) {}
}
