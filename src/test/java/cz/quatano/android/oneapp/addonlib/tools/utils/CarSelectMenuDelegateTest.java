/*
 * Checks how CarSelectMenuDelegate turns a cursor of cars into a car-choice submenu, which car it
 * reports to its listener, and how its menu item's visibility follows an offset. The cars are
 * built by cars() as an in-memory MatrixCursor and passed straight to onLoadFinished with a null
 * loader, so NoLoaderManager only has to satisfy the constructor. Each test attaches a fresh
 * MenuBuilder through setMenu before loading, because the assertions read the car item back from
 * that menu.
 */
package cz.quatano.android.oneapp.addonlib.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarSelectMenuDelegateTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void connectedCarIsPickedFirstAndAMenuPickSurvivesStateAndReloads() {
        List<String> heard = new ArrayList<>();
        CarSelectMenuDelegate delegate = new CarSelectMenuDelegate(mContext, new NoLoaderManager(), null, null);
        // The listener records the VIN of each reported car, or null, so the order of all reports
        // can be compared as one list at the end.
        delegate.setListener(car -> heard.add(car == null ? null : car.vin));
        MenuBuilder menu = new MenuBuilder(mContext);
        delegate.setMenu(menu);

        // Two cars give two submenu entries, and VIN2, the row with status SELECTED, is reported
        // on this load.
        delegate.onLoadFinished(null, cars("VIN1", "NOTHING_SPECIAL", "VIN2", "SELECTED"));
        MenuItem carMenu = menu.findItem(R.id.car_select_menu_item);
        assertEquals(2, carMenu.getSubMenu().size());

        // Picking the first submenu entry, VIN1, is handled by the delegate (it returns true) and
        // reported; the saved bundle then carries that choice.
        assertTrue(delegate.onOptionsItemSelected(carMenu.getSubMenu().getItem(0)));
        Bundle state = new Bundle();
        delegate.saveInstanceState(state);

        CarSelectMenuDelegate restored = new CarSelectMenuDelegate(mContext, new NoLoaderManager(), null, state);
        restored.setListener(car -> heard.add("restored " + car.vin));
        restored.onLoadFinished(null, cars("VIN1", "NOTHING_SPECIAL", "VIN2", "SELECTED"));

        // VIN2 comes from the first load and VIN1 from the menu pick. The restored delegate
        // reports VIN1 although VIN2 is still the SELECTED row, so the pick saved in the bundle
        // outranks the status.
        assertEquals(List.of("VIN2", "VIN1", "restored VIN1"), heard);
    }

    @Test
    public void menuShowsOnlyWithAChoiceAndFadesWithTheOffset() {
        CarSelectMenuDelegate delegate = new CarSelectMenuDelegate(mContext, new NoLoaderManager(), null, null);
        MenuBuilder menu = new MenuBuilder(mContext);
        delegate.setMenu(menu);

        delegate.onLoadFinished(null, cars("VIN1", "SELECTED"));
        // With a single car there is nothing to choose, so no car item is found in the menu.
        assertNull(menu.findItem(R.id.car_select_menu_item));

        delegate.onLoadFinished(null, cars("VIN1", "SELECTED", "VIN2", "NOTHING_SPECIAL"));
        delegate.setVisibilityOffset(0.5f);
        // Half of the full alpha 255 is 127.5, which the icon is expected to carry as 128.
        assertEquals(128, menu.findItem(R.id.car_select_menu_item).getIcon().getAlpha());
        delegate.setVisibilityOffset(0f);
        // At offset 0 the item is hidden, not only fully faded.
        assertFalse(menu.findItem(R.id.car_select_menu_item).isVisible());
    }

    /**
     * Arguments come in VIN and status pairs; an odd count throws ArrayIndexOutOfBoundsException
     * when the missing status is read. Rows take _id from the loop index (0, 2, 4 and so on) and a
     * name of "Car " plus the VIN, so cars("VIN1", "SELECTED") yields the single row (0, VIN1,
     * SELECTED, Car VIN1).
     */
    private static MatrixCursor cars(String... vinAndStatus) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", CarEntity.COL_VIN, CarEntity.COL_STATUS, CarEntity.COL_SKODA_NAME});
        for (int i = 0; i < vinAndStatus.length; i += 2) {
            cursor.addRow(new Object[]{i, vinAndStatus[i], vinAndStatus[i + 1], "Car " + vinAndStatus[i]});
        }
        return cursor;
    }

    /**
     * The cars are handed to the delegate directly, so no loader runs.
     */
    private static final class NoLoaderManager extends LoaderManager {
        @Override
        public <D> android.support.v4.content.Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
            return null;
        }

        @Override
        public <D> android.support.v4.content.Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
            return null;
        }

        @Override
        public void destroyLoader(int id) {
        }

        @Override
        public <D> android.support.v4.content.Loader<D> getLoader(int id) {
            return null;
        }

        @Override
        public void markForRedelivery() {
        }

        @Override
        public void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter writer, String[] args) {
        }

        @Override
        public boolean hasRunningLoaders() {
            // No loader is ever reported as running.
            return false;
        }
    }
}
