package cz.quatano.android.oneapp.addonlib.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cz.quatano.android.oneapp.addonlib.analytics.ScreenNames;
import cz.quatano.android.oneapp.addonlib.tools.ActivityResult;
import cz.quatano.android.oneapp.addonlib.tools.PermissionsRequestResult;
import cz.quatano.android.oneapp.addonlib.tools.utils.FragmentUtils;

import java.util.List;

/**
 * Base fragment for all fragments in addons
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True from onCreate, onViewStateRestored and onResume until onPause or onSaveInstanceState.
     * While it is false, replaceFragments and fillFragmentBackStack do nothing, so no commit
     * happens after state is saved.
     */
    protected boolean mTransactionSave = false;

    protected ActivityResult mActivityResult;
    protected PermissionsRequestResult mPermissionsRequestResult;

    /**
     * Installs an empty Bundle, so getArguments() is non-null unless a subclass replaces it.
     * AddonScreen relies on this for its intent.
     */
    public BaseFragment() {
        setArguments(new Bundle());
    }

    /**
     * Called if device back button was pressed.
     *
     * Fragments extending from this class must call super.onBackPressed() if they want
     * notify children of back press of parent consume to true.
     *
     * If fragment will handlo back button, it must return true.
     *
     * @return True if fragment did something about event, false otherwise
     */
    public boolean onBackPressed() {
        return onBackPressedChildFragments();
    }

    protected boolean onBackPressedChildFragments() {
        // No short-circuit: every resumed BaseFragment child receives the back press even after
        // another child has consumed it. Paused children and plain fragments are skipped.
        boolean consume = false;

        List<Fragment> children = getChildFragmentManager().getFragments();

        // Null entries are excluded by the instanceof check.
        if (children != null) {
            for (Fragment f : children) {
                if (f instanceof BaseFragment && f.isResumed()) {
                    BaseFragment fragment = (BaseFragment) f;

                    if (fragment.onBackPressed()) {
                        consume = true;
                    }
                }
            }
        }

        return consume;
    }

    /**
     * Check if can source do transaction
     * @return if source is save
     */
    public boolean isTransactionSave() {
        return mTransactionSave;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Starts from the activity, so the result comes back to the activity under the given
        // request code. It reaches this fragment only if it is passed down.
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Do not override in children,
     * this method get callback sent from parent.
     */
    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When not resumed, the result is kept and replayed in onResume. Only the latest one is
        // kept; an earlier pending result is overwritten.
        if (isResumed()) {
            mActivityResult = null;

            // Children are BaseFragments too, so each relays further down its own child tree.
            sendActivityResultToChildren(new ActivityResult(requestCode, resultCode, data));

        } else {
            mActivityResult = new ActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("deprecation")
    public void requestPermissionsNotMasked(@NonNull String[] permissions, int requestCode) {
        // Goes through the activity for the same reason as startActivityForResult; the result must
        // be passed down to arrive here.
        if (getActivity() != null) {
            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
        } else {
            super.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Do not override in children,
     * this method get callback sent from parent.
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Same deferral as activity results: delivered now when resumed, otherwise kept until
        // onResume. Only the latest one is kept.
        if (isResumed()) {
            mPermissionsRequestResult = null;

            sendPermissionsRequestResultToChildren(new PermissionsRequestResult(
                    requestCode,
                    permissions,
                    grantResults));
        } else {
            mPermissionsRequestResult = new PermissionsRequestResult(requestCode,
                    permissions,
                    grantResults);
        }
    }


    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTransactionSave = true;

        // Restores results that arrived while not resumed and were saved with the state. onResume
        // then delivers them.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("activityResult")) {
                mActivityResult = savedInstanceState.getParcelable("activityResult");
            }

            if (savedInstanceState.containsKey("permissionsRequestResult")) {
                mPermissionsRequestResult = savedInstanceState
                        .getParcelable("permissionsRequestResult");
            }
        }
    }

    /**
     * Automatically tags screen using {@link ScreenNames#tagScreen(Context, String)} to <br/>
     * GoogleTagManager.
     */
    @CallSuper
    @SuppressLint("MissingPermission")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String screenName = getGtmValue();
        // Tagging is skipped for a null or empty name and when no context is available.
        if (!TextUtils.isEmpty(screenName) && getContext() != null) {
            ScreenNames.tagScreen(getContext(), screenName);
        }
    }

    /**
     * Getter returning value to be tagged using <br/>
     * {@link #onViewCreated(View, Bundle)}<br/>
     * into <b>GoogleTagManager</b>.<br/><br/>
     *
     * It is strongly recommended to use existing value from <br/>
     * {@link ScreenNames} class!
     */
    @Nullable
    protected abstract String getGtmValue();

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mTransactionSave = true;
    }

    @CallSuper
    @Override
    public void onResume() {
        // Set before any pending result is dispatched, so children reacting to it may already run
        // transactions.
        mTransactionSave = true;
        super.onResume();


        // Cleared after sending, so each stored result is delivered once.
        if (mActivityResult != null) {
            sendActivityResultToChildren(mActivityResult);
            mActivityResult = null;
        }

        if (mPermissionsRequestResult != null) {
            sendPermissionsRequestResultToChildren(mPermissionsRequestResult);
            mPermissionsRequestResult = null;
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before the state is written; transactions after this point would fail to commit.
        mTransactionSave = false;
        super.onSaveInstanceState(outState);
        if (mActivityResult != null) {
            outState.putParcelable("activityResult", mActivityResult);
        }

        if (mPermissionsRequestResult != null) {
            outState.putParcelable("permissionsRequestResult", mPermissionsRequestResult);
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        mTransactionSave = false;
        super.onPause();
    }

    private void sendActivityResultToChildren(ActivityResult activityResult) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Skips null entries and children not added, which cannot receive callbacks.
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(
                            activityResult.mRequestCode,
                            activityResult.mResultCode,
                            activityResult.mData
                    );
                }
            }
        }
    }

    private void sendPermissionsRequestResultToChildren(PermissionsRequestResult result) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onRequestPermissionsResult(
                            result.mRequestCode,
                            result.mPermissions,
                            result.mGrantResults
                    );
                }
            }
        }
    }

    /**
     * Helper method for safe fragment replacement
     *
     * @param viewIdArray     View ids where should be fragments placed
     * @param fragmentArray   Fragments to replace
     * @param tagArray        Tags to be used or null for default (className + viewId)
     * @param addToBackStack  If should be added to backStack
     * @param titleInBackStack Fragments backstack name
     */
    @MainThread
    public void replaceFragments(
            @IdRes @NonNull int[] viewIdArray,
            @NonNull Fragment[] fragmentArray,
            @Nullable String[] tagArray,
            boolean addToBackStack,
            @Nullable String titleInBackStack) {

        // Silently dropped when not transaction-safe; the call is not queued or retried.
        if (isTransactionSave()) {
            FragmentUtils.replaceFragments(
                    getChildFragmentManager(),
                    viewIdArray,
                    fragmentArray,
                    tagArray,
                    addToBackStack,
                    titleInBackStack);
        }
    }

    /**
     * Helper method for fill fragment back stack state<br/><br/>
     *
     * 1. Clear current backstack from source fragment manager<br/>
     * 2. Go trough list of arrays with fragments to use and fill them into source fragment manager<br/>
     *
     * See {@link FragmentUtils#fillFragmentBackStack(FragmentManager, int[][], Fragment[][], String[][], String[])}
     *
     * @param viewIdArrays         Array of array with view ids.<br/>
     *                             Where each array it's one fragment transaction, between them<br/>
     *                             are transactions added in order to array position.
     * @param fragmentArrays       Array of array of fragments.<br/>
     *                             Where each fragment array will be added into new transaction.<br/>
     *                             Each fragment array should have same length as
     *                             <b>viewIdArrays</b> array element.
     * @param tagArrays            Array of array of fragment tags<br/>
     *                             If is null, tags of each array element of array are
     *                             generated according to container and fragment class name
     * @param titlesInBackStack List of backstack names in stack transaction fragment
     *                             config.
     */
    @MainThread
    public void fillFragmentBackStack(
            @IdRes @NonNull int[][] viewIdArrays,
            @NonNull Fragment[][] fragmentArrays,
            @Nullable String[][] tagArrays,
            @Nullable String[] titlesInBackStack) {

        // Dropped when not transaction-safe, like replaceFragments.
        if (isTransactionSave()) {
            FragmentUtils.fillFragmentBackStack(
                    getChildFragmentManager(),
                    viewIdArrays,
                    fragmentArrays,
                    tagArrays,
                    titlesInBackStack);
        }
    }
}
