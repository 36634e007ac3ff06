/*
 * Drives the game switch in the settings screen end to end: a DrawerActivity opened on
 * AppSettingsContainerScreen shows the settings list, turning the switch on brings up
 * EnableGameWorkerDialog, and the nickname typed there ends with the game setting on and the
 * client holding that name. Setup clears the GameClientImpl singleton and the PlayFab ticket and
 * signs in a random user with complete settings, as the game client tests do. Each step waits with
 * ServerTestSupport.waitFor on a condition read from the activity's fragments or settings, because
 * the list, the dialog and the setting appear only after later work.
 */
package cz.quatano.android.oneapp.game.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.playfab.PlayFabSettings;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.app.AppSettingsContainerScreen;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From the program's start: a signed-in user turns the game on in the settings and picks a
 * nickname (the PlayFab replacement holds the player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class EnableGameWorkerDialogTest {

    @Before
    public void signIn() throws Exception {
        // Clearing sInstance keeps no client of an earlier test in place for this user.
        Field instance = GameClientImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlayFabSettings.ClientSessionTicket = null;

        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        settings.setCurrency(Currency.values()[0]);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        // A random GUID gives a user the server has not seen.
        String guid = UUID.randomUUID().toString();
        AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
        authorization.setUserGuid(guid);
        authorization.setApiToken("token-" + guid);
    }

    @Test
    public void gameSwitchInSettingsAsksForNickname() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, DrawerActivity.createDrawerActivityAddonScreenIntent(
                App.getInstance(), AppSettingsContainerScreen.class.getName(), null)).setup().get();
        // The list exists only once the container shows its child fragment, so the test polls
        // until settingsList finds it.
        ServerTestSupport.waitFor("settings shown", () -> settingsList(drawer) != null);

        // the first row of a signed-in user is the game switch
        RecyclerView list = settingsList(drawer);
        // The row at adapter position 1 is created and bound by hand, without laying out the list;
        // the title check below confirms it is the game switch.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(App.getInstance().getString(R.string.game_settings_switch_title),
                ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        ((Switch) row.itemView.findViewById(R.id.switchovadlo)).setChecked(true);

        // the first request finds no nickname: the dialog waits for one
        ServerTestSupport.waitFor("nickname asked", () -> {
            // The dialog counts as waiting for a name once it is shown and its positive button is
            // enabled.
            EnableGameWorkerDialog dialog = dialog(drawer);
            return dialog != null && dialog.getDialog() != null
                    && ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled();
        });
        AlertDialog alert = (AlertDialog) dialog(drawer).getDialog();
        // A random suffix keeps the nickname unique on the server across runs.
        String name = "Racer" + UUID.randomUUID().toString().substring(0, 6);
        ((EditText) alert.findViewById(R.id.txt_nickname)).setText(name);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The setting is polled after the click instead of read at once.
        ServerTestSupport.waitFor("game on", () -> App.getInstance().getAuthorizationManager().getAppSettings().isGame());
        assertEquals(name, GameClientImpl.getInstance().getUserName().mData);
    }

    /**
     * Returns null until the AppSettingsContainerScreen, its child in activity_container and that
     * child's view all exist, so it can be polled; only the first container screen found is looked
     * at.
     */
    private static RecyclerView settingsList(DrawerActivity drawer) {
        for (Fragment fragment : drawer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppSettingsContainerScreen) {
                Fragment shown = fragment.getChildFragmentManager().findFragmentById(R.id.activity_container);
                return shown != null && shown.getView() != null ? shown.getView().findViewById(R.id.recycler) : null;
            }
        }
        return null;
    }

    /**
     * The dialog is looked up with its class name as tag; the result is null while it is not
     * shown, and the cast expects that tag to hold an EnableGameWorkerDialog.
     */
    private static EnableGameWorkerDialog dialog(DrawerActivity drawer) {
        return (EnableGameWorkerDialog) drawer.getSupportFragmentManager()
                .findFragmentByTag(EnableGameWorkerDialog.class.getName());
    }
}
