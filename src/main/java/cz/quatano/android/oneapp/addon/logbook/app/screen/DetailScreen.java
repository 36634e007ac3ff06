/*
 * Shows one logbook ride and lets the user change its type, comment, road tax and photos. The ride
 * and car come from init's arguments, and the ride is also put into the saved state so edits
 * survive recreation. Each edit changes mRide in place, shows the progress bar and runs
 * EditRideTask. onDone refreshes the menu and calls loadRide, which asks the child
 * LogbookRideDetailFragment to load by ride id; the host callback onDataLoaded then hides the
 * progress bar. Fragments opened from the detail are pushed into the parent screen's container
 * with a back stack entry.
 */
package cz.quatano.android.oneapp.addon.logbook.app.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.screen.app.RideDetailFragment;
import cz.quatano.android.oneapp.addon.logbook.app.async.EditRideTask;
import cz.quatano.android.oneapp.addon.logbook.app.dialog.CommentDialog;
import cz.quatano.android.oneapp.addon.logbook.app.dialog.DriveExpensesDialog;
import cz.quatano.android.oneapp.addon.logbook.app.util.AddPhotoActivity;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Detail of one logbook ride: the ride items of LogbookRideDetailFragment plus the logbook edits
 * (business or personal type, comment, expenses and photos). Every edit is written at once with
 * EditRideTask and the detail is loaded again.
 */
public class DetailScreen extends AppModeAddonScreen implements RideDetailFragment.RideDetailHost, EditRideTask.Callback {

    /**
     * The same key is used in the arguments and in the saved state, so onCreate can read the ride
     * from either one.
     */
    private static final String ARG_RIDE = "ride";
    private static final String ARG_CAR = "car";
    private static final String TAG_COMMENT_DIALOG = "commentDialog";
    private static final String TAG_EXPENSES_DIALOG = "expensesDialog";
    /**
     * onActivityResult matches this request code, and only this code together with RESULT_OK
     * reloads the ride.
     */
    private static final int REQUEST_ADD_PHOTO = 31;

    /**
     * The dialogs and the menu edit this object directly before it is handed to EditRideTask. It
     * is null if the arguments held no ride, and then every menu action falls through to super.
     */
    private RideEntry mRide;
    private CarEntity mCar;
    /**
     * Stays null until onCreateView runs, so showLoading does nothing when it is called earlier.
     */
    private ProgressBar mLoadingView;

