/*
 * Loader callbacks that query the car problems content provider for rows with a warning id and
 * return them as a list of CarVehicleStateEntity. The context comes from GetContextI when the
 * loader is created, and each finished load hands the list to OnLoadFinishedI.
 */
package cz.quatano.android.oneapp.mycar.loader;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;

import java.util.ArrayList;
import java.util.List;

public class CarVehicleProblemsCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key under which the caller puts a VIN to limit the query to one car.
     */
    public static final String BUNDLE_VIN_CODE = "BUNDLE_VIN_CODE";
    private GetContextI getContextI;
    private OnLoadFinishedI onLoadFinishedI;

    public CarVehicleProblemsCallback(GetContextI getContextI, OnLoadFinishedI finishedI) {
        this.getContextI = getContextI;
        this.onLoadFinishedI = finishedI;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

        // With a VIN the selection binds it as an argument; without a bundle or key, every row
        // with a non-null warn_id is loaded.
        if (args != null && args.containsKey(BUNDLE_VIN_CODE)) {
            String vinCode = args.getString(BUNDLE_VIN_CODE);
            return new CursorLoader(getContextI.getContext(),
                    DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI,
                    null,
                    "vin_code = ? AND warn_id NOT NULL",
                    new String[]{vinCode},
                    null);
        }
        return new CursorLoader(getContextI.getContext(),
                DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI,
                null,
                "warn_id NOT NULL",
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        //transform cursor to list of entities
        List<CarVehicleStateEntity> carVehicleStateEntities = new ArrayList<>();
        // When moveToFirst returns false the cursor is empty, so the list stays empty but the
        // listener is still called.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                carVehicleStateEntities.add(new CarVehicleStateEntity(cursor));
                cursor.moveToNext();
            }
        }
        // The cursor itself is not kept; only the entities built from its rows reach the listener.
        onLoadFinishedI.onLoadFinished(carVehicleStateEntities);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //nothing
    }

    public interface OnLoadFinishedI {
        void onLoadFinished(List<CarVehicleStateEntity> entities);
    }
}
