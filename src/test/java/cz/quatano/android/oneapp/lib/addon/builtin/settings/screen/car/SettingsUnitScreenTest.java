/*
 * Drives the car-mode settings screen end to end under Robolectric. setUp writes known values into
 * the shared AppSettings, and the test starts the screen through the addon manager and waits for
 * the overview page. It then reads the page's visible text, clicks the unit row and the imperial
 * row of the detail page, and waits for the stored unit to change. Static helpers find fragments
 * anywhere in the nested fragment tree, gather visible text from a view tree, pick a page row by
 * its text and click it. The test therefore depends on what is shown, and on no view id except the
 * page container.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.detail.page.SettingsDetailPage;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.overview.page.SettingsPage;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In car mode the launcher's "Settings" shows the units, temperature and ride type; a
 * choice in a setting's detail is stored in the app settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class SettingsUnitScreenTest {

    /**
     * The settings object the app itself reads; the final wait polls it for the stored choice.
     */
    private AppSettings mAppSettings;

    @Before
    public void setUp() {
        // Metric and Celsius are stored here so the overview is known to show the metric label
        // before the test changes it.
        mAppSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        mAppSettings.setCurrency(Currency.values()[0]);
        mAppSettings.setUnit(AppUnitEnum.METRIC);
        mAppSettings.setTemperature(AppTemperatureUnit.CELSIUS);
        mAppSettings.setDefaultDriveType(DefaultDriveType.Personal);
        mAppSettings.setFirstTimeRun();
    }

    /**
     * Depth-first search over a fragment manager and the child manager of every added fragment. It
     * returns the first fragment of the type whose view exists, so one still being created is
     * passed over, or null when none matches.
     */
    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            // Null entries in the list are skipped here; only added fragments are searched for
            // nested ones.
            if (fragment != null && fragment.isAdded()) {
                F inner = find(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Concatenates the text of every visible TextView in the tree, each followed by a newline, so
     * a row's labels and its value can be matched by substring.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The row of a page (the page's container children) that shows the text. */
    private static View row(Fragment page, String shown) {
        // Only direct children of the container count as rows. A match is a substring, so the
        // first visible row containing the text wins.
        ViewGroup container = page.getView().findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && text(row).contains(shown)) {
                return row;
            }
        }
        // The failure lists everything the container shows, so a missing row can be told apart
        // from changed wording.
        throw new AssertionError("no row " + shown + " in " + text(container));
    }

    /** Clicks the row, or the view inside it that takes its clicks. */
    private static void click(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            // Only the first child that has a listener or is a group is tried, recursively; later
            // siblings are not tried after it.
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

    @Test
    public void carSettingsShowChoicesAndStoreOne() throws Exception {
        // The car activity must exist before startScreen so the screen's fragments have a fragment
        // manager to attach to.
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        App app = App.getInstance();
        app.getAddonManager().startScreen(new Intent(SettingsUnitScreen.class.getName()));

        // The drive type title marks a loaded page; the unit and temperature checks below run only
        // once that row is shown.
        ServerTestSupport.waitFor("settings page", () -> find(car.getSupportFragmentManager(), SettingsPage.class) != null
                && text(find(car.getSupportFragmentManager(), SettingsPage.class).getView())
                        .contains(app.getString(R.string.settings_drive_type_title)));
        SettingsPage page = find(car.getSupportFragmentManager(), SettingsPage.class);
        String shown = text(page.getView());
        assertTrue(shown, shown.contains(app.getString(R.string.settings_item_system_unit_title)));
        assertTrue(shown, shown.contains(app.getString(R.string.settings_item_temperature_title)));
        // Metric comes from setUp, showing that the page displays the stored value and not only
        // the titles.
        assertTrue(shown, shown.contains(app.getString(R.string.settings_unit_metric)));

        click(row(page, app.getString(R.string.settings_item_system_unit_title)));
        // The unit row opens a detail page; its rows are looked up only after that fragment has a
        // view.
        ServerTestSupport.waitFor("units detail", () -> find(car.getSupportFragmentManager(), SettingsDetailPage.class) != null);
        click(row(find(car.getSupportFragmentManager(), SettingsDetailPage.class),
                app.getString(R.string.settings_unit_imperial)));

        // Storing can happen after the click returns, so the test waits on the value before
        // asserting it through a fresh lookup of the app's settings.
        ServerTestSupport.waitFor("imperial units stored", () -> mAppSettings.getUnit() == AppUnitEnum.IMPERIAL);
        assertEquals(AppUnitEnum.IMPERIAL, App.getInstance().getAuthorizationManager().getAppSettings().getUnit());
    }
}
