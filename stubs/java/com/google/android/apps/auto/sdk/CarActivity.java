/*
 * Stand-in for com.google.android.apps.auto.sdk.CarActivity of the Android Auto SDK, which no
 * registry serves. The Android Auto host is not rebuilt. A CarActivity is not an Android activity:
 * the host makes it through the app's CarActivityService (see CarActivityService.createCarActivity),
 * gives it a base context and calls its public lifecycle methods in order. It has its own theme, a
 * content view held in a plain root frame, a support fragment manager driven by that lifecycle, and
 * the host's status bar and menu as a CarUiController.
 */
package com.google.android.apps.auto.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentController;
import android.support.v4.app.FragmentHostCallback;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManagerNonConfig;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class CarActivity extends ContextThemeWrapper {

    private static final String FRAGMENTS_TAG = "android:support:fragments";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FragmentController mFragments = FragmentController.createController(new HostCallbacks());
    private final CarUiController mCarUiController = new CarUiController();

    private FrameLayout mContentFrame;
    private boolean mFragmentsCreated;

    public CarActivity() {
        super();
    }

    /** Called once by the host, before onCreate. */
    final void attach(Context base) {
        attachBaseContext(base);
    }

    public void onCreate(Bundle savedInstanceState) {
        mFragments.attachHost(null);
        if (savedInstanceState != null) {
            Parcelable fragmentsState = savedInstanceState.getParcelable(FRAGMENTS_TAG);
            if (fragmentsState != null) {
                mFragments.restoreAllState(fragmentsState, (FragmentManagerNonConfig) null);
            }
        }
        mFragments.dispatchCreate();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onStart() {
        if (!mFragmentsCreated) {
            mFragmentsCreated = true;
            mFragments.dispatchActivityCreated();
        }
        mFragments.noteStateNotSaved();
        mFragments.execPendingActions();
        mFragments.dispatchStart();
    }

    public void onResume() {
        mFragments.noteStateNotSaved();
        mFragments.dispatchResume();
        mFragments.execPendingActions();
    }

    public void onSaveInstanceState(Bundle outState) {
        Parcelable fragmentsState = mFragments.saveAllState();
        if (fragmentsState != null) {
            outState.putParcelable(FRAGMENTS_TAG, fragmentsState);
        }
    }

    public void onPause() {
        mFragments.dispatchPause();
    }

    public void onStop() {
        mFragments.dispatchStop();
    }

    public void onDestroy() {
        mFragments.dispatchDestroy();
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments.getSupportFragmentManager();
    }

    public CarUiController getCarUiController() {
        return mCarUiController;
    }

    public void setContentView(int layoutResId) {
        FrameLayout frame = getContentFrame();
        frame.removeAllViews();
        getLayoutInflater().inflate(layoutResId, frame, true);
    }

    public <T extends View> T findViewById(int id) {
        return mContentFrame != null ? mContentFrame.<T>findViewById(id) : null;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(this);
    }

    /** Host side: the root view the host shows on the car screen. */
    public View getDecorView() {
        return getContentFrame();
    }

    private FrameLayout getContentFrame() {
        if (mContentFrame == null) {
            mContentFrame = new FrameLayout(this);
        }
        return mContentFrame;
    }

    /** Hosts the fragments in this activity's content view. */
    private class HostCallbacks extends FragmentHostCallback<CarActivity> {

        HostCallbacks() {
            super(CarActivity.this, mHandler, 0);
        }

        @Override
        public CarActivity onGetHost() {
            return CarActivity.this;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            return getLayoutInflater().cloneInContext(CarActivity.this);
        }

        @Override
        public boolean onHasView() {
            return mContentFrame != null;
        }

        @Override
        public View onFindViewById(int id) {
            return findViewById(id);
        }
    }
}
