package cz.quatano.android.oneapp.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.tools.ActivityResult;
import cz.quatano.android.oneapp.addonlib.tools.PermissionsRequestResult;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.proxy.ProxyFullscreenDialog;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;
import cz.quatano.android.oneapp.lib.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base {@link android.app.Activity} of application. Add common functionality to extends this and take
 * advantage of already build functionality. Following is implemented thanks to {@link BaseActivity}
 *
 * <pre>
 * - Transaction save {@link FragmentManager} manipulation with {@link Fragment}s
 * </pre>
 *
 */
public abstract class BaseActivity extends AppCompatActivity
{

    /**
     * Saved-state keys. Results that could not be delivered survive activity recreation under
     * these keys.
     */
    private static final String SIS_PERMISSIONS_REQUEST_IN_PROGRESS = "permissionsRequestInProgress";
    private static final String SIS_ACTIVITY_RESULT = "activityResult";
    private static final String SIS_PERMISSIONS_REQUEST_RESULT = "permissionsRequestResult";

    /**
     * The retained DataHolder fragment. It is found or created lazily, and only while fragment
     * transactions are allowed.
     */
    private DataHolder mDataHolder;

    /**
     * True from onCreate/onRestoreInstanceState/onResume until onPause/onSaveInstanceState.
     * Fragment transactions and immediate result delivery happen only while it is true.
     */
    protected boolean mTransactionSave = false;
    protected boolean mResumed = false;

    /** target activity results */
    protected ActivityResult mActivityResult;
    /**
     * A permission result that arrived while transactions were blocked. It is delivered to
     * fragments in onResume() and then cleared.
     */
    protected PermissionsRequestResult mPermissionsRequestResult;
    /**
     * While true, requestPermissions() refuses new requests. It is saved in the instance state so
     * the refusal survives recreation.
     */
    protected boolean mPermissionsRequestInProgress;


    /**
     * {@inheritDoc}
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping lets Calligraphy apply fonts to every view inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // register hocky app
        initHockeyApp();

        // remove uncontrolled state false
        mTransactionSave = true;

        // The flag is set before super.onCreate(), so fragments restored during it see
        // transactions as allowed.
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {

            // Results buffered before recreation are restored here and delivered in onResume().
            if(savedInstanceState.containsKey(SIS_ACTIVITY_RESULT))
            {
                mActivityResult = savedInstanceState.getParcelable(SIS_ACTIVITY_RESULT);
            }

            if(savedInstanceState.containsKey(SIS_PERMISSIONS_REQUEST_RESULT))
            {
                mPermissionsRequestResult = savedInstanceState.getParcelable(SIS_PERMISSIONS_REQUEST_RESULT);
            }

            // Reads false when the key is absent.
            mPermissionsRequestInProgress = savedInstanceState.getBoolean(SIS_PERMISSIONS_REQUEST_IN_PROGRESS);
        }
        else
        {
            mPermissionsRequestInProgress = false;
        }
    }


    @Override
    protected void onStart() {
        // The static App notification comes before super.onStart(). The stop notification comes
        // after super.onStop() and passes isFinishing().
        App.onActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.onActivityStop(isFinishing());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy()
    {
        // UpdateManager is also unregistered in onPause(), so this call may repeat an earlier
        // unregister.
        super.onDestroy();

        // unregister all managers
        destroyHockeyApp();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The flag goes false after the state is saved, because a fragment commit after
        // onSaveInstanceState() throws IllegalStateException.
        super.onSaveInstanceState(outState);

        // remove uncontrolled state false
        mTransactionSave = false;

        if(mActivityResult != null)
        {
            outState.putParcelable(SIS_ACTIVITY_RESULT, mActivityResult);
        }

        if (mPermissionsRequestResult != null)
        {
            outState.putParcelable(SIS_PERMISSIONS_REQUEST_RESULT, mPermissionsRequestResult);
        }

        // Always written, so a restore reads the exact value rather than the default.
        outState.putBoolean(SIS_PERMISSIONS_REQUEST_IN_PROGRESS, mPermissionsRequestInProgress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // remove uncontrolled state false
        mTransactionSave = true;

        // Set again before super restores state, so restored fragments may transact.
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * register HockeyApp
     */
    private void initHockeyApp()
    {
        // Crash manager base
        String hockeyAppApiKey = App.getInstance().getHockeyAppApiKey();

        // A null or empty key skips HockeyApp completely. The update check is registered only when
        // a key exists and isHockeyAppUpdateCheck() is true.
        if(!TextUtils.isEmpty(hockeyAppApiKey))
        {
            CrashManager.register(this, hockeyAppApiKey, new OneAppHaCrashManagerListener());

            if(App.getInstance().isHockeyAppUpdateCheck()) {
                UpdateManager.register(this, hockeyAppApiKey);
            }
        }
    }

