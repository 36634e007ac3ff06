/*
 * Base for car tab screens that shows a loading or error state over a content container and loads
 * data for the current car. setCar stores a new car and calls the subclass loadCarData at once
 * only when the screen is resumed; otherwise onResume does the load. setLoadingStatus toggles the
 * container and the loading view, and a status set while no view exists is parked and replayed by
 * onViewCreated. Screen tagging uses the subclass tab value when the tab becomes visible, while
 * the inherited value is fixed to null.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addon.drive.model.ErrorViewModel;
import cz.quatano.android.oneapp.addon.drive.ui.LoadingView;
import cz.quatano.android.oneapp.addonlib.analytics.ScreenNames;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.ui.EmptyErrorView;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.R;

public abstract class BaseCarTab extends AppModeAddonScreen {

    protected LoadingView loadingView;
    protected CarEntity mCarEntity;
    protected FrameLayout mContainer;
    private EmptyErrorView mErrorView;
    private ErrorViewModel mErrorViewModel;
    /**
     * Status requested while loadingView was null; onViewCreated replays it once and clears it, so
     * only the latest pending status survives.
     */
    private LoadingView.STATUS mLastLoadingStatus;

    /**
     * A public method to set the current car for which we want to show data.
     * @param car nullable car entity
     */
    public void setCar(@Nullable final CarEntity car) {
        // A null car switches to the error state but leaves mCarEntity as it was.
        if (car == null) {
            setLoadingStatus(LoadingView.STATUS.ERROR);
        } else if (!WhateverUtils.objEquals(mCarEntity, car)) {
            mCarEntity = car;
            // When not resumed, onResume picks up the stored car and loads it then.
            if (isResumed()) {
                loadCarData();
            }
        }
    }

    protected abstract void loadCarData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mLastLoadingStatus != null) {
            setLoadingStatus(mLastLoadingStatus);
            mLastLoadingStatus = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCarEntity != null){
            loadCarData();
        }
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drive_app_screen_tab_main, container,
                false);
        // init ui
        loadingView = (LoadingView) view.findViewById(R.id.loading_layout);
        mErrorView = (EmptyErrorView) view.findViewById(R.id.layout_error);
        mContainer = (FrameLayout) view.findViewById(R.id.container);

        // Init static data for errorView
        mErrorViewModel = getErrorViewModel();
        if (mErrorViewModel != null) {
            mErrorView.setImageDrawable(mErrorViewModel.getImage());
            mErrorView.setTitle(mErrorViewModel.getTitle());
            mErrorView.setMessage(mErrorViewModel.getMessage());
        }

        return view;
    }

    @Nullable
    protected abstract ErrorViewModel getErrorViewModel();

    public LoadingView.STATUS getLoadingStatus() {
        return loadingView.getActualStatus();
    }

    public void setLoadingStatus(final LoadingView.STATUS status) {
        // ERROR hides the content container and any other status shows it; the null check covers
        // calls before onCreateView or after onDestroyView.
        if(mContainer!=null){
            mContainer.setVisibility(LoadingView.STATUS.ERROR.equals(status) ? View.GONE : View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setStatus(status);
        } else {
            mLastLoadingStatus = status;
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        String tag = getGtmValueTab();
        // Tags only when becoming visible, with a non-empty tab value and a context present, since
        // the hint can arrive while no context is attached.
        if (!TextUtils.isEmpty(tag) && getContext() != null && isVisibleToUser) {
            ScreenNames.tagScreen(getContext(), tag);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear view references
        loadingView = null;
        mErrorView = null;
        mContainer = null;
    }

    protected abstract String getGtmValueTab();

    @Override
    @Nullable
    protected final String getGtmValue() {
        return null;
    }
}
