/*
 * Shows the car problems page for the connected vehicle in a paged list, filling a
 * CarProblemPageAdapter from live data and from a database lookup. Vehicle state, output power,
 * distance and engine type objects reach the @Subscribe handlers through the base class bus and go
 * straight to the adapter. A VehicleID restarts a cursor loader that finds the car by VIN and
 * passes its name, model and render to the adapter. Between onStart and onStop the screen also
 * listens for client state and resets the adapter on disconnect.
 */
package cz.quatano.android.oneapp.mycar.screen.auto;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.auto.sdk.ui.CarLayoutManager;
import com.google.android.apps.auto.sdk.ui.PagedListView;
import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.screen.auto.adapter.CarProblemPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarProblemsAutoScreen extends BaseAutoStatusScreen implements
        LoaderManager.LoaderCallbacks<Cursor>, ClientStateListener {

    /**
     * Bundle key that carries the VIN from onVehicleId to onCreateLoader.
     */
    private static final String BUNDLE_VEHICLE_ID = "BUNDLE_VEHICLE_ID";

    private CarProblemPageAdapter mAdapter;
    private PagedListView mPagedListView;

    @Override
    public int getScreenTitle() {
        return R.string.mycar_auto_car_status_menu_car_problems;
    }

    @Override
    public void onEditAvailabilityChanged(boolean isEditAvailable) {
        // no editing
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycar_auto_problems_screen, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        MibClient mibClient = Application.getInstance().getMibDataClient();

        mibClient.addClientStateListener(this);

        // VehicleSpeed is added on top of the classes from getDataListeners, which the base class
        // registers in onResume; this class has no @Subscribe method for it.
        mibClient.addDataListener(this, VehicleSpeed.class);
    }

    @Override
    public void onStop() {
        MibClient mibClient = Application.getInstance().getMibDataClient();

        mibClient.releaseClientStateListener(this);
        // The base onPause leaves data listeners in place, so this screen removes them here,
        // together with the client state listener added in onStart.
        mibClient.releaseDataListener(this);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPagedListView = (PagedListView) view.findViewById(R.id.pages);
        mPagedListView.setLightMode();

        // The cast assumes the recycler view inside the PagedListView uses a CarLayoutManager.
        CarLayoutManager carLayoutManager = (CarLayoutManager) mPagedListView.getRecyclerView()
                .getLayoutManager();
        carLayoutManager.setOffsetRows(true);

        // set and create adapter
        mAdapter = new CarProblemPageAdapter(getContext());
        mPagedListView.getRecyclerView().setAdapter(mAdapter);
    }

    @Override
    public List<Class<? extends DataObject>> getDataListeners() {

        // data types this screen listens to for updating the UI
        List<Class<? extends DataObject>> resultList = new ArrayList<>();
        // Each class here has a @Subscribe handler below that takes the matching parameter type,
        // which is how Otto routes the posted object.
        resultList.add(CarVehicleState.class);
        resultList.add(MaxOutputPower.class);
        resultList.add(TotalDistance.class);
        resultList.add(EngineTypes.class);
        resultList.add(VehicleID.class);
        return resultList;
    }

    @Subscribe
    public void onVehicleId(VehicleID vehicleId) {
        // vehicle id has changed, query db and fetch details
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_VEHICLE_ID, vehicleId.getId());

        // restartLoader starts a new query for each VehicleID with its VIN, instead of reusing the
        // result loaded for the previous id.
        getLoaderManager().restartLoader(R.id.mycar_car_detail_loader, bundle, this);
    }

    @Subscribe
    public void onCarVehicleState(CarVehicleState telemetry) {
        // Events that arrive before onViewCreated has built the adapter are dropped, not queued.
        if (mAdapter == null) return;

        mAdapter.setProblems(telemetry);
    }

    @Subscribe
    public void onMaxOutputPower(MaxOutputPower maxOutputPower) {
        if (mAdapter == null) return;

        mAdapter.setMaxOutputPower(maxOutputPower);
    }

    @Subscribe
    public void onTotalDistance(TotalDistance totalDistance) {
        if (mAdapter == null) return;

        mAdapter.setTotalDistance(totalDistance);
    }

    @Subscribe
    public void onEngineTypes(EngineTypes engineTypes) {
        if (mAdapter == null) return;

        mAdapter.setEngineTypes(engineTypes);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // construct query parameters - vin is a arg[0]
        String selection = "vin = ?";
        String vin = bundle.getString(BUNDLE_VEHICLE_ID);
        // A null projection and sort order request all columns in the default order; the VIN is
        // bound as a selection argument, not concatenated into the query.
        return new CursorLoader(getContext(), CarEntity.CONTENT_URI, null, selection, new String[]{vin}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A missing or empty result leaves the adapter's vehicle details unchanged; only the first
        // matching row is used.
        if (data == null || !data.moveToFirst()) return;

        CarEntity carEntity = new CarEntity(data);

        if (mAdapter != null) {
            // set the vehicle details received from db
            mAdapter.setVehicle(carEntity.getUserReadableCarName(),
                    carEntity.modelName,
                    carEntity.getVehicleRender(getContext()));
        }
    }

    @Override
    public void onStateChanged(ClientState state) {
        // Only DISCONNECTED causes a reset; every other state is ignored.
        if (ClientState.State.DISCONNECTED == state.state && mAdapter != null) {
            // in case we are disconnected, reset mAdapter
            mAdapter.reset();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // no op
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_car_problems";
    }
}
