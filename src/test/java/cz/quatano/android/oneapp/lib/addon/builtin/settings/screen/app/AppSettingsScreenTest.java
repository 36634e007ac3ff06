/*
 * Opens the settings addon's screens inside DrawerActivity, with BuiltinAddonsTestApp as the
 * application, and works them the way a user would. openSettings builds the drawer from an intent
 * naming AppSettingsContainerScreen. shown reads the page currently in the container's child
 * manager. rows binds every list item through its adapter, and row picks one by its text. click
 * presses the first clickable view it finds. Back presses on the drawer pop pages inside the
 * container. Cars are inserted straight through the content resolver, and currency changes are fed
 * to the screen's onActivityResult to check how the exchange coefficient chains.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.dialog.CurrencyExchangeRateDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app-mode settings opened from the drawer, a car's page, and a currency change
 * with its exchange rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class AppSettingsScreenTest {

    /**
     * Set by openSettings so that tests can press back on the drawer; null until a test opens
     * settings.
     */
    private ActivityController<DrawerActivity> mDrawer;

    @Before
    public void setUp() {
        // These values are written before any drawer is built, so the screens read them when they
        // bind.
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        settings.setCurrency(Currency.values()[0]);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
    }

    /**
     * Commits pending fragment transactions and runs posted main-thread work; the helpers call it
     * before reading fragments.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's "Settings" entry: the drawer shows the settings addon's app screen. */
    private AppSettingsContainerScreen openSettings() {
        // setup() resumes the drawer, and the idle that follows lets it add the named addon
        // screen.
        mDrawer = Robolectric.buildActivity(DrawerActivity.class, DrawerActivity.createDrawerActivityAddonScreenIntent(
                App.getInstance(), AppSettingsContainerScreen.class.getName(), null)).setup();
        idle();
        // Only the drawer's top-level fragments are scanned, and the container is matched by type.
        for (Fragment fragment : mDrawer.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppSettingsContainerScreen) {
                return (AppSettingsContainerScreen) fragment;
            }
        }
        throw new AssertionError("settings not shown");
    }

    private static Fragment shown(AppSettingsContainerScreen container) {
        idle();
        // The container swaps its pages in activity_container of its child manager, so the
        // fragment there is the page in front. Idling first makes a page that was just requested
        // show up.
        return container.getChildFragmentManager().findFragmentById(R.id.activity_container);
    }

    /** The rows of a settings list, each bound as the list binds it. */
    private static List<View> rows(Fragment screen) {
        // Items are built from the adapter rather than read from the list's children, so every
        // item is bound, including ones the list has not laid out.
        RecyclerView recycler = screen.getView().findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<View> rows = new ArrayList<>();
        // An empty adapter gives an empty list, and row() then fails with its "no row" message.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item gets a new holder of its own view type, so every kind of row binds with
            // its matching layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static String text(View view) {
        // Collects the text of every TextView in the tree depth-first, one line each. Subclasses
        // such as EditText and Button count as well.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Returns the first row whose gathered text contains the string. The match is a substring, so
     * a longer name that contains the text also matches.
     */
    private static View row(Fragment screen, String text) {
        for (View row : rows(screen)) {
            if (text(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Clicks the view if it has a listener. Otherwise it descends into the first child that has a
     * listener or is a group, and stops there. If that group holds nothing clickable, the call
     * throws even if a later sibling could be clicked.
     */
    private static void click(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.hasOnClickListeners() || child instanceof ViewGroup) {
                    click(child);
                    return;
                }
            }
        }
        throw new AssertionError("nothing to click");
    }

    /**
     * Writes a petrol-only car with COL_LAST_UPDATE added to its values, inserted through the
     * content resolver like the car rows the list shows.
     */
    private static void addCar(String vin, String name) {
        CarEntity car = new CarEntity(null);
        car.vin = vin;
        car.userName = name;
        car.status = CarEntity.Status.NOTHING_SPECIAL;
        car.engineTypePrimary = EngineType.petrol;
        car.engineTypeSecondary = EngineType.not_installed;
        ContentValues values = car.getContentValues();
        values.put(CarEntity.COL_LAST_UPDATE, System.currentTimeMillis());
        App.getInstance().getContentResolver().insert(CarEntity.CONTENT_URI, values);
    }

    @Test
    public void drawerOpensSettingsWithSections() {
        AppSettingsContainerScreen container = openSettings();
        Fragment settings = shown(container);
        assertTrue(settings instanceof AppSettingsScreen);

        // Joining the text of all rows lets each section title be found anywhere in the list.
        StringBuilder all = new StringBuilder();
        for (View row : rows(settings)) {
            all.append(text(row));
        }
        App app = App.getInstance();
        // not signed in: the login row stands where the game switch would be
        for (int section : new int[]{R.string.login, R.string.setting_cars, R.string.settings_units,
                R.string.settings_mobile_data, R.string.settings_mib_background_section,
                R.string.settings_drive_type_title, R.string.settings_about, R.string.setting_disclaimer}) {
            // The section's own string is the assertion message, so a failure names the missing
            // section.
            assertTrue(app.getString(section), all.toString().contains(app.getString(section)));
        }

        // about opens inside the settings, and back returns to the list
        click(row(settings, app.getString(R.string.settings_about)));
        // About replaces the page in the container's child manager, and back on the drawer pops it
        // again. Both checks go through shown().
        assertTrue(shown(container) instanceof AboutScreen);
        mDrawer.get().onBackPressed();
        assertTrue(shown(container) instanceof AppSettingsScreen);
    }

    @Test
    public void carOfSeveralOpensItsPage() {
        // Two cars give the list one row per car, so the click below must open only the second
        // car.
        addCar("TMBTESTVIN0000001", "Family car");
        addCar("TMBTESTVIN0000002", "Work car");
        AppSettingsContainerScreen container = openSettings();
        Fragment settings = shown(container);

        // The row is found by the car's user name and clicked at its first clickable view.
        click(row(settings, "Work car"));

        Fragment page = shown(container);
        assertTrue(page instanceof AppSettingsCar);
        StringBuilder all = new StringBuilder();
        for (View row : rows(page)) {
            all.append(text(row));
        }
        // the one car: its fuel price, its name and its delete button
        App app = App.getInstance();
        assertTrue(all.toString().contains(app.getString(R.string.settings_car_name_title)));
        assertTrue(all.toString().contains("Work car"));
        // Only this car's data may be on its page.
        assertTrue(!all.toString().contains("Family car"));
        assertTrue(all.toString().contains(app.getString(R.string.setting_delete_car)));

        mDrawer.get().onBackPressed();
        assertTrue(shown(container) instanceof AppSettingsScreen);
    }

    /** Picks the currency in the list dialog's result, then enters the rate in its dialog. */
    private void changeCurrency(AppSettingsScreen settings, Currency currency, String rate, boolean flipOrder) {
        // Imitates the currency list's answer: request code 7 with the chosen position, here the
        // currency's ordinal.
        settings.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("selectedItemPosition", currency.ordinal()));
        idle();
        // The rate dialog is shown by a transaction, so it is looked up by its class-name tag
        // after the idle.
        CurrencyExchangeRateDialog dialog = (CurrencyExchangeRateDialog) settings.getFragmentManager()
                .findFragmentByTag(CurrencyExchangeRateDialog.class.getName());
        assertNotNull("exchange rate asked", dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The flip button reverses which way round the entered rate is read.
        if (flipOrder) {
            alert.findViewById(R.id.changeRateOrderButton).performClick();
        }
        ((EditText) alert.findViewById(R.id.exchangeRateValue)).setText(rate);
        // The positive button applies the currency and rate; the idle lets what it posted run.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void currencyChangeChainsCoefficient() {
        AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        // Read before any change, so the expected values hold whatever the coefficient starts at.
        double start = appSettings.getCurrencyCoefficient();
        Currency first = Currency.values()[0];
        Currency second = Currency.values()[1];
        AppSettingsScreen settings = (AppSettingsScreen) shown(openSettings());

        // "1 current = 25 new": the rate is new per current
        changeCurrency(settings, second, "25", false);
        assertEquals(second, appSettings.getCurrency());
        // Worked: a start of 1.0 becomes 1.0 × 25 = 25.0.
        assertEquals(start * 25, appSettings.getCurrencyCoefficient(), 1e-9);

        // back, entered the other way round ("1 new = 25 current"): the rates chain to the start
        changeCurrency(settings, first, "25", true);
        assertEquals(first, appSettings.getCurrency());
        // Worked: 25.0 ÷ 25 = 1.0 again. The 1e-9 tolerance absorbs floating-point error.
        assertEquals(start, appSettings.getCurrencyCoefficient(), 1e-9);
    }

    @Test
    public void missingOrZeroRateChangesNothing() {
        AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        double start = appSettings.getCurrencyCoefficient();
        AppSettingsScreen settings = (AppSettingsScreen) shown(openSettings());

        // Request code 8 takes the currency and rate from the extras. The first call gives a zero
        // rate and the second gives no newCurrency, and neither may change anything.
        settings.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("newCurrency", 1).putExtra("newExchRate", 0.0));
        settings.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("newExchRate", 2.0));

        // Ordinal 0 is the currency that setUp wrote.
        assertEquals(Currency.values()[0], appSettings.getCurrency());
        assertEquals(start, appSettings.getCurrencyCoefficient(), 1e-9);
    }

    @Test
    public void singleCarWithOnlySecondEngineShowsItsNameRow() {
        // Built by hand rather than with addCar because addCar always sets petrol as the primary
        // engine.
        CarEntity car = new CarEntity(null);
        car.vin = "TMBTESTVIN0000003";
        car.userName = "Gas car";
        car.status = CarEntity.Status.NOTHING_SPECIAL;
        car.engineTypePrimary = EngineType.not_installed;
        car.engineTypeSecondary = EngineType.gas;
        ContentValues values = car.getContentValues();
        values.put(CarEntity.COL_LAST_UPDATE, System.currentTimeMillis());
        App.getInstance().getContentResolver().insert(CarEntity.CONTENT_URI, values);

        StringBuilder all = new StringBuilder();
        for (View row : rows(shown(openSettings()))) {
            all.append(text(row));
        }
        // With this one car only, and no primary engine, its name row must still appear in the
        // main settings list.
        assertTrue(all.toString().contains(App.getInstance().getString(R.string.settings_car_name_title)));
    }
}
