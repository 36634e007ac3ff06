/*
 * Stores one selected car through the content resolver, runs the render updater for it and reads
 * the render path column back to check the file on disk. The updater runs three times: first to
 * download, then with the render still valid to see the path stay, then with its timestamp cleared
 * to force a new download. The second test checks that selecting an unknown VIN returns false and
 * leaves the stored row's status unchanged.
 */
package cz.quatano.android.oneapp.lib.utils.cars;

import android.content.ContentValues;
import android.database.Cursor;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The car picture: the render of a stored car is downloaded from the render service and
 * its file recorded with the car; a fresh render is not downloaded again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class CarRenderUtilsTest {

    /**
     * Every insert, query and update here filters on this VIN, so each test acts on the one car
     * row.
     */
    private static final String VIN = "TMBJJ7NE8J0000002";

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once, before any test of the class, so the render download has servers to answer
        // it.
        ServerTestSupport.startServers();
    }

    private static String renderPath() {
        try (Cursor cursor = App.getInstance().getContentResolver().query(CarEntity.CONTENT_URI,
                new String[]{"renderPath"}, "vin = ?", new String[]{VIN}, null)) {
            // Fails the test instead of returning null when no row matches the VIN.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private static void storeSelectedCar() {
        ContentValues car = new ContentValues();
        car.put(CarEntity.COL_VIN, VIN);
        car.put(CarEntity.COL_STATUS, CarEntity.Status.SELECTED.name());
        car.put(CarEntity.COL_LAST_UPDATE, System.currentTimeMillis());
        App.getInstance().getContentResolver().insert(CarEntity.CONTENT_URI, car);
    }

    @Test
    public void renderIsDownloadedAndKeptWithTheCar() throws Exception {
        storeSelectedCar();

        CarRenderUtils.getInstance().checkAndUpdate(VIN);

        File render = new File(renderPath());
        assertTrue(render.isFile());
        byte[] signature = new byte[8];
        try (InputStream in = new FileInputStream(render)) {
            assertEquals(8, in.read(signature));
        }
        // Compares against the eight-byte signature that opens every PNG file.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, signature);

        // still valid: kept
        CarRenderUtils.getInstance().checkAndUpdate(VIN);
        assertEquals(render.getAbsolutePath(), renderPath());

        // outdated: downloaded again, and the old file is removed
        ContentValues outdated = new ContentValues();
        // Zero as the render timestamp makes the stored render as old as it can be, so the next
        // check treats it as outdated.
        outdated.put("renderUpdate", 0L);
        App.getInstance().getContentResolver().update(CarEntity.CONTENT_URI, outdated, "vin = ?", new String[]{VIN});
        CarRenderUtils.getInstance().checkAndUpdate(VIN);
        assertTrue(new File(renderPath()).isFile());
        // The old file being gone shows the updater deletes the earlier render instead of keeping
        // it beside the new one.
        assertFalse(render.exists());
    }

    /** Selecting a car that is not stored fails, and the stored car stays the selected one. */
    @Test
    public void selectingACarThatIsNotStoredFails() throws Exception {
        storeSelectedCar();

        assertFalse(CarEntity.setSelected(App.getInstance().getContentResolver(), "TMBJJ7NE8J0000003"));

        try (Cursor cursor = App.getInstance().getContentResolver().query(CarEntity.CONTENT_URI,
                new String[]{CarEntity.COL_STATUS}, "vin = ?", new String[]{VIN}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(CarEntity.Status.SELECTED.name(), cursor.getString(0));
        }
    }
}
