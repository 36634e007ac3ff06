/*
 * Exercises refuel detection and price weighting in FuelPriceSignal. Each test feeds the signal
 * car data (vehicle id, engine types, primary tank level) through onDataUpdate, runs the signal's
 * looper and then the main looper. It then inspects either the fuel price row stored for the VIN
 * through the content resolver or the refill dialog shown by the signals application. Prices enter
 * through recomputeFuelPricePrimary, followed by the same idle so that its queued work reaches the
 * store.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.SignalsApplication;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A rise of the car's tank level is a refuel; the app asks for the price and keeps a price
 * weighted by the fuel in the tank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class FuelPriceSignalTest {

    /**
     * Every row is stored and queried under this VIN, tying stored() to what tankLevel sent.
     */
    private static final String VIN = "TMBTESTVIN0000001";

    private FuelPriceSignal mSignal;

    @Before
    public void setUp() {
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        settings.setCurrency(Currency.values()[0]);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        // a signal of its own: the program's one is disabled (its queue dropped) whenever the MIB
        // client's state changes
        mSignal = new FuelPriceSignal();
        // it starts by clearing its queue: data is sent once that has run
        idle();
    }

    /** The car reports its tank level; the signal's thread handles it. */
    private void tankLevel(double litres) {
        // Identity and engine types are sent before each level, with petrol in the primary slot,
        // so the level belongs to this car's primary tank.
        mSignal.onDataUpdate(new VehicleID(VIN));
        mSignal.onDataUpdate(new EngineTypes(EngineType.petrol, EngineType.not_installed));
        mSignal.onDataUpdate(new TankLevelPrimary(PropertyState.valid, litres));
        idle();
    }

    private void idle() {
        // The signal's own looper runs first, since what it handles may post further work to the
        // main looper, which runs next.
        shadowOf(mSignal.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FuelPriceEntity stored() {
        // The first row matching the VIN is read, and the cursor is closed in finally even when
        // the assertion fails.
        Cursor cursor = App.getInstance().getContentResolver().query(FuelPriceEntity.CONTENT_URI, null,
                FuelPriceEntity.COL_VIN + " = ?", new String[]{VIN}, null);
        try {
            assertTrue("price entity stored", cursor != null && cursor.moveToFirst());
            return new FuelPriceEntity(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Test
    public void refuelAsksForPrice() {
        // A drawer activity is set up so the signals application has somewhere to show the
        // fullscreen refill dialog.
        Robolectric.buildActivity(DrawerActivity.class).setup();

        tankLevel(12.0);

        assertNotNull("refill question shown",
                SignalsApplication.getInstance().findFullscreenFragment(RefillFullscreenDialog.class.getName()));
    }

    @Test
    public void refuelNeedsRiseOfATenthAndWeighsPrice() {
        // a first known level is a refuel of an empty tank: the price is the one entered
        tankLevel(20.0);
        assertTrue(stored().tankRefillPrimary);
        mSignal.recomputeFuelPricePrimary(VIN, 30.0);
        idle();
        // Entering a price settles the pending refill: the flag clears and the stored price is the
        // one entered.
        assertFalse(stored().tankRefillPrimary);
        assertEquals(30.0, stored().fuelPricePrimary, 1e-9);

        // sensor jitter is no refuel
        tankLevel(20.05);
        // A rise of 0.05 is below the tenth the test name requires, so no refill is flagged.
        assertFalse(stored().tankRefillPrimary);

        tankLevel(35.0);
        FuelPriceEntity refuel = stored();
        assertTrue(refuel.tankRefillPrimary);
        // The level before the refill is the last reported one, 20.05, not the last priced one,
        // 20.0.
        assertEquals(20.05, refuel.tankLevelPrimaryBeforeRefill, 1e-9);
        assertEquals(35.0, refuel.tankLevelPrimaryAfterRefill, 1e-9);

        mSignal.recomputeFuelPricePrimary(VIN, 36.0);
        idle();
        // Weighted average: 20.05 litres at 30.0 plus the 14.95 added litres at 36.0, over 35.0
        // litres, gives 1139.7 / 35 ≈ 32.5629. The entered 36.0 is kept separately as the user's
        // price.
        assertEquals((30.0 * 20.05 + (35.0 - 20.05) * 36.0) / 35.0, stored().fuelPricePrimary, 1e-9);
        assertEquals(36.0, stored().userFuelPricePrimary, 1e-9);
    }

    @Test
    public void negativePriceIsIgnored() {
        tankLevel(20.0);

        mSignal.recomputeFuelPricePrimary(VIN, -1.0);
        idle();

        // The refill stays pending because the negative price was not applied.
        assertTrue(stored().tankRefillPrimary);
    }

    @Test
    public void stepButtonStepsTheShownPriceInAnotherCurrency() {
        // The coefficient of 25 is stored before the dialog is built. The expected 6.00 is five
        // plus one, so the steps act on the shown amount and are not scaled by the coefficient.
        App.getInstance().getAuthorizationManager().getAppSettings().setCurrencyCoefficient(25);
        Robolectric.buildActivity(DrawerActivity.class).setup();
        tankLevel(12.0);
        View dialog = SignalsApplication.getInstance().findFullscreenFragment(RefillFullscreenDialog.class.getName()).getView();

        dialog.findViewById(R.id.btn_five).performClick();
        dialog.findViewById(R.id.btn_add_one).performClick();

        assertEquals("6.00", ((TextView) dialog.findViewById(R.id.txt_price)).getText().toString());
    }
}
