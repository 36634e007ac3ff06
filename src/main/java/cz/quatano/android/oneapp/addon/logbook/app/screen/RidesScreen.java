/*
 * Shows the logbook's list of recorded rides for the selected car, optionally limited to a date
 * range, and starts exports of that list. The car-select delegate reports the chosen car to
 * onCarSelectionChange, which stores it in mCars and calls reload. reload restarts the rides
 * loader; onCreateLoader turns the six date fields into a start and end time, and onLoadFinished
 * fills the adapter, the empty view and the share menu item. The date range comes from the date
 * picker through onDateSet, is cleared by the time-range button, and survives recreation through
 * the saved instance state. Export choices become a filter sent to the export service, whose
 * result returns as a bus event handled only while the screen is resumed, and a shared loading
 * overlay fades in on each reload or export and out when data or a result arrives.
 */
package cz.quatano.android.oneapp.addon.logbook.app.screen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.adapter.RidesAdapter;
import cz.quatano.android.oneapp.addon.logbook.app.dialog.ExportLogbookDialog;
import cz.quatano.android.oneapp.addon.logbook.app.export.ExportEvent;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportType;
import cz.quatano.android.oneapp.addon.logbook.app.export.service.ExportLogbookCriteriaFilter;
import cz.quatano.android.oneapp.addon.logbook.app.export.service.ExportLogbookService;
import cz.quatano.android.oneapp.addon.logbook.app.listener.RideClickListener;
import cz.quatano.android.oneapp.addon.logbook.app.listener.SwipeToDelete;
import cz.quatano.android.oneapp.addon.logbook.app.loader.RidesLoader;
import cz.quatano.android.oneapp.addon.logbook.app.model.CheckableCarEntity;
import cz.quatano.android.oneapp.addon.logbook.app.util.DefaultAnimationListener;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.ui.EmptyErrorView;
import cz.quatano.android.oneapp.addonlib.tools.utils.CarSelectMenuDelegate;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Main screen of e-logbook containing lists of recorded rides
 */
