/*
 * Extends the MirrorLink application context and bridges activity start and stop events into an
 * embedded misc Application. That Application's resume and pause transitions come back through
 * onApplicationResume and onApplicationPause, which are empty here for subclasses to override.
 * sInstance is set in onCreate, and the static onActivityStart and onActivityStop entry points do
 * nothing until then. Activities not derived from BaseActivity are reported through the lifecycle
 * callbacks registered in onCreate; BaseActivity ones are left out of that path.
 */
package cz.quatano.android.oneapp.lib.mirrorlink;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirrorlink.android.commonapi.IContextListener;
import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.quatano.misc.application.ApplicationPauseStates;
import cz.quatano.misc.application.ApplicationResumeStates;

public class MirrorLinkApplication extends MirrorLinkApplicationContext
        implements IContextListener, Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate; before that the static entry points ignore every call.
     */
    private static MirrorLinkApplication sInstance;

    /**
     * Anonymous subclass that runs the base handling first, then hands each resume or pause state
     * to this object's overridable hooks.
     */
    private cz.quatano.misc.application.Application mApplication = new cz.quatano.misc.application.Application() {
        @Override
        protected void onApplicationResume(ApplicationResumeStates state) {
            super.onApplicationResume(state);
            MirrorLinkApplication.this.onApplicationResume(state);
        }

        @Override
        protected void onApplicationPause(ApplicationPauseStates state) {
            super.onApplicationPause(state);
            MirrorLinkApplication.this.onApplicationPause(state);
        }
    };

    public static void onActivityStart() {
        if (sInstance != null && sInstance.mApplication != null) {
            cz.quatano.misc.application.Application.onActivityStart();
        }
    }

    public static void onActivityStop(boolean finishing) {
        if (sInstance != null && sInstance.mApplication != null) {
            cz.quatano.misc.application.Application.onActivityStop(finishing);
        }
    }

    @Override
    public void onCreate() {
        // A NullPointerException from the base onCreate is swallowed, so the setup below still
        // runs.
        try {
            super.onCreate();
        } catch (NullPointerException ignored) {
        }
        // Must precede registering the lifecycle callbacks, because onActivityStarted routes to
        // the static onActivityStart, which drops events while sInstance is null.
        sInstance = this;
        mApplication.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Empty by default; mApplication passes each resume state here after its own handling.
     */
    protected void onApplicationResume(ApplicationResumeStates state) {

    }

    protected void onApplicationPause(ApplicationPauseStates state) {

    }

    public boolean isApplicationResumed() {
        return mApplication.isApplicationResumed();
    }

    @Override
    public IBinder asBinder() {
        // No binder is supplied, and the IContextListener callbacks below do nothing.
        return null;
    }

    @Override
    public void onFramebufferBlocked(int hint, Bundle arg1) throws RemoteException {

    }

    @Override
    public void onFramebufferUnblocked() throws RemoteException {

    }

    @Override
    public void onAudioBlocked(int hint) throws RemoteException {

    }

    @Override
    public void onAudioUnblocked() throws RemoteException {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities derived from BaseActivity are skipped here; only other activities are
        // forwarded to onActivityStart.
        if (!(activity instanceof BaseActivity)) {
            onActivityStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            // The activity's isFinishing() value becomes the finishing flag passed on to the misc
            // Application.
            onActivityStop(activity.isFinishing());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
