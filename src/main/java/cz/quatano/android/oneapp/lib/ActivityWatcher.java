package cz.quatano.android.oneapp.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.apps.auto.sdk.CarActivity;

import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.activity.app.SplashActivity;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.activity.auto.BaseAutoActivity;
import cz.quatano.android.oneapp.lib.addon.proxy.ProxyFullscreenDialog;

import timber.log.Timber;

/**
 * Watches the activities of the application (phone activities through the lifecycle callbacks,
 * Android Auto activities through the calls of {@link BaseAutoActivity}) and keeps the application
 * mode. It is the host side of the fullscreen fragments and permission requests of the addons.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks
{
    /**
     * Mode in which the whole application runs. Addons get it as
     * {@link cz.quatano.android.oneapp.addonlib.tools.ApplicationMode} of the same name.
     */
    public enum ApplicationMode
    {
        APP,
        CAR,
        AUTO
    }

    private final App mApp;

    private ApplicationMode mMode = ApplicationMode.APP;

    /**
     * The activity in the foreground: set on resume, cleared on pause of the same activity.
     */
    @Nullable
    private Context mActiveActivity;


    public ActivityWatcher(@NonNull App app)
    {
        mApp = app;
        mApp.registerActivityLifecycleCallbacks(this);
    }


    //############################################################
    //## Mode
    //############################################################

    @NonNull
    public ApplicationMode getMode()
    {
        return mMode;
    }

    /**
     * Switch the application to the given mode and open the mode's main activity in a new task,
     * which replaces the activities of the previous mode.
     *
     * @param mode  new mode
     */
    public void changeApplicationMode(@NonNull ApplicationMode mode)
    {
        setMode(mode);

        Intent intent = createModeIntent(mode, false);
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    /**
     * Restart the application in the given mode: it starts again ({@link App#restart()}), all
     * activities are cleared and the mode starts from its entry activity (APP mode from the splash,
     * which decides about login again).
     *
     * @param mode  mode to start in
     */
    public void restartAppInMode(@NonNull ApplicationMode mode)
    {
        mApp.restart();
        setMode(mode);

        Intent intent = createModeIntent(mode, true);
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    private void setMode(@NonNull ApplicationMode mode)
    {
        if (mMode != mode)
        {
            Timber.d("Application mode %s -> %s", mMode, mode);
            mMode = mode;
            if (mApp.getAddonManager() != null)
            {
                mApp.getAddonManager().sendAddonsOnApplicationModeChange(
                        cz.quatano.android.oneapp.addonlib.tools.ApplicationMode.valueOf(mode.name()));
            }
        }
    }

    /**
     * AUTO has no activity of its own to start: Android Auto starts it.
     */
    @Nullable
    private Intent createModeIntent(@NonNull ApplicationMode mode, boolean restart)
    {
        Class<? extends Activity> activityClass;
        switch (mode)
        {
            case APP:
                activityClass = restart ? SplashActivity.class : DrawerActivity.class;
                break;
            case CAR:
                activityClass = cz.quatano.android.oneapp.lib.activity.car.CarActivity.class;
                break;
            default:
                return null;
        }

        return new Intent(mApp, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private void startActivity(@NonNull Intent intent)
    {
        Context context = mActiveActivity instanceof Activity ? mActiveActivity : mApp;
        context.startActivity(intent);
    }


    //############################################################
    //## Active activity
    //############################################################

    /**
     * @return the resumed activity ({@link Activity} or Android Auto {@link AutoActivity}), null when
     * no activity of the application is in the foreground
     */
    @Nullable
    public Context getActiveActivity()
    {
        return mActiveActivity;
    }


    //############################################################
    //## Fullscreen fragments
    //############################################################

    /**
     * Show a fragment above the content of the active activity.
     *
     * @return false if there is no active activity or it cannot commit a transaction now
     */
    public boolean showFullscreenFragment(@NonNull Fragment fragment, @Nullable String tag)
    {
        FragmentManager fm = getTransactionSaveFragmentManager();
        if (fm == null)
        {
            return false;
        }

        if (fragment instanceof DialogFragment)
        {
            // A dialog fragment added to a container shows no dialog.
            ((DialogFragment) fragment).show(fm, tag);
        }
        else if (mActiveActivity instanceof AutoActivity)
        {
            fm.beginTransaction().replace(R.id.fullScreenContainer, fragment, tag).commit();
            ((AutoActivity) mActiveActivity).setFullScreenFragmentVisibility(true);
        }
        else if (fragment instanceof ProxyFullscreenDialog)
        {
            // An addon's dialog closes itself through the activity's back press, which pops this entry.
            fm.beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
        }
        else
        {
            fm.beginTransaction().add(android.R.id.content, fragment, tag).commit();
        }
        return true;
    }

    /**
     * @return false if the fragment is not shown or it cannot be removed now
     */
    public boolean hideFullscreenFragment(@Nullable Fragment fragment)
    {
        FragmentManager fm = getTransactionSaveFragmentManager();
        if (fm == null || fragment == null || fragment.getFragmentManager() != fm)
        {
            return false;
        }

        if (fragment instanceof ProxyFullscreenDialog && !(mActiveActivity instanceof AutoActivity))
        {
            fm.popBackStack(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else
        {
            fm.beginTransaction().remove(fragment).commit();
        }
        if (mActiveActivity instanceof AutoActivity)
        {
            ((AutoActivity) mActiveActivity).setFullScreenFragmentVisibility(false);
        }
        return true;
    }

    @Nullable
    public Fragment getFullscreenFragment(@Nullable String tag)
    {
        FragmentManager fm = getFragmentManager();
        return fm != null ? fm.findFragmentByTag(tag) : null;
    }

    @Nullable
    private FragmentManager getFragmentManager()
    {
        if (mActiveActivity instanceof BaseActivity)
        {
            return ((BaseActivity) mActiveActivity).getSupportFragmentManager();
        }
        else if (mActiveActivity instanceof BaseAutoActivity)
        {
            return ((BaseAutoActivity) mActiveActivity).getSupportFragmentManager();
        }
        return null;
    }

    @Nullable
    private FragmentManager getTransactionSaveFragmentManager()
    {
        if (mActiveActivity instanceof BaseActivity && ((BaseActivity) mActiveActivity).isTransactionSave())
        {
            return ((BaseActivity) mActiveActivity).getSupportFragmentManager();
        }
        else if (mActiveActivity instanceof BaseAutoActivity && ((BaseAutoActivity) mActiveActivity).isTransactionSave())
        {
            return ((BaseAutoActivity) mActiveActivity).getSupportFragmentManager();
        }
        return null;
    }


    //############################################################
    //## Permissions
    //############################################################

    /**
     * Request permissions through the active activity. Without an active {@link BaseActivity} the
     * request is not made.
     */
    public void requestPermissions(@NonNull String[] permissions, @Nullable String rationaleText, int requestCode,
            @NonNull ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        if (mActiveActivity instanceof BaseActivity)
        {
            ((BaseActivity) mActiveActivity).requestPermissions(permissions, rationaleText, requestCode, callback);
        }
        else
        {
            Timber.w("No activity to request permissions %s", (Object) permissions);
        }
    }


    //############################################################
    //## Lifecycle of phone activities
    //############################################################

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        mActiveActivity = activity;

        // the mode follows the shell that is in front
        if (activity instanceof cz.quatano.android.oneapp.lib.activity.car.CarActivity)
        {
            setMode(ApplicationMode.CAR);
        }
        else if (activity instanceof DrawerActivity)
        {
            setMode(ApplicationMode.APP);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (mActiveActivity == activity)
        {
            mActiveActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if (mActiveActivity == activity)
        {
            mActiveActivity = null;
        }
    }


    //############################################################
    //## Lifecycle of Android Auto activities
    //############################################################

    public void onActivityCreated(CarActivity activity, Bundle savedInstanceState)
    {
        setMode(ApplicationMode.AUTO);
    }

    public void onActivityStarted(CarActivity activity)
    {
    }

    public void onActivityResumed(CarActivity activity)
    {
        mActiveActivity = activity;
        setMode(ApplicationMode.AUTO);
    }

    public void onActivitySaveInstanceState(CarActivity activity, Bundle outState)
    {
    }

    public void onActivityPaused(CarActivity activity)
    {
        if (mActiveActivity == activity)
        {
            mActiveActivity = null;
        }
    }

    public void onActivityStopped(CarActivity activity)
    {
    }

    /**
     * Android Auto left: the application is back in APP mode.
     */
    public void onActivityDestroyed(CarActivity activity)
    {
        if (mActiveActivity == activity)
        {
            mActiveActivity = null;
        }
        if (mMode == ApplicationMode.AUTO)
        {
            setMode(ApplicationMode.APP);
        }
    }
}