    /**
     * unregister HockeyApp
     */
    private void destroyHockeyApp()
    {
        // Only UpdateManager is unregistered; the CrashManager registration stays.
        UpdateManager.unregister();
    }

    /**
     * override this and trigger {@link Activity#onBackPressed()} if this is not filled, otherwise do some
     * custom actions. Use this to let fragments catch {@link Activity#onBackPressed()}.
     *
     * @return  true to consume action
     */
    protected boolean onBackPressedFragments()
    {
        // An addon's full-screen dialog on top (its back-stack entry is named by its tag) is asked
        // alone, so the screens under it do not take the press that closes it.
        FragmentManager fm = getSupportFragmentManager();
        int entries = fm.getBackStackEntryCount();
        Fragment top = entries > 0 ? fm.findFragmentByTag(fm.getBackStackEntryAt(entries - 1).getName()) : null;
        if (top instanceof ProxyFullscreenDialog) {
            return ((ProxyFullscreenDialog) top).onBackPressed();
        }
        // Every resumed BaseCoreFragment is asked, with no stop after the first one handles it.
        // The press counts as handled if any of them returns true.
        boolean handled = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null)
        {
            for(Fragment fragment : fragments) {
                if (fragment instanceof BaseCoreFragment) {
                    if (fragment.isResumed()) {
                        if (((BaseCoreFragment) fragment).onBackPressed()) {
                            handled = true;
                        }
                    }
                }
            }
        }