public class RidesScreen extends AppModeAddonScreen implements LoaderManager.LoaderCallbacks<Cursor>,
    RideClickListener, DatePickerDialog.OnDateSetListener, CarSelectMenuDelegate.CarSelectChangeListener {

    /**
     * Sentinel for every part of the start and end dates; a range counts as set when mEndYear
     * differs from it, and the clear button resets all six fields to it.
     */
    public static final int NOT_SELECTED = -1;
    /** Keys of the selected date range in the saved instance state */
    private static final String ARG_START_DATE = "start_date";
    private static final String ARG_START_MONTH = "start_month";
    private static final String ARG_START_YEAR = "start_year";
    private static final String ARG_END_DATE = "end_date";
    private static final String ARG_END_MONTH = "end_month";
    private static final String ARG_END_YEAR = "end_year";
    /**
     * Duration in milliseconds of each loading fade, also used as the delay before pull-to-refresh
     * is re-enabled after a swipe.
     */
    private static final int LOADING_TRANSITION_DURATION = 500;
    /**
     * Tag under which the export dialog is shown, so onResume can find the same dialog after
     * recreation and reattach its callback.
     */
    private static final String TAG_EXPORT_DIALOG = "expDialog";

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private FrameLayout mLoadingView;
    private EmptyErrorView mLayoutError;
    /**
     * Package-private; a pull on it calls reload, and the swipe callback below switches it on and
     * off.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageButton mBtnTimeRange;
    private RelativeLayout mLayoutTimeRange;
    private TextView mTxtTimeRange;
    /**
     * Null until the options menu is created; visibility chosen before that is kept in
     * mIsShareMenuItemVisible and applied when the menu appears.
     */
    private MenuItem logBookShareMenuItem;
    private boolean mIsShareMenuItemVisible = false;
    /**
     * True while a fade-out of the loading view runs; showLoading(true) uses it to reverse an
     * unfinished fade-out, and the animation end hides the view only while it is still true.
     */
    private boolean mLoadingFadingOut = false;

    private CarSelectMenuDelegate mCarSelectMenuDelegate;
    /**
     * Holds the one selected car or is null when none is selected; only onCarSelectionChange
     * replaces it, and the export and detail screens use its first element.
     */
    private ArrayList<CheckableCarEntity> mCars;

    /** Adapter for recycle view */
    private RidesAdapter mRidesAdapter;
    /** Sticky decoration */
    private StickyHeaderDecoration mStickyHeaderDecoration;
    /**
     * Handles the swipe gestures; each callback below forwards to it and skips that step while it
     * is null.
     */
    SwipeToDelete mSwipeToDeleteListener;

    /**
     * Allows left swipes only and no drag directions; pull-to-refresh is switched off while a row
     * is offset, so a horizontal swipe and a pull do not both act.
     */
    private ItemTouchHelper.SimpleCallback mSimpleCallback = new ItemTouchHelper.SimpleCallback(0,
        ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
            if (mSwipeToDeleteListener != null) {
                // Without a listener no drag move is accepted.
                return mSwipeToDeleteListener.onMove(recyclerView, viewHolder, target);
            } else {
                return false;
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            if (mSwipeToDeleteListener != null) {
                mSwipeToDeleteListener.onSwiped(viewHolder, swipeDir);
            }
            if (mSwipeRefreshLayout != null) {
                // Turns pull-to-refresh back on after the same 500 ms used for the loading fade,
                // since onChildDraw may have left it off while the row was offset.
                mSwipeRefreshLayout.postDelayed(
                    () -> mSwipeRefreshLayout.setEnabled(true), LOADING_TRANSITION_DURATION);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (mSwipeToDeleteListener != null) {
                mSwipeToDeleteListener.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                    isCurrentlyActive);
            }
            if (mSwipeRefreshLayout != null) {
                // Enabled only when the row is back at dX 0, so a row being dragged left with a
                // negative dX disables pull-to-refresh.
                mSwipeRefreshLayout.setEnabled(dX == 0);
            }
        }
    };

    /**
     * The date fields hold Calendar values, so months are zero-based: January is 0 and December
     * 11.
     */
    private int mEndYear = NOT_SELECTED;
    private int mEndMonth = NOT_SELECTED;
    private int mEndDate = NOT_SELECTED;
    private int mStartYear = NOT_SELECTED;
    private int mStartMonth = NOT_SELECTED;
    private int mStartDate = NOT_SELECTED;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the saved state so it can restore its own car selection; it is wired to the
        // listener and toolbar later, in onViewCreated.
        mCarSelectMenuDelegate
            = new CarSelectMenuDelegate(Application.getInstance(),
            getLoaderManager(), getFragmentManager(), savedInstanceState);

        // Restores the range written by onSaveInstanceState; a missing key falls back to
        // NOT_SELECTED, so an absent range stays unset.
        if (savedInstanceState != null) {
            mEndYear = savedInstanceState.getInt(ARG_END_YEAR, NOT_SELECTED);
            mEndMonth = savedInstanceState.getInt(ARG_END_MONTH, NOT_SELECTED);
            mEndDate = savedInstanceState.getInt(ARG_END_DATE, NOT_SELECTED);
            mStartYear = savedInstanceState.getInt(ARG_START_YEAR, NOT_SELECTED);
            mStartMonth = savedInstanceState.getInt(ARG_START_MONTH, NOT_SELECTED);
            mStartDate = savedInstanceState.getInt(ARG_START_DATE, NOT_SELECTED);
        }

        showLoading(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set before init, so any selection reported during init already reaches
        // onCarSelectionChange.
        mCarSelectMenuDelegate.setListener(this);
        mCarSelectMenuDelegate.init();
        if (mToolbar != null) {
            mCarSelectMenuDelegate.setToolbar(mToolbar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so onLogbookExportEvent is called only
        // while the screen is resumed.
        Application.getInstance().getBus().register(this);
        // Rebuilds the range label and bar from the fields restored in onCreate.
        updateVisibilityOfTimeRange();

        // restore possible export dialog listener when recreated
        ExportLogbookDialog dialog = (ExportLogbookDialog) (getFragmentManager()
            .findFragmentByTag(TAG_EXPORT_DIALOG));
        if (dialog != null) {
            dialog.setOnExportSelectedAction(this::onExportItemSelected);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads back.
        outState.putInt(ARG_END_DATE, mEndDate);
        outState.putInt(ARG_END_MONTH, mEndMonth);
        outState.putInt(ARG_END_YEAR, mEndYear);
        outState.putInt(ARG_START_DATE, mStartDate);
        outState.putInt(ARG_START_MONTH, mStartMonth);
        outState.putInt(ARG_START_YEAR, mStartYear);
        mCarSelectMenuDelegate.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        Application.getInstance().getBus().unregister(this);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_rides, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mLoadingView = (FrameLayout) rootView.findViewById(R.id.loading_view);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mBtnTimeRange = (ImageButton) rootView.findViewById(R.id.logbook_btn_rides_time_range);
        mLayoutTimeRange = (RelativeLayout) rootView.findViewById(R.id.logbook_layout_rides_time_range);
        mTxtTimeRange = (TextView) rootView.findViewById(R.id.logbook_txt_rides_time_range);
        mLayoutError = (EmptyErrorView) rootView.findViewById(R.id.error_layout);
        // Clears the whole range, which hides the range bar and makes onCreateLoader load every
        // ride of the car again.
        mBtnTimeRange.setOnClickListener(view -> {
            mStartDate = NOT_SELECTED;
            mStartMonth = NOT_SELECTED;
            mStartYear = NOT_SELECTED;
            mEndDate = NOT_SELECTED;
            mEndMonth = NOT_SELECTED;
            mEndYear = NOT_SELECTED;

            updateVisibilityOfTimeRange();
            reload();
        });

        // A pull runs reload, which stops the spinner at once and shows the loading overlay
        // instead.
        mSwipeRefreshLayout.setOnRefreshListener(this::reload);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.skoda_green);

        mToolbar.setTitle(R.string.logbook);
        setSupportActionBar(mToolbar);
        setNavigationDrawerEnabled(true, StartScreen.class);

        mRidesAdapter = new RidesAdapter(this);
        mStickyHeaderDecoration = new StickyHeaderDecoration(mRidesAdapter);
        // Index 0 puts the sticky header decoration first among the list's item decorations.
        mRecyclerView.addItemDecoration(mStickyHeaderDecoration, 0);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager
            .VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Passes the top visible position to the adapter together with the decoration so
                // the sticky header can follow the scrolled list.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                mRidesAdapter.setFirstVisible(firstVisibleItemPosition, mStickyHeaderDecoration);
            }
        };
        mRecyclerView.addOnScrollListener(onScrollListener);
        mRecyclerView.setAdapter(mRidesAdapter);
        // Built from mRidesAdapter, so it must come after the adapter is created.
        mSwipeToDeleteListener = new SwipeToDelete(getContext(), mRidesAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mSimpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Without this flag onCreateOptionsMenu is not called for this screen.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.screen_rides, menu);
        // The car delegate gets the menu; the share item then takes the visibility stored by the
        // last load, since loading can finish before the menu exists.
        mCarSelectMenuDelegate.setMenu(menu);
        logBookShareMenuItem = menu.findItem(R.id.menu_share);
        logBookShareMenuItem.setVisible(this.mIsShareMenuItemVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle custom menu items
        final int itemId = item.getItemId();
        // Checked in order: calendar, share, then the car delegate; anything none of them handles
        // goes to the superclass.
        if (itemId == R.id.menu_calendar) {
            showCalendarDialog();
            return true;
        } else if (itemId == R.id.menu_share) {
            showExportSelectionDialog();
            return true;
        }
        // should work for car selection menu item
        else if (mCarSelectMenuDelegate.onOptionsItemSelected(item)) {
            return true;
        }
        // fallback for other items (ie. overflow/drawer menu button)
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show the calendar dialog.  (if something is already selected, set the values as dates)
     */
    private void showCalendarDialog() {
        DatePickerDialog dpd;
        // With no range set the picker opens on today; otherwise it opens on the current range,
        // e.g. start 1 March and end 31 March reopen as that range.
        if (mEndYear == NOT_SELECTED) {
            Calendar cal = Calendar.getInstance();
            final int currentYear = cal.get(Calendar.YEAR);
            final int currentMonth = cal.get(Calendar.MONTH);
            final int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            dpd = DatePickerDialog.newInstance(this, currentYear, currentMonth, currentDay);
        } else {
            dpd = DatePickerDialog.newInstance(this,
                mStartYear, mStartMonth, mStartDate,
                mEndYear, mEndMonth, mEndDate);
        }
        dpd.setThemeDark(true);
        // Shown through the activity's fragment manager rather than this screen's.
        dpd.show(getActivity().getFragmentManager(), dpd.getTag());
    }

    /**
     * Show the dialog asking what exactly should be exported
     */
    private void showExportSelectionDialog() {
        ExportLogbookDialog dialog = new ExportLogbookDialog();
        dialog.setOnExportSelectedAction(this::onExportItemSelected);
        dialog.show(getFragmentManager(), TAG_EXPORT_DIALOG);
    }

    /**
     * Callback for user decision for what he wants to export
     */
    private void onExportItemSelected(ELogbookExportFormat format, ELogbookExportType exportType,
                                      boolean logbookSelected) {
        // -1 marks an unmapped value; formats map XML to 0, CSV to 1 and PDF to 2, and types map
        // OVERVIEW to 0 and DETAIL to 1.
        int parsedFormat = -1;
        int parsedType = -1;
        switch (format) {
            case XML:
                parsedFormat = 0;
                break;
            case CSV:
                parsedFormat = 1;
                break;
            case PDF:
                parsedFormat = 2;
                break;
            default:
                Timber.e("Unsupported Export Format " + format);
        }
        switch (exportType) {
            case OVERVIEW:
                parsedType = 0;
                break;
            case DETAIL:
                parsedType = 1;
                break;
            default:
                Timber.e("Unsupported Export Type " + exportType);
        }

        // An export starts only when the format was mapped.
        if (parsedFormat != -1) {
            showLoading(true);

            Calendar cal = Calendar.getInstance();
            // Start is 00:00:00.000 of the first day and end 23:59:59.999 of the last day, so both
            // days are included; an unset side is sent as -1.
            long startTime = mStartDate != NOT_SELECTED && mStartMonth != NOT_SELECTED && mStartYear != NOT_SELECTED ?
                getCalendarMillis(cal, mStartYear, mStartMonth, mStartDate, 0, 0, 0, 0) : -1;
            long endTime = mEndDate != NOT_SELECTED && mEndMonth != NOT_SELECTED && mEndYear != NOT_SELECTED ?
                getCalendarMillis(cal, mEndYear, mEndMonth, mEndDate, 23, 59, 59, 999) : -1;

            Intent intent = new Intent(new Intent(getActivity(), ExportLogbookService.class));
            // The filter carries the first selected car, so the export covers the same car the
            // list shows.
            intent.putExtra("filter", new ExportLogbookCriteriaFilter(parsedFormat,
                parsedType, mCars.get(0), true, startTime, endTime, logbookSelected));

            Context context = getContext();
            // enqueueWork needs a context, so nothing is queued when the screen has none.
            if (context != null) {
                ExportLogbookService.enqueueWork(getContext(), intent);
            }
        }
    }

    /**
     * Show or hide loading indicator.
     */
    private void showLoading(final boolean loading) {
        // Animates only when the visibility actually has to change or a fade-out has to be
        // reversed, so repeated calls with the same value do not restart the fade-in. Does
        // nothing while the view is not inflated.
        boolean workToDo = mLoadingView != null
            && ((mLoadingView.getVisibility() == View.VISIBLE && !loading)
            || ((mLoadingView.getVisibility() != View.VISIBLE || mLoadingFadingOut) && loading));
        // Example: the view is visible and fading out, so showLoading(true) passes because
        // mLoadingFadingOut is true, and a fade-in from 0 to 1 replaces the fade-out.
        if (workToDo) {
            // A fade-in runs alpha from 0 to 1 and a fade-out from 1 to 0, each lasting
            // LOADING_TRANSITION_DURATION.
            final AlphaAnimation animation = loading ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            animation.setDuration(LOADING_TRANSITION_DURATION);
            animation.setAnimationListener(new DefaultAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mLoadingView != null) {
                        // Making the view visible when the animation starts lets a fade-in be seen
                        // on a view that was GONE.
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the view only for a fade-out whose flag no later fade-in has cleared,
                    // so an old fade-out ending late does not hide a newer overlay.
                    if (mLoadingView != null && !loading && mLoadingFadingOut) {
                        mLoadingFadingOut = false;
                        mLoadingView.setVisibility(View.GONE);
                    }
                    mLoadingView.clearAnimation();
                }
            });
            // Set before the animation starts, so the flag always describes the animation now
            // running.
            mLoadingFadingOut = !loading;
            mLoadingView.startAnimation(animation);
        }
    }

    @Override
    public void onRideSelected(RideEntry ride, View view) {
        // Uses the parent screen's child fragment manager so the detail screen replaces this list
        // inside container_logbook.
        FragmentManager fragmentManager = getParentScreen().getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container_logbook, DetailScreen.init(ride, mCars.get(0)));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added to the back stack so Back returns to the list.
        ft.addToBackStack(DetailScreen.class.getName());
        ft.commit();
    }

    /**
     * Get calendar in millis calculated from day and time
     */
    public long getCalendarMillis(Calendar calendar, int year, int month, int date, int hour, int minute,
                                  int second, int millis) {
        // Every field from day to millisecond is set, so a Calendar reused across calls, as the
        // callers do, keeps no time of day from the previous call; Calendar is lenient by default,
        // so day 32 of January (month 0) becomes 1 February.
        calendar.set(Calendar.DAY_OF_MONTH, date);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onDateSet(DatePickerDialog dialog,
                          int yearStart, int monthStart, int dayStart,
                          int yearEnd, int monthEnd, int dayEnd) {
        mStartYear = yearStart;
        mStartMonth = monthStart;
        mStartDate = dayStart;

        Calendar cal = Calendar.getInstance();
        long startMillis = getCalendarMillis(cal, yearStart, monthStart, dayStart, 0, 0, 0, 0);
        long endMillis = getCalendarMillis(cal, yearEnd, monthEnd, dayEnd, 0, 0, 0, 0);

        // Both days are compared at midnight; if the end comes before the start the range becomes
        // that single start day, e.g. start 10 May and end 5 May give 10 May to 10 May.
        if (startMillis <= endMillis) {
            mEndYear = yearEnd;
            mEndMonth = monthEnd;
            mEndDate = dayEnd;
        } else {
            mEndYear = mStartYear;
            mEndMonth = mStartMonth;
            mEndDate = mStartDate;
        }
        updateVisibilityOfTimeRange();
        reload();
    }

    /**
     * Trigger reloading of data
     */
    private void reload() {
        // Stops the pull-to-refresh spinner, since the loading overlay shows progress instead.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        showLoading(true);
        // restartLoader discards the earlier loader, so onCreateLoader runs again with the current
        // car and date fields.
        getLoaderManager().restartLoader(R.id.loader_rides, null, this);
    }

    /**
     * Update UI depending on selected date range
     */
    public void updateVisibilityOfTimeRange() {
        // Only a set end year shows the bar; the label uses the same inclusive bounds as the
        // export, as short locale dates joined by " - ".
        if (mEndYear != NOT_SELECTED) {
            Calendar cal = Calendar.getInstance();
            // use explicit start and end time to display UI corresponding with
            // time boundaries as if it was set explicitly
            long startTime = mStartDate != NOT_SELECTED && mStartMonth != NOT_SELECTED && mStartYear != NOT_SELECTED ?
                getCalendarMillis(cal, mStartYear, mStartMonth, mStartDate, 0, 0, 0, 0) : -1;
            long endTime = mEndDate != NOT_SELECTED && mEndMonth != NOT_SELECTED && mEndYear != NOT_SELECTED ?
                getCalendarMillis(cal, mEndYear, mEndMonth, mEndDate, 23, 59, 59, 999) : -1;

            java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
            java.text.DateFormat dateFormat2 = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

            String str = dateFormat.format(new Date(startTime)) + " - " + dateFormat2.format(new Date(endTime));
            mTxtTimeRange.setText(str);
        }
        mLayoutTimeRange.setVisibility(mEndYear != NOT_SELECTED ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Hides the empty view left by the previous load while new data is loading.
        if (mLayoutError != null) {
            mLayoutError.setVisibility(View.GONE);
        }
        // Both years unset means no range, so all rides of the selected cars are loaded.
        if (mEndYear == mStartYear && mStartYear == NOT_SELECTED) {
            return new RidesLoader(getContext(), mCars);
        } else {
            Calendar cal = Calendar.getInstance();
            // end is the start of the day following the selected end date
            long start = mStartDate != NOT_SELECTED && mStartMonth != NOT_SELECTED && mStartYear != NOT_SELECTED ?
                getCalendarMillis(cal, mStartYear, mStartMonth, mStartDate, 0, 0, 0, 0) : -1;
            // Example: end 31 January (month 0) becomes day 32, which the lenient Calendar turns
            // into 1 February 00:00, so rides on 31 January still fall before the end.
            long end = mEndDate != NOT_SELECTED && mEndMonth != NOT_SELECTED && mEndYear != NOT_SELECTED ?
                getCalendarMillis(cal, mEndYear, mEndMonth, mEndDate + 1, 0, 0, 0, 0) : -1;

            // Only a filtered load marks the achievement and tags the logbook filter call to
            // action.
            GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_22);
            CtaNames.tagCta(getContext(), "logbook", "filter");

            return new RidesLoader(getContext(), mCars, start, end);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader instanceof RidesLoader) {
            RidesLoader ridesLoader = (RidesLoader) loader;
            mRidesAdapter.setData(ridesLoader.getRides());
            // The header cache is cleared because its headers were built from the old data.
            mStickyHeaderDecoration.clearHeaderCache();
            showLoading(false);
            // An empty result hides the share item and shows the empty view: with no range it
            // shows the no-data image and the rides texts, and with a range only the time title,
            // with image and message cleared.
            if (ridesLoader.getRides().isEmpty()) {
                updateVisibilityOfShareMenuItem(false);
                mLayoutError.setVisibility(View.VISIBLE);
                if (mEndYear == mStartYear && mStartYear == NOT_SELECTED) {
                    mLayoutError.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                        .drive_logbook_no_data));
                    mLayoutError.setMessage(getString(R.string.logbook_txt_error_desc));
                    mLayoutError.setTitle(getString(R.string.logbook_txt_error_title_rides));
                } else {
                    mLayoutError.setImageDrawable(null);
                    mLayoutError.setMessage(null);
                    mLayoutError.setTitle(getString(R.string.logbook_txt_error_title_time));
                }
            } else {
                // A non-empty list shows the share item and hides the empty view.
                checkRidesAndUpdateMenu(ridesLoader.getRides());
                mLayoutError.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The overlay covers the list while the loader's data is no longer available.
        showLoading(true);
    }

    @Override
    public void onCarSelectionChange(@Nullable CarEntity selectedCar) {
        if (selectedCar != null) {
            // Reloads only when the car changes, compared by VIN with the current first car;
            // choosing the same car again does nothing.
            if (mCars == null || mCars.isEmpty() || !selectedCar.vin.equals(mCars.get(0).vin)) {
                mCars = new ArrayList<>();
                mCars.add(new CheckableCarEntity(selectedCar));
                reload();
            }
        } else if (mCars != null) {
            mCars = null;
            reload();
        }
    }

    @Override
    protected @Nullable
    String getGtmValue() {
        return "appmode_logbook_list";
    }

    @Subscribe
    public void onLogbookExportEvent(ExportEvent event) {
        // Views are touched only on the main thread, and every result first hides the loading
        // overlay.
        ThreadUtils.runOnMainThread(() -> {
            showLoading(false);

            // Show info only on failure or when there is nothing to export
            if (event.getResult() == 100) {
                // Result 100 shows the failure text and result 300, below, the no-data text; any
                // other result shows no message.
                if (isAdded() && this.getView() != null) {
                    showSnackMessage(R.string.logbook_exp_failed_msg);
                }
            } else if (event.getResult() == 300) {
                if (isAdded() && this.getView() != null) {
                    showSnackMessage(R.string.logbook_exp_no_data_msg);
                }
            }
        }, null);
    }

    private void updateVisibilityOfShareMenuItem(boolean visibility) {
        // Stored so that onCreateOptionsMenu can apply it when the menu is created after the data.
        mIsShareMenuItemVisible = visibility;
        if (logBookShareMenuItem != null){
            logBookShareMenuItem.setVisible(visibility);
        }
    }

    private void showSnackMessage(@StringRes int message) {
        // Snackbar.make needs this screen's view, so nothing is shown once the screen is detached
        // or has no view.
        if (isAdded() && this.getView() != null) {
            Snackbar snackbar = Snackbar
                .make(this.getView(), message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    private void checkRidesAndUpdateMenu(List<RideEntry> rides) {
       // Share is offered only for a non-empty list; a null list counts as empty.
       boolean isShareMenuVisible =  rides != null && !rides.isEmpty();
       updateVisibilityOfShareMenuItem(isShareMenuVisible);
    }
}
