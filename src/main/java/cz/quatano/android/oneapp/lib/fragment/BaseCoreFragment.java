package cz.quatano.android.oneapp.lib.fragment;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.analytics.ScreenNames;
import cz.quatano.android.oneapp.lib.utils.FragmentUtils;

import java.util.List;

/**
 * Base fragment of the application's own screens (app mode and car mode). It passes back presses
 * down to its children, drops fragment transactions while the state is saved and tags its screen
 * to GoogleTagManager.
 */
public abstract class BaseCoreFragment extends Fragment {

    /**
     * True from onCreate, onViewStateRestored and onResume until onPause or onSaveInstanceState.
     */
    protected boolean mTransactionSave = false;

    /**
     * Installs an empty Bundle, so getArguments() is non-null unless a subclass replaces it.
     */
    public BaseCoreFragment() {
        setArguments(new Bundle());
    }

    /**
     * Called if device back button was pressed.
     *
     * @return true if the fragment or one of its children consumed the event
     */
    public boolean onBackPressed() {
        return onBackPressedChildFragments();
    }

    protected boolean onBackPressedChildFragments() {
        // Every resumed child receives the back press, even after another one consumed it.
        boolean consume = false;

        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment f : children) {
                if (f instanceof BaseCoreFragment && f.isResumed()) {
                    if (((BaseCoreFragment) f).onBackPressed()) {
                        consume = true;
                    }
                }
            }
        }

        return consume;
    }

    /**
     * @return true if child fragment transactions may be committed now
     */
    public boolean isTransactionSave() {
        return mTransactionSave;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTransactionSave = true;
    }

    /**
     * Tags the screen with {@link #getGtmValue()}, when there is one.
     */
    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String screenName = getGtmValue();
        if (!TextUtils.isEmpty(screenName) && getContext() != null) {
            ScreenNames.tagScreen(getContext(), screenName);
        }
    }

    /**
     * @return screen name to tag into GoogleTagManager, null for no tagging
     */
    @Nullable
    protected abstract String getGtmValue();

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mTransactionSave = true;
    }

    @CallSuper
    @Override
    public void onResume() {
        mTransactionSave = true;
        super.onResume();
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        mTransactionSave = false;
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onPause() {
        mTransactionSave = false;
        super.onPause();
    }

    /**
     * Replace child fragments in one transaction; dropped while transactions are not allowed.
     */
    @MainThread
    public void replaceFragments(@IdRes @NonNull int[] containerIds, @NonNull Fragment[] fragments,
            @Nullable String[] tags, boolean backStack, @Nullable String backstackName) {
        if (isTransactionSave()) {
            FragmentUtils.replaceFragments(getChildFragmentManager(), containerIds, fragments, tags, backStack, backstackName);
        }
    }
}
