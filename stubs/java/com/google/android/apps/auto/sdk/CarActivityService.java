/*
 * Stand-in for com.google.android.apps.auto.sdk.CarActivityService of the Android Auto SDK, which
 * no registry serves. The app declares one per addon and names its CarActivity class. The Android
 * Auto host, which binds it, is not rebuilt: createCarActivity() does the host's part of making the
 * activity, with this service as its base context; the host (or a test, or a start command) then
 * calls the activity's lifecycle methods.
 */
package com.google.android.apps.auto.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class CarActivityService extends Service {

    public abstract Class<? extends CarActivity> getCarActivity();

    /**
     * Host side: makes a new instance of {@link #getCarActivity()} attached to this service's
     * context, ready for onCreate.
     *
     * @throws IllegalStateException if the class cannot be instantiated
     */
    public CarActivity createCarActivity() {
        CarActivity activity;
        try {
            activity = getCarActivity().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + getCarActivity(), e);
        }
        activity.attach(this);
        return activity;
    }

    /** No Android Auto host binds here. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
