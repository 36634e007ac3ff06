/*
 * Shows the rides of the currently selected car as a paged list on the car display. Each resume
 * starts a cursor load of cars whose status is SELECTED. When that load finishes, the first row
 * becomes the current car, or the car is cleared when there is none, and the rides loader is
 * restarted for it. The rides result fills the adapter and toggles the error view. onLoadFinished
 * uses adapter and errorView, which are only assigned in onViewCreated.
 */
package cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.screen;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.auto.sdk.ui.CarLayoutManager;
import com.google.android.apps.auto.sdk.ui.CarRecyclerView;
import com.google.android.apps.auto.sdk.ui.PagedListView;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.adapter.LogbookOverviewAdapter;
import cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.loader.RidesLoader;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;

/**
 * Logbook overview screen
 */
public class OverviewAutoScreen extends AutoAddonScreen implements LoaderManager.LoaderCallbacks<Cursor> {

    private PagedListView pagedListView;
    private LogbookOverviewAdapter adapter;
    private LinearLayout errorView;
    /**
     * Selected car from the most recent car load, handed to each new RidesLoader; null when no car
     * has status SELECTED.
     */
    private CarEntity carEntity;

    @Override
    public int getScreenTitle() {
        return R.string.logbook_auto_overview;
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    @Override
    public void onResume() {
        super.onResume();
        //Start loading of selected car
        getLoaderManager().initLoader(R.id.loader_logbook_car_auto, null, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logbook_auto_screen_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorView = view.findViewById(R.id.errorView);
        pagedListView = view.findViewById(R.id.pages);
        pagedListView.setLightMode();

        // The cast requires the paged list's recycler view to use a CarLayoutManager; any other
        // layout manager throws ClassCastException here.
        CarLayoutManager manager = (CarLayoutManager) pagedListView.getRecyclerView().getLayoutManager();
        manager.setOffsetRows(true);

        adapter = new LogbookOverviewAdapter(getContext());
        CarRecyclerView recyclerView = pagedListView.getRecyclerView();
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Dispatches on the loader id and returns null for any id other than the car and ride loaders.
     * The car query orders by skodaName and then userName, so when several cars are selected the
     * row later taken from moveToFirst is the first in that order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, @Nullable Bundle params) {
        Loader<Cursor> loader = null;

        if (R.id.loader_logbook_car_auto == loaderId) {
            loader = new CursorLoader(Application.getInstance(), CarEntity.CONTENT_URI, null,
                    "status = ?", new String[] { CarEntity.Status.SELECTED.name() }, "skodaName ASC, userName ASC");
        }else if(R.id.loader_logbook_ride_auto == loaderId){
            // errorView is still null if this runs before onViewCreated. It is hidden while rides
            // load and shown again by onLoadFinished only when the list is empty.
            if(errorView != null){
                errorView.setVisibility(View.GONE);
            }
            // Uses carEntity as it stands now, which may be null, so the ride loader must be
            // restarted whenever the car changes.
            loader = new RidesLoader(getContext(), carEntity);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Ride results are read from the loader itself rather than from the cursor argument.
        if(loader instanceof RidesLoader){
            RidesLoader ridesLoader = (RidesLoader) loader;
            adapter.setItems(ridesLoader.getRides());
            if(ridesLoader.getRides().isEmpty()){
                errorView.setVisibility(View.VISIBLE);
            }else{
                errorView.setVisibility(View.GONE);
            }
        }else{
            // Only the first matching car row is used. An empty or null cursor clears the current
            // car.
            if(cursor != null && cursor.moveToFirst()){
                CarEntity tmpCar = new CarEntity(cursor);
                if(carEntity == null){
                    carEntity = tmpCar;
                }else{
                    // A row with the same VIN keeps the existing object, so only a change of VIN
                    // replaces it.
                    if(!carEntity.vin.equals(tmpCar.vin)){
                        carEntity = tmpCar;
                    }
                }
            }else{
                carEntity = null;
            }
            // Runs after every car load, even when the car is unchanged, so the ride list is
            // always refreshed.
            reload();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * restartLoader discards the previous RidesLoader and builds a new one with the current
     * carEntity. initLoader would keep the old loader and its old car.
     */
    private void reload() {
        getLoaderManager().restartLoader(R.id.loader_logbook_ride_auto, null, OverviewAutoScreen.this);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_logbook_list";
    }
}
