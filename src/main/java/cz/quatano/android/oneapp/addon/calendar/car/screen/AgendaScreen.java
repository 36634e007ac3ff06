/*
 * Shows the calendar agenda in car mode as a vertical pager of three-event pages once
 * READ_CALENDAR is granted. onViewCreated wires the pager to an AgendaPageAdapter and shows the
 * progress bar. onResume then either starts the loader or runs the permission flow, and backs out
 * of the screen when isMirrorLinkConnected reports true without permission. onLoadFinished hands
 * the list to the adapter or shows the empty text. The permission flow keeps a request-in-progress
 * flag in the arguments Bundle and a do-not-ask-again flag in a field that onStop resets.
 * goneLayout hides all four state views before each state makes one of them visible.
 */
package cz.quatano.android.oneapp.addon.calendar.car.screen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.calendar.adapter.AgendaPageAdapter;
import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.addon.calendar.loader.CalendarLoader;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarBaseActivity;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.lib.utils.GtmAppListener;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.util.List;

/**
 * {@link CarModeAddonScreen} displaying list of {@link CalendarEvent}.
 */
public class AgendaScreen extends CarModeAddonScreen
        implements CarBaseActivity.MlDisplayChangeListener, LoaderManager.LoaderCallbacks<List<CalendarEvent>> {

    /**
     * Id for permissions request
     */
    private static final int PERMISSIONS_REQUEST_CODE = 7;

    /**
     * Key for indicator, if permissions request is in progress.
     */
    private static final String ARG_REQUEST_IN_PROGRESS = "permissionsRequestInProgress";


    /**
     * Bundle of page adapter.
     */
    private VerticalPagerBundle mPager;

    /**
     * Adapter for {@link #mPager}.
     */
    private AgendaPageAdapter mAdapter;

    /**
     * ProgressBar, shown while data are being loaded.
     */
    private ProgressBar mProgress;

    /**
     * TextView, shown when there are no data.
     */
    private TextView mEmpty;

    /**
     * Container of permission info and button.
     */
    private View mPermissionsContainer;

    /**
     * User's decision on calendar permission.
     */
    private boolean mPermissionsDoNotAskAgain = false;

    /**
     * Button, which shows permission settings to user.
     */
    private Button mPermissionsButton;

    /**
     * The arguments Bundle is created in the constructor so ARG_REQUEST_IN_PROGRESS has somewhere
     * to live; it stays with the fragment's arguments rather than with its views.
     */
    public AgendaScreen() {
        setArguments(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_screen_agenda, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop, so after the user comes back (for example from the app settings screen)
        // requestPermissions asks the system again instead of short-circuiting. A permanent denial
        // is then detected again in onRequestPermissionsResult.
        mPermissionsDoNotAskAgain = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear views
        mPager = null;
        mProgress = null;
        mEmpty = null;
        mPermissionsContainer = null;
        // The button's click lambdas call getArguments() and requestPermissions(), so they hold
        // this fragment; the listener is dropped together with the view.
        mPermissionsButton.setOnClickListener(null);
        mPermissionsButton = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (VerticalPagerBundle) view.findViewById(R.id.pager_bundle);

        // A new adapter is made for each view, on the child fragment manager, so the AgendaPage
        // fragments belong to this screen. It holds no data until swapData, and getCount returns 0
        // while its list is null.
        mAdapter = new AgendaPageAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setPageTransformer(true, new CarHomeScreenPageTransformer());

        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mEmpty = (TextView) view.findViewById(R.id.empty);
        mPermissionsContainer = view.findViewById(R.id.permissions_container);
        mPermissionsButton = (Button) view.findViewById(R.id.btn_settings);

        // Starts in the loading state; onResume decides afterwards between loading and the
        // permission flow.
        goneLayout();
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's own request code is handled here; any other code goes to super.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (getArguments() != null) {
                // Any result ends the pending request, so a later requestPermissions call may
                // prompt again.
                getArguments().putBoolean(ARG_REQUEST_IN_PROGRESS, false);
            }

            if (!checkPermissions()) {
                if (getActivity() == null) {
                    return;
                }

                // A true rationale means the user denied but can still be asked. The flag is set
                // back to true, so a repeated onResume goes through requestPermissions' direct
                // re-evaluation into this branch instead of prompting. Only the button click
                // clears the flag and prompts again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CALENDAR)) {
                    if (getArguments() != null) {
                        getArguments().putBoolean(ARG_REQUEST_IN_PROGRESS, true);
                    }
                    goneLayout();
                    mPermissionsContainer.setVisibility(View.VISIBLE);
                    mPermissionsButton.setText(R.string.calendar_permissions_denied_button);
                    mPermissionsButton.setOnClickListener(view -> {
                        if (getArguments() != null) {
                            getArguments().putBoolean(ARG_REQUEST_IN_PROGRESS, false);
                        }
                        requestPermissions();
                    });
                } else {
                    // A false rationale after a denial is treated as "don't ask again".
                    // requestPermissions stops prompting until onStop resets the field, and the
                    // button leads to the system settings page for this app.
                    mPermissionsDoNotAskAgain = true;
                    goneLayout();
                    mPermissionsContainer.setVisibility(View.VISIBLE);
                    mPermissionsButton.setText(R.string.calendar_permissions_denied_permanent_button);
                    mPermissionsButton.setOnClickListener(view -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:<name>" URI points the settings screen at this app. The
                        // activity is started only when MiscUtils.isActivityIntentAvailable
                        // reports a handler for the intent.
                        Uri uri = Uri.parse(String.format("package:%s", view.getContext().getPackageName()));
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (MiscUtils.isActivityIntentAvailable(getContext(),intent)) {
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Granted: load the events and log the grant through GtmAppListener.
                loadCalendar();
                GtmAppListener.getInstance().logCalendarPermissions();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission the screen registers for display-change callbacks; onPause removes
        // them. While connected it leaves with a back press instead of prompting. A host that is
        // not a CarActivity also just backs out.
        if (!checkPermissions()) {
            CarActivity activity = getCarActivity();
            if (activity != null) {
                activity.addMlDisplayChangeListener(this);
                if (activity.isMirrorLinkConnected()) {
                    activity.onBackPressed();
                } else {
                    requestPermissions();
                }
            } else if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            loadCalendar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CarActivity activity = getCarActivity();
        if (activity != null) {
            activity.removeMlDisplayChangeListener(this);
        }
    }

    private void requestPermissions() {
        if (getActivity() == null || getArguments() == null) {
            return;
        }
        // The system is asked only when no request is pending and the user has not chosen never to
        // be asked.
        if (!getArguments().getBoolean(ARG_REQUEST_IN_PROGRESS, false) && !mPermissionsDoNotAskAgain) {
            getArguments().putBoolean(ARG_REQUEST_IN_PROGRESS, true);
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.READ_CALENDAR},
                    PERMISSIONS_REQUEST_CODE);
        // Request already running or permanently denied: evaluate the current permission state directly
        } else {
            // The grantResults array is filled from checkSelfPermission, but
            // onRequestPermissionsResult reads the permission again through checkPermissions and
            // does not look at the arrays.
            onRequestPermissionsResult(PERMISSIONS_REQUEST_CODE,
                    new String[] {Manifest.permission.READ_CALENDAR},
                    new int[]{ ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)});
        }
    }

    /**
     * Prepares UI and request new Calendar data.
     */
    private void loadCalendar() {
        goneLayout();
        // Shows only the progress bar until onLoadFinished replaces it.
        mProgress.setVisibility(View.VISIBLE);
        // initLoader with the same id reuses an existing loader instead of restarting it. Repeated
        // onResume calls therefore get its existing result rather than a fresh query.
        getLoaderManager().initLoader(2, null, this);
    }

    /**
     * Checks {@link Manifest.permission#READ_CALENDAR} permission.
     *
     * @return true if permission is given otherwise false.
     */
    private boolean checkPermissions() {
        // Returns false when the fragment has no context, and callers treat that the same as a
        // denied permission.
        return getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cast {@link #getActivity() Activity} to {@link CarActivity}.
     *
     * @return {@link CarActivity} or null if cast failed.
     */
    @Nullable
    private CarActivity getCarActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof CarActivity)) {
            return null;
        }

        return (CarActivity) activity;
    }

    @Override
    public void onRemoteDisplayConnectionChanged(boolean connected) {
        // Only registered while the permission is missing. A connection that comes up without
        // permission closes the screen, matching the connected case in onResume.
        if (connected && !checkPermissions() && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    /**
     * Sets {@link #mPager}, {@link #mProgress}, {@link #mEmpty} and {@link #mPermissionsContainer} to GONE.
     */
    private void goneLayout() {
        // Each state change calls this first and then makes exactly one of these views visible.
        mPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        mPermissionsContainer.setVisibility(View.GONE);
    }

    /**
     * Create {@link CalendarLoader} for calendar events.
     *
     * @return {@link CalendarLoader} or null.
     */
    @Override
    public Loader<List<CalendarEvent>> onCreateLoader(int id, Bundle args) {
        // Null when detached, so no loader is created.
        if (getContext() != null) {
            return new CalendarLoader(getContext());
        }
        return null;
    }

    /**
     * Display calendar events.
     *
     * @param loader {@link CalendarLoader}.
     * @param data   {@link List<CalendarEvent> Items}.
     */
    @Override
    public void onLoadFinished(Loader<List<CalendarEvent>> loader,
                               List<CalendarEvent> data) {
        goneLayout();
        // For a non-empty list the pager is shown and swapData replaces the adapter's list. For
        // example, 7 events give ceil(7 / 3) = 3 pages, and the last page shows one event with its
        // two other slots invisible.
        if (data.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mPager.setVisibility(View.VISIBLE);
            mAdapter.swapData(data);
        }
    }

    /**
     * Don't do anything.
     *
     * @param loader {@link CalendarLoader}.
     */
    @Override
    public void onLoaderReset(Loader<List<CalendarEvent>> loader) {

    }


    /**
     * Don't do anything.
     */
    @Override
    public void onEditAvailabilityChanged(boolean isEditAvailable) {
    }

    /**
     * Get agenda's value for GTM tracking.
     *
     * @return gtm string for agenda screen.
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        // Name reported for screen tracking.
        return "carmode_cal_agenda";
    }



    /**
     * Get resource ID of the {@link #onCreateTabs()} container.
     *
     * @return 0 resource id.
     */
    @Override
    public int getTabContentContainerResId() {
        // Returns 0 because this screen has no tab content container.
        return 0;
    }

    /**
     * Returns {@link List<SharedUiDefinition>} as a content to render.
     *
     * @return {@code null}
     */
    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        // Returns null because this screen has no tabs.
        return null;
    }

}