        return handled;
    }

    /**
     * @return {@code true} if fragment transactions may be executed, {@code false} after onSaveInstanceState or onPause
     */
    public boolean isTransactionSave()
    {
        return mTransactionSave;
    }


    /**
     * replace current fragments set with given fragments
     *
     * @param containerIds  fragments containers ids
     * @param fragments     new fragment instances
     * @param tags          fragment tags, may be null see {@link Class#getName()}
     * @param backStack     create backstack for fragment transaction
     * @param backstackName name of backstack, null to anonymous, backstack
     */
    @MainThread
    public void replaceFragments(@IdRes @NonNull int[] containerIds, @NonNull Fragment[] fragments,
            @Nullable String[] tags, boolean backStack, @Nullable String backstackName)
    {
        // When transactions are not allowed, the call is dropped, not queued.
        if(isTransactionSave()) {
            FragmentUtils.replaceFragments(getSupportFragmentManager(), containerIds, fragments, tags, backStack, backstackName);
        }
    }

    /**
     * fill empty fragment backstack with given fragments. Backstack will be empty anonymous
     *
     * @param containerIds  fragments containers
     * @param fragments     new fragment instances filled from right bottom, if bottom count < container count
     *                      bottom is mirrored
     * @param tags          fragment tags, may be null, it's used, if empty Fragment shall be added, see {@link
     *                      Class#getName()}
     * @param backstackNames    backstackName of next backstack, null to anonymous
     */
    @MainThread
    public void fillFragmentBackStack(@IdRes @NonNull int[][] containerIds, @NonNull Fragment[][] fragments,
            @Nullable String[][] tags, @Nullable String[] backstackNames)
    {
        // Like replaceFragments(), this is dropped silently when transactions are not allowed.
        if(isTransactionSave()) {
            FragmentUtils.fillFragmentBackStack(getSupportFragmentManager(), containerIds, fragments, tags, backstackNames);
        }
    }


    /**
     * another possibility for onActivityResult control
     *
     * @param requestCode target activity request
     * @param resultCode target activity result
     * @param data activity data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // When transactions are allowed, the result goes to the fragments at once and any buffered
        // result is discarded. Otherwise only the latest result is kept, replacing an earlier one,
        // and it is delivered in onResume().
        if(mTransactionSave) {
            mActivityResult = null;

            ActivityResult activityResult = new ActivityResult(requestCode, resultCode, data);
            sendActivityResultToChildren(activityResult);
        }
        else {
            mActivityResult = new ActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {


        if(!onBackPressedFragments())
        {
            super.onBackPressed();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // remove uncontrolled state false
        mTransactionSave = false;

        mResumed = false;
        destroyHockeyApp();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume()
    {

        // remove uncontrolled state false
        mTransactionSave = true;

        super.onResume();

        mResumed = true;

        // Buffered results are delivered after super.onResume(), once the flag is true again.
        if(mActivityResult != null)
        {
            sendActivityResultToChildren(mActivityResult);
            mActivityResult = null;
        }

        if(mPermissionsRequestResult != null)
        {
            sendPermissionsRequestResultToChildren(mPermissionsRequestResult);
            mPermissionsRequestResult = null;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Cleared first so that a callback reacting to this result can start a new request.
        mPermissionsRequestInProgress = false;
        // Routes results of requests made by fragments, nested ones too, to the requesting fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(mTransactionSave)
        {
            mPermissionsRequestResult = null;

            PermissionsRequestResult result = new PermissionsRequestResult(requestCode, permissions, grantResults);
            sendPermissionsRequestResultToChildren(result);
        }
        else
        {
            mPermissionsRequestResult = new PermissionsRequestResult(requestCode, permissions, grantResults);
        }

        // Null when no holder is cached and transactions are not allowed; the registered callback
        // is then not invoked. Removing the callback ensures it runs at most once per request.
        DataHolder holder = getDataHolder();

        if(holder != null)
        {
            // Find the registered callback.
            ActivityCompat.OnRequestPermissionsResultCallback callback = holder.mCallbacks.remove(requestCode);

            if (callback != null)
            {
                // Forward the result to the callback.
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Request a set of permissions.
     *
     * @param permissions            The permissions to be requested. Must not be null and must contain at least
     *                               one permission.
     * @param requestPermissionsText Text used to show rationale dialog. If is null or empty or no rationale
     *                               is needed, the request shall be called directly without showing dialog
     * @param requestCode            The request code passed in {@link
     *                               android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int,
     *                               String[], int[])}.
     * @param callback               The callback to be invoked when the request completes.
     * @return false, when request shall not the executed, e.g. request is already in progress
     */
    public boolean requestPermissions(final String[] permissions, @Nullable final String requestPermissionsText,
            final int requestCode, final ActivityCompat.OnRequestPermissionsResultCallback callback)
    {
        // Returns true when a request or rationale dialog was started, or when every permission is
        // already granted. Returns false when another request is pending, transactions are not
        // allowed, or there is no holder; the callback is then not stored.
        List<String> deniedPermissions = new ArrayList<>(permissions.length);
        //indicate that dialog should be shown
        boolean rationale = false;
        for(String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
                // The rationale dialog is wanted if any denied permission needs a rationale.
                // Checking stops once one does.
                if (!rationale) {
                    rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                }
            }
        }
        if(!deniedPermissions.isEmpty())
        {
            DataHolder holder = getDataHolder();
            if(holder != null)
            {
                if(isTransactionSave() && !mPermissionsRequestInProgress)
                {
                    mPermissionsRequestInProgress = true;
                    // Keyed by request code, so a second request with the same code replaces the
                    // earlier callback.
                    holder.mCallbacks.put(requestCode, callback);
                    if (rationale && !TextUtils.isEmpty(requestPermissionsText))
                    {
                        // The full permissions array is requested, including permissions already
                        // granted.
                        RationaleDialog.showRationaleDialog(getSupportFragmentManager(), permissions,
                                requestCode, requestPermissionsText);
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(this, permissions, requestCode);
                    }


                    return true;
                }
            }


            return false;
        }
        else
        {
            //break opened requests workflow and post API callback
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //all permissions are already granted
                    int[] grantResults = new int[permissions.length];
                    Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
                    callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
            return true;
        }
    }


    /**
     * {@link ActivityResult} parcel distributor
     *
     * @param parcel    {@link ActivityResult}
     */
    private void sendActivityResultToChildren(ActivityResult parcel)
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null)
        {
            for(Fragment fragment : fragments)
            {
                // Null list entries and fragments that are not added are skipped.
                if (fragment != null && fragment.isAdded())
                {
                    fragment.onActivityResult(parcel.mRequestCode, parcel.mResultCode, parcel.mData);
                }
            }
        }
    }

    /**
     * {@link PermissionsRequestResult} parcel distributor
     *
     * @param parcel    {@link PermissionsRequestResult}
     */
    private void sendPermissionsRequestResultToChildren(PermissionsRequestResult parcel)
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null)
        {
            for(Fragment fragment : fragments)
            {
                if (fragment != null && fragment.isAdded())
                {
                    fragment.onRequestPermissionsResult(parcel.mRequestCode, parcel.mPermissions, parcel.mGrantResults);
                }
            }
        }
    }

    /**
     * obtain data holder, create new one if needed
     *
     * @return data holder instance
     */
    @Nullable
    private DataHolder getDataHolder()
    {
        // The holder is created only while transactions are allowed, because adding it commits a
        // transaction. The lookup by tag first reuses the retained instance after recreation.
        if(mDataHolder == null && isTransactionSave())
        {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(DataHolder.class.getName());

            if(fragment != null && fragment instanceof DataHolder)
            {
                mDataHolder = (DataHolder)fragment;
            }
            else
            {
                mDataHolder = new DataHolder();

                // commit() is asynchronous. The field is cached, so later calls do not depend on
                // findFragmentByTag() seeing the holder yet.
                getSupportFragmentManager()
                    .beginTransaction()
                    .add(mDataHolder, DataHolder.class.getName())
                    .commit();
            }
        }

        return mDataHolder;
    }


    private static class OneAppHaCrashManagerListener extends CrashManagerListener
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean shouldAutoUploadCrashes()
        {
            // Read from App each time HockeyApp decides whether to upload.
            return App.getInstance().isHockeyAppAutoSend();
        }
    }

    /**
     * class used to retaint fragment across config changes
     */
    public static class DataHolder extends Fragment
    {
        /** set of registered request permissions callbacks */
        private Hashtable<Integer, ActivityCompat.OnRequestPermissionsResultCallback> mCallbacks;

        public DataHolder() {
            // Retained across configuration changes, so registered callbacks survive rotation.
            // Entries are keyed by request code.
            setRetainInstance(true);
            mCallbacks = new Hashtable<>();
        }


    }

    /**
     * Class used to show rationale dialog for permissions request
     */
    public static class RationaleDialog extends DialogFragment
    {
        private static final String ARG_REQUEST_CODE = "requestCode";
        private static final String ARG_PERMISSIONS = "permissions";
        private static final String ARG_RATIONALE_TEXT = "rationaleText";

        public static void showRationaleDialog(FragmentManager fm, String[] permissions, int requestCode, String rationaleText)
        {
            RationaleDialog fragment = new RationaleDialog();

            Bundle args = new Bundle();
            args.putStringArray(ARG_PERMISSIONS, permissions);
            args.putInt(ARG_REQUEST_CODE, requestCode);
            args.putString(ARG_RATIONALE_TEXT, rationaleText);
            fragment.setArguments(args);
            // Not cancellable. Dismissing without OK would never issue the request, and
            // mPermissionsRequestInProgress would stay true.
            fragment.setCancelable(false);
            fragment.show(fm, RationaleDialog.class.getName());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getArguments().getString(ARG_RATIONALE_TEXT));
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                /**
                 * This method will be invoked when a button in the dialog is clicked.
                 *
                 * @param dialog The dialog that received the click.
                 * @param which  The button that was clicked (e.g. {@link android.content.DialogInterface#BUTTON1}) or
                 *               the position
                 */
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog may outlive its activity. In that case no request is made.
                    if(getActivity() != null) {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                getArguments().getStringArray(ARG_PERMISSIONS),
                                getArguments().getInt(ARG_REQUEST_CODE));
                    }
                }
            }
            );
            builder.setCancelable(false);
            return builder.create();
        }
    }
}
