/*
 * Entry activity for MirrorLink launches. launchMl starts it in a fresh task with the launch
 * action. Each intent it receives, first through onCreate and later through onNewIntent, is
 * resolved into a switch to car mode, a jump to CarActivity, or finishing. If the app settings are
 * not complete, no action is taken and a text view is made visible instead. It also restarts the
 * app in app mode when MirrorLink is no longer connected and the user is not fully authorized.
 */
package cz.quatano.android.oneapp.lib.mirrorlink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarBaseActivity;

/**
 * Launches the application in car mode when MirrorLink is connected.
 */
public class MirrorLinkLaunchActivity extends CarBaseActivity {

    /**
     * Actions matched in resolveAction; launchMl always sends the launch one.
     */
    private static final String ML_LAUNCH_ACTION = "com.mirrorlink.android.app.LAUNCH";
    private static final String ML_TERMINATE_ACTION = "com.mirrorlink.android.app.TERMINATE";
    private TextView mText;

    public static void launchMl(Context context) {
        Intent intent = new Intent(context, MirrorLinkLaunchActivity.class);
        intent.setAction(ML_LAUNCH_ACTION);
        // Callers such as the display handler pass an application context, which needs NEW_TASK to
        // start an activity; CLEAR_TASK removes activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror_link_launch);
        // mText must be assigned before resolveAction, which shows it when the settings are
        // incomplete.
        mText = findViewById(R.id.text);
        resolveAction(getIntent());
    }

    /**
     * Invoked when the MirrorLink display state changes.
     */
    @Override
    protected void onMlDisplayChanged() {
        super.onMlDisplayChanged();
    }

    @Override
    protected void onMlChanged() {
        // Return to app mode when neither authorized nor connected to MirrorLink.
        if (!App.getInstance().getAuthorizationManager().isFullyAuthorized() && !isMirrorLinkConnected()) {
            App.getInstance().getActivityWatcher().restartAppInMode(ActivityWatcher.ApplicationMode.APP);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An instance that is already running gets later launch or terminate intents here rather
        // than through onCreate.
        resolveAction(intent);
    }

    private void resolveAction(Intent intent) {

        if (App.getInstance().getAuthorizationManager().getAppSettings().isComplete()) {
            String action = intent.getAction();

            if (action != null) {
                // A null action leaves the activity as it is; the terminate action and any unknown
                // action both finish it.
                switch (action) {
                    case ML_LAUNCH_ACTION:
                        if (App.getInstance().getActivityWatcher().getMode()
                                != ActivityWatcher.ApplicationMode.CAR) {
                            // Outside car mode the watcher performs the mode change; when already
                            // in car mode, CarActivity is started directly.
                            App.getInstance().getActivityWatcher().changeApplicationMode(
                                    ActivityWatcher.ApplicationMode.CAR);
                        } else {
                            startActivity(new Intent(this, CarActivity.class).setFlags(
                                    Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP));
                        }
                        break;
                    case ML_TERMINATE_ACTION:
                    default:
                        finish();
                        break;
                }
            }
        } else {
            mText.setVisibility(View.VISIBLE);
        }
    }
}
