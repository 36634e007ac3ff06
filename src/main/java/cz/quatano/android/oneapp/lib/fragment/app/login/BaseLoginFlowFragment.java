/*
 * Base for the login screens that puts an optional toolbar into the host activity's action bar and
 * routes back and Up navigation to a login-cancel callback. Subclasses reach their flow callbacks
 * through getListener. It searches an explicitly set listener, then the host activity, then the
 * parent fragment, and returns the first one that matches the requested listener type. Subclasses
 * must call super.onViewCreated before they read mActionBar, because that field is filled there.
 */
package cz.quatano.android.oneapp.lib.fragment.app.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.fragment.app.AppBaseFragment;

/**
 * Basic fragment for all login screens. Adds option to handle back pressed easily.
 */
@SuppressWarnings("ConstantConditions")
public abstract class BaseLoginFlowFragment extends AppBaseFragment {

    @Nullable
    protected ActionBar mActionBar;

    @Nullable
    protected Toolbar mToolbar;

    @Nullable
    protected FlowListener mListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Layouts without a view with id toolbar leave mToolbar and mActionBar null, and the
        // fragment then adds no options menu.
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                appCompatActivity.setSupportActionBar(mToolbar);
                mActionBar = appCompatActivity.getSupportActionBar();
                if (mActionBar != null) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                }
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recorded before the fields are cleared, so the activity's action bar is reset only when
        // this fragment had installed its own toolbar.
        boolean hadToolbar = mToolbar != null;
        mToolbar = null;
        mActionBar = null;

        FragmentActivity activity = getActivity();
        if (hadToolbar && activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow acts like back; the result of super is still returned, because this
            // case does not return.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {

        // A null class matches any FlowListener, so the cancel goes to whichever listener is found
        // first. The back press is always reported as handled.
        FlowListener listener = getListener(null);
        if (listener != null) {
            listener.cancelLogin();
        }

        return true;
    }

    @Nullable
    protected <L extends FlowListener> L getListener(@Nullable Class<L> clazz) {

        if (mListener != null && isFlowListenerType(mListener, clazz)) {
            //noinspection unchecked
            return (L) mListener;
        } else if (getActivity() != null && isFlowListenerType(getActivity(), clazz)) {
            //noinspection unchecked
            return (L) getActivity();
        } else if (getParentFragment() != null && isFlowListenerType(getParentFragment(), clazz)) {
            //noinspection unchecked
            return (L) getParentFragment();
        }

        return null;
    }

    /**
     * With a type given, the runtime class must be that type or a subtype. For example, an
     * activity that implements DisclaimerSubmitListener matches both that interface and
     * FlowListener.
     */
    private <L extends FlowListener> boolean isFlowListenerType(@NonNull Object object, @Nullable Class<L> typedClass) {
        if (typedClass == null) {
            return object instanceof FlowListener;
        }

        return typedClass.isAssignableFrom(object.getClass());
    }

    public void setListener(FlowListener listener) {
        mListener = listener;
    }

    public interface FlowListener {
        void cancelLogin();
    }
}