    /**
     * Creates the screen for the given ride of the given car.
     */
    public static DetailScreen init(@NonNull RideEntry ride, @NonNull CarEntity car) {
        DetailScreen screen = new DetailScreen();
        // BaseFragment installs the arguments bundle, so it is filled rather than replaced.
        screen.getArguments().putParcelable(ARG_RIDE, ride);
        screen.getArguments().putParcelable(ARG_CAR, car);
        return screen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved ride wins over the argument, so edits made before recreation are kept.
        Bundle data = savedInstanceState != null && savedInstanceState.containsKey(ARG_RIDE)
                ? savedInstanceState : getArguments();
        mRide = data.getParcelable(ARG_RIDE);
        // The car is read only from the arguments, because it is never edited and never saved in
        // the state.
        mCar = getArguments().getParcelable(ARG_CAR);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.logbook_app_screen_detail, container, false);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.logbook_detail_loading);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (mRide != null) {
            // The title is the ride's start time, with a medium date and a short time in the
            // default locale.
            toolbar.setTitle(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(mRide.getStartTime())));
        }
        setSupportActionBar(toolbar);
        // Back arrow instead of the drawer, like every screen opened over the rides list.
        setNavigationDrawerEnabled(false, StartScreen.class);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored child fragment is reused instead of being added twice.
        if (getDetailFragment() == null) {
            // commitNow runs the transaction at once, so getDetailFragment can already find the
            // child when loadRide runs in the following onStart.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.logbook_detail_container, new LogbookRideDetailFragment())
                    .commitNow();
        }
        restoreDialogListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaded on every start, so photos added in AddPhotoActivity show on return.
        loadRide();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This holds the edited ride, so the value restored in onCreate includes the changes that
        // were not yet reloaded.
        outState.putParcelable(ARG_RIDE, mRide);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        // Back returns to the rides list below this detail in the logbook container.
        AddonScreen parent = getParentScreen();
        // With an empty back stack in the parent, or with no parent, the default back handling
        // runs.
        if (parent != null && parent.getChildFragmentManager().getBackStackEntryCount() > 0) {
            parent.getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.logbook_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem type = menu.findItem(R.id.logbook_menu_business);
        // The item may be missing from the menu. Without a ride, the check mark stays as it was
        // inflated.
        if (type != null && mRide != null) {
            type.setChecked(mRide.isBusinessRide());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mRide == null) {
            return super.onOptionsItemSelected(item);
        }
        final int itemId = item.getItemId();
        if (itemId == R.id.logbook_menu_business) {
            // The type flips at once and is saved; the check mark is updated after onDone
            // invalidates the menu.
            mRide.setBusinessRide(!mRide.isBusinessRide());
            saveRide();
            return true;
        } else if (itemId == R.id.logbook_menu_comment) {
            CommentDialog dialog = CommentDialog.newInstance(mRide.getComment());
            dialog.setOnEditComplete(this::onCommentEdit);
            // The tag lets restoreDialogListeners find this dialog again after recreation.
            dialog.show(getChildFragmentManager(), TAG_COMMENT_DIALOG);
            return true;
        } else if (itemId == R.id.logbook_menu_expenses) {
            DriveExpensesDialog dialog = DriveExpensesDialog.newInstance(mRide.getRoadTax());
            dialog.setOnEditComplete(this::onTaxInfoEdit);
            dialog.show(getChildFragmentManager(), TAG_EXPENSES_DIALOG);
            return true;
        } else if (itemId == R.id.logbook_menu_photo) {
            // The ride id tells AddPhotoActivity which ride the photo belongs to; the result comes
            // back with REQUEST_ADD_PHOTO.
            startActivityForResult(AddPhotoActivity.getRequestPhotoIntent(getContext(), mRide.getId()), REQUEST_ADD_PHOTO);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick and any other request code leave the ride as it is.
        if (requestCode == REQUEST_ADD_PHOTO && resultCode == Activity.RESULT_OK) {
            loadRide();
        }
    }

    private void onCommentEdit(String comment) {
        mRide.setComment(comment);
        saveRide();
    }

    /**
     * The cost is a boxed Double and is stored as given, including null.
     */
    private void onTaxInfoEdit(Double cost) {
        mRide.setRoadTax(cost);
        saveRide();
    }

    /**
     * Dialogs restored after recreation lost their listeners, which are lambdas on this screen.
     */
    private void restoreDialogListeners() {
        Fragment comment = getChildFragmentManager().findFragmentByTag(TAG_COMMENT_DIALOG);
        if (comment instanceof CommentDialog) {
            ((CommentDialog) comment).setOnEditComplete(this::onCommentEdit);
        }
        Fragment expenses = getChildFragmentManager().findFragmentByTag(TAG_EXPENSES_DIALOG);
        if (expenses instanceof DriveExpensesDialog) {
            ((DriveExpensesDialog) expenses).setOnEditComplete(this::onTaxInfoEdit);
        }
    }

    private void saveRide() {
        // The progress bar stays visible until the reload started in onDone reports onDataLoaded.
        showLoading(true);
        new EditRideTask(this).execute(mRide);
    }

    @Override
    public void onDone(boolean success) {
        // A failed save also reloads the ride. The isAdded check skips the refresh when the task
        // finishes after the screen is detached.
        if (isAdded()) {
            // This runs onPrepareOptionsMenu again, so the business check mark follows the edited
            // ride.
            getActivity().invalidateOptionsMenu();
            loadRide();
        }
    }

    private void loadRide() {
        LogbookRideDetailFragment fragment = getDetailFragment();
        // Before onViewCreated has added the child, or without a ride or car, nothing loads and
        // the progress bar is not shown.
        if (fragment != null && mRide != null && mCar != null) {
            showLoading(true);
            fragment.setData(this, mCar, mRide.getId());
        }
    }

    @Nullable
    private LogbookRideDetailFragment getDetailFragment() {
        // Returns null while the screen is not added, so loadRide called through onDone after
        // detaching does nothing.
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.logbook_detail_container);
            if (fragment instanceof LogbookRideDetailFragment) {
                return (LogbookRideDetailFragment) fragment;
            }
        }
        return null;
    }

    private void showLoading(boolean loading) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStartLoading() {
        showLoading(true);
    }

    @Override
    public void onDataLoaded(@Nullable List<RideItem> items) {
        // The items are not used here. The progress bar is hidden even when the list is null.
        showLoading(false);
    }

    @Override
    public void openFragment(Fragment fragment, String title) {
        // Opened over this detail in the logbook container, so back returns here.
        AddonScreen parent = getParentScreen();
        // When no transaction can be committed now, or there is no parent screen, the fragment is
        // not opened and nothing is queued.
        if (isTransactionSave() && parent != null) {
            parent.getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_logbook, fragment, title)
                    .addToBackStack(title)
                    .commit();
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_logbook_detail";
    }
}
