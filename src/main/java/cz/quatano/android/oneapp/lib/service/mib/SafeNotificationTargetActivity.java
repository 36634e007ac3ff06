/*
 * Opens from the MIB notification. With complete app settings it shows the app settings screen
 * through the addon manager. Otherwise it restarts from the splash activity. Either way it
 * finishes itself immediately.
 */
package cz.quatano.android.oneapp.lib.service.mib;

import android.content.Intent;
import android.os.Bundle;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.quatano.android.oneapp.lib.activity.app.SplashActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app.AppSettingsContainerScreen;

public class SafeNotificationTargetActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance().getAuthorizationManager().getAppSettings().isComplete()) {
            App.getInstance().getAddonManager().startScreen(new Intent(AppSettingsContainerScreen.class.getName()));
        } else {
            // NEW_TASK with CLEAR_TASK starts the splash activity in a cleared task, dropping the
            // activities already there.
            startActivity(new Intent(this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
