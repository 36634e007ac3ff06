/*
 * Keeps the app's activities connected to MibService by counting started activities. It binds
 * while at least one is started and unbinds when none are. The exposed service comes from the
 * binder when bound, otherwise from the instance MibService reports as started, so getMibService
 * can return a service with no activity visible. Each change of that exposed service is announced
 * to listeners on the main thread. The constructor stores itself as the static instance that
 * MibService uses and calls startIfForever.
 */
package cz.quatano.android.oneapp.lib.service.mib;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.service.mib.MibService.MIBServiceBinder;

import java.util.HashSet;

import timber.log.Timber;

public class MibServiceConnector implements ServiceConnection, Application.ActivityLifecycleCallbacks {
    private static MibServiceConnector sInstance;
    private final App mApp;
    private final HashSet<ServiceChangedListener> mListeners;
    /**
     * Started minus stopped activities. When moving from A to B, B starts before A stops, so the
     * count goes 1, 2, 1 and the binding is kept.
     */
    private int mStartedCount;
    /**
     * Set before the bind call and cleared on unbind, so repeated starts or stops never bind or
     * unbind twice.
     */
    private boolean mBound;

    @Nullable
    private MibService mStartedService;
    @Nullable
    private MIBServiceBinder mBinder;

    public interface ServiceChangedListener {
        void onServiceConnected(MibService service);

        void onServiceDisconnected();
    }

    public MibServiceConnector(App app) {
        sInstance = this;
        mApp = app;
        mListeners = new HashSet<>();
        mStartedCount = 0;
        mBound = false;
        mBinder = null;
        mApp.registerActivityLifecycleCallbacks(this);
        MibService.startIfForever(mApp);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        resolveServiceConnection();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        resolveServiceConnection();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void resolveServiceConnection() {
        if (mStartedCount > 0) {
            bindService();
        } else {
            unbindService();
        }
    }

    private void bindService() {
        if (!mBound) {
            mBound = true;
            Intent intent = new Intent(mApp, MibService.class);
            // Bind the service, creating it if needed
            if (!mApp.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                Timber.e("Could not bind MIB service");
                // Clears mBound so the next started activity tries to bind again.
                unbindService();
            }
        }
    }

    private void unbindService() {
        // Clearing the binder first lets getMibService fall back to the started service, and
        // listeners hear about the change without waiting for the system's disconnect callback.
        setMibBinder(null);
        if (mBound) {
            mApp.unbindService(this);
            mBound = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Any other binder type is ignored, leaving the exposed service unchanged.
        if (binder instanceof MIBServiceBinder) {
            setMibBinder((MIBServiceBinder) binder);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        setMibBinder(null);
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
        unbindService();
        bindService();
    }

    private void setMibBinder(@Nullable MIBServiceBinder binder) {
        setMibService(binder, mStartedService);
    }

    @Nullable
    public MibService getMibService() {
        if (mBinder != null) {
            return mBinder.getService();
        }
        return mStartedService;
    }

    /**
     * Listeners hear only about real changes. Example: while bound, setting the started service to
     * null still resolves to the binder's instance, so nothing is sent.
     */
    private void setMibService(@Nullable MIBServiceBinder binder, @Nullable MibService startedService) {
        MibService oldService = getMibService();
        mStartedService = startedService;
        mBinder = binder;
        MibService newService = getMibService();
        // Only notify if service has been changed
        if (oldService != newService) {
            notifyConnected(newService);
        }
    }

    void setStartedService(@Nullable MibService startedService) {
        setMibService(mBinder, startedService);
    }

    static MibServiceConnector getInstance() {
        return sInstance;
    }

    private void notifyConnected(@Nullable MibService service) {
        ThreadUtils.runOnMainThread(() -> {
            // Notify listeners on Android main thread
            for (ServiceChangedListener listener : mListeners) {
                if (service != null) {
                    listener.onServiceConnected(service);
                } else {
                    listener.onServiceDisconnected();
                }
            }
        }, null);
    }

    public void registerListener(ServiceChangedListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ServiceChangedListener listener) {
        mListeners.remove(listener);
    }
}
