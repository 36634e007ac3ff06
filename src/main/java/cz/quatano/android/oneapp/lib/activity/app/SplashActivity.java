package cz.quatano.android.oneapp.lib.activity.app;

import android.content.Intent;
import android.os.Bundle;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.service.SyncJobService;

/**
 * Launcher of the application. It shows nothing itself: with complete app settings it opens the
 * drawer at once, otherwise it runs the first-run intro ({@link WizardActivity}) and then the login
 * flow, which ends with the mandatory settings. Leaving the intro or the login closes the app.
 */
public class SplashActivity extends AppBaseActivity
{
    static final int REQUEST_WIZARD = 1;
    static final int REQUEST_LOGIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After recreation the started intro or login is still on top and reports back here.
        if (savedInstanceState == null)
        {
            if (App.getInstance().getAuthorizationManager().getAppSettings().isComplete())
            {
                startDrawer();
            }
            else
            {
                startActivityForResult(new Intent(this, WizardActivity.class), REQUEST_WIZARD);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
        {
            finish();
            return;
        }

        switch (requestCode)
        {
            case REQUEST_WIZARD:
                startActivityForResult(LoginActivity.getLoginActivityIntent(this), REQUEST_LOGIN);
                break;
            case REQUEST_LOGIN:
                startDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * The settings are set up: background sync starts and the app-mode shell opens.
     */
    private void startDrawer()
    {
        SyncJobService.scheduleSyncJob(this);
        startActivity(new Intent(this, DrawerActivity.class));
        finish();
    }
}
