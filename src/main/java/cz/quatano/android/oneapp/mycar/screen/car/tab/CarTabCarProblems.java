/*
 * Shows a tab with a vertical pager of car problems, fed by vehicle data that the base tab
 * delivers through its bus after resume. Vehicle state, output power, total distance and engine
 * type events are each passed straight to the pager adapter, while a vehicle ID event starts a
 * cursor load of the stored car with that VIN, whose name, model and render then go to the same
 * adapter. Each adapter update is skipped while the adapter is still null, that is, before the
 * view has been created.
 */
package cz.quatano.android.oneapp.mycar.screen.car.tab;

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

import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.mycar.adapter.CarProblemsPagerAdapter;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;

import java.util.ArrayList;
import java.util.List;

public class CarTabCarProblems extends CarBaseTab implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key under which the vehicle ID travels from onVehicleId to onCreateLoader inside the loader
     * arguments.
     */
    private static final String BUNDLE_VEHICLE_ID = "BUNDLE_VEHICLE_ID";

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_car_problems";
    }

    private VerticalPagerBundle mProblemsPager;
    private CarProblemsPagerAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mycar_car_tab_car_problems, container,
                false);

        mProblemsPager = view.findViewById(R.id.problems);
        mAdapter = new CarProblemsPagerAdapter();
        // The adapter is created together with the view, so a newly inflated view gets a new
        // adapter instance.
        mProblemsPager.setAdapter(mAdapter);
        mProblemsPager.setPageTransformer(true, new CarHomeScreenPageTransformer());

        return view;
    }

    @NonNull
    @Override
    public List<Class<? extends DataObject>> getRequiredDataObjects() {
        final List<Class<? extends DataObject>> objects = new ArrayList<>();
        objects.add(CarVehicleState.class);
        objects.add(MaxOutputPower.class);
        objects.add(TotalDistance.class);
        objects.add(EngineTypes.class);
        objects.add(VehicleID.class);
        return objects;
    }

    @Subscribe
    public void onVehicleId(final VehicleID vehicleID) {
        final Bundle args = new Bundle();
        args.putString(BUNDLE_VEHICLE_ID, vehicleID.getId());
        // restartLoader drops any earlier load under this ID and starts a new one with these
        // arguments, so a changed vehicle ID always triggers a fresh query instead of reusing the
        // old result.
        getLoaderManager().restartLoader(R.id.mycar_car_detail_loader, args, this);
    }

    @Subscribe
    public void onCarVehicleState(final CarVehicleState carVehicleState) {
        if (mAdapter != null) {
            mAdapter.setProblems(carVehicleState);
            // The scroll bar is shown only when the adapter has two or more pages after this
            // update.
            mProblemsPager.showScrollBar(mAdapter.getCount() > 1);
        }
    }

    @Subscribe
    public void onMaxOutputPower(final MaxOutputPower output) {
        if (mAdapter != null) {
            mAdapter.setMaxOutputPower(output);
        }
    }

    @Subscribe
    public void onTotalDistance(final TotalDistance distance) {
        if (mAdapter != null) {
            mAdapter.setTotalDistance(distance);
        }
    }

    @Subscribe
    public void onEngineTypes(final EngineTypes engineTypes) {
        if (mAdapter != null) {
            mAdapter.setEngineTypes(engineTypes);
        }
    }

    @Override
    public void onEditAvailabilityChanged(final boolean available) {
        // no op
    }

    @Override
    public void onNewArgs(@NonNull final Bundle arguments) {
        // no op
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // args is the bundle built in onVehicleId, the only place this tab starts this loader.
        final String vin = args.getString(BUNDLE_VEHICLE_ID);
        // Queries the car table for rows whose vin column equals the ID, with all columns and the
        // default order.
        return new CursorLoader(getContext(), CarEntity.CONTENT_URI, null, "vin = ?",
                new String[]{vin}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used, and a null or empty cursor leaves the adapter's vehicle data
        // unchanged.
        if (data != null && data.moveToFirst()) {
            final CarEntity carEntity = new CarEntity(data);
            if (mAdapter != null) {
                mAdapter.setVehicle(carEntity.getUserReadableCarName(),
                        carEntity.modelName, carEntity.getVehicleRender(getContext()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // no op
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
