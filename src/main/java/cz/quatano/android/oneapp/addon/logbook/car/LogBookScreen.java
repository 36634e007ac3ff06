/*
 * Car-mode screen that lists the current vehicle's rides as vertical pages of three. The VIN lives
 * in the fragment arguments under "vin". The cursor loader reads it when created, and onDataUpdate
 * replaces it and restarts the loader when the vehicle reported by the MIB data client changes.
 * The screen listens for VehicleID updates only between onResume and onPause. Each non-empty
 * result is swapped into LogbookAdapter, which splits the cursor into pages.
 */
package cz.quatano.android.oneapp.addon.logbook.car;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.util.List;

public class LogBookScreen extends CarModeAddonScreen
        implements LoaderManager.LoaderCallbacks<Cursor>, DataListener<VehicleID> {

    /**
     * Arguments key for the VIN. The fragment must have arguments set, because getArguments() is
     * dereferenced without a null check here, in onCreateLoader and in onDataUpdate.
     */
    private static final String ARG_VIN = "vin";
    private VerticalPagerBundle mPagerBundle;
    private LogbookAdapter mAdapter;
    private TextView mEmptyText;
    private ProgressBar mProgress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logbook_car_screen, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With these cleared, the null check in onLoadFinished drops any result that arrives after
        // destruction.
        mPagerBundle = null;
        mEmptyText = null;
        mProgress = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPagerBundle = view.findViewById(R.id.pager_bundle);
        mEmptyText = view.findViewById(R.id.empty);
        mProgress = view.findViewById(R.id.progress);

        mAdapter = new LogbookAdapter(getChildFragmentManager());
        mPagerBundle.setAdapter(mAdapter);

        mPagerBundle.setPageTransformer(true, new CarHomeScreenPageTransformer());

        // Without a VIN the first load is postponed until onDataUpdate supplies one.
        String vin = getArguments().getString(ARG_VIN);

        if (vin != null) {
            getLoaderManager().initLoader(R.id.loader_logbook_car, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is released in onPause, so vehicle changes are only followed while the
        // screen is resumed.
        Application.getInstance().getMibDataClient().addDataListener(this, VehicleID.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getInstance().getMibDataClient().releaseDataListener(this);
    }

    /**
     * id and args are ignored. The VIN is read from the arguments when the loader is created,
     * which is why onDataUpdate writes the arguments before restarting.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;

        String vin = getArguments().getString(ARG_VIN);

        // Keeps rides of this VIN with total_distance of at least 100 that neither visibility
        // column hides. A NULL in either column counts as visible. Newest rides come first.
        loader = new CursorLoader(
                getContext(),
                RideEntry.CONTENT_URI,
                null,
                "vin = ? AND ((total_distance >= 100) " +
                        "AND (is_visible IS NULL OR is_visible = 1) " +
                        "AND (logbookVisible IS NULL OR logbookVisible = 1))",
                new String[]{ vin },
                "start_time DESC"
        );

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Skipped before onViewCreated and after onDestroy, when these views are null.
        if (mEmptyText != null && mPagerBundle != null && mProgress != null) {
            // All three views are hidden first and then exactly one is shown, so the progress bar
            // disappears after the first result.
            mEmptyText.setVisibility(View.GONE);
            mPagerBundle.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            // For a null, closed or empty cursor the adapter is not swapped and keeps its previous
            // cursor behind the hidden pager.
            if(data == null || data.isClosed() || data.getCount() <= 0) {
                mEmptyText.setVisibility(View.VISIBLE);
            }else{
                mPagerBundle.setVisibility(View.VISIBLE);
                // The adapter closes its previous cursor if it is a different object.
                mAdapter.swapCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_logbook_list";
    }

    @Override
    public void onDataUpdate(@NonNull VehicleID data) {
        // The update is posted to the main thread because it changes arguments and drives the
        // loader manager.
        ThreadUtils.runOnMainThread(() -> {
            String vin = data.getId();
            // A null VIN or a repeat of the current one is ignored. forceLoad makes the restarted
            // loader fetch at once.
            if (vin != null && !vin.equals(getArguments().getString(ARG_VIN))) {
                getArguments().putString(ARG_VIN, vin);
                getLoaderManager().restartLoader(R.id.loader_logbook_car, null, LogBookScreen.this).forceLoad();
            }
        }, null);
    }

    @Override
    public int getTabContentContainerResId() {
        // Returns no tab container id and no tabs.
        return 0;
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        return null;
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {
    }
}
