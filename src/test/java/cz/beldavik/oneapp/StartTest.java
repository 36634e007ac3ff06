package cz.beldavik.oneapp;

import static cz.quatano.android.oneapp.lib.server.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.activity.app.LoginActivity;
import cz.quatano.android.oneapp.lib.activity.app.SplashActivity;
import cz.quatano.android.oneapp.lib.activity.app.WizardActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.fragment.app.login.DisclaimerFragment;
import cz.quatano.android.oneapp.lib.fragment.app.login.MandatorySettingsFragment;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.server.skoda.sso.SkodaSsoWebView;
import cz.quatano.android.oneapp.lib.ui.tab2.TabView;
import cz.sellania.mibcm.internal.module.discovery.network.BroadcastSocketManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import mib.MibUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import phone.AppServices;

/**
 * The start command (README): the program as the manifest starts it, its Application and its
 * launcher, with the replacement servers on 127.0.0.1. A first start runs the intro and the
 * sign-in and reaches the drawer (app mode); car mode opens from there and connects to the car's
 * MIB unit stand-in. Each screen reached prints its visible texts and is saved as a PNG under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    @Test
    public void appMode() throws Exception {
        DrawerActivity drawer = firstStart("app.driver");
        ((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(drawer.getMainLooper()).idle();

        List<String> texts = show("app", drawer);
        // the drawer lists the addons' app screens
        assertTrue(texts.toString(), texts.contains(drawer.getString(R.string.mycar_cars)));
        assertEquals(ActivityWatcher.ApplicationMode.APP, App.getInstance().getActivityWatcher().getMode());
    }

    @Test
    public void carMode() throws Exception {
        // a beacon port of this run alone, so that no other unit's beacon reaches the library
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(socket.getLocalPort()));
        }
        // the platform runs the MIB service the start asks for; it searches for the car once signed in
        AppServices.install(App.getInstance()).run();
        DrawerActivity drawer = firstStart("car.driver");

        App.getInstance().getActivityWatcher().changeApplicationMode(ActivityWatcher.ApplicationMode.CAR);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(CarActivity.class.getName(), intent.getComponent().getClassName());
        CarActivity car = Robolectric.buildActivity(CarActivity.class, intent).setup().get();
        shadowOf(car.getMainLooper()).idle();

        List<String> texts = show("car", car);
        // the connection screen searches for the car; the launcher pages behind it show the addons' app cards
        assertTrue(texts.toString(), texts.contains(car.getString(R.string.mib_discovering)));
        assertTrue(texts.toString(), texts.contains(car.getString(R.string.mycar)));
        assertEquals(ActivityWatcher.ApplicationMode.CAR, App.getInstance().getActivityWatcher().getMode());

        // the car: its MIB unit on 127.0.0.1, and the phone on the car's USB, where the library listens for its beacon
        System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(BroadcastSocketManager.BROADCAST_PORT));
        try (MibUnit unit = new MibUnit().put("currentOutputPower", "<Abs name=\"currentOutputPower\" val=\"90\"/>")) {
            unit.start();
            car.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
            // the MIB service's notification in the phone's status bar says when it is connected
            NotificationManager notifications = (NotificationManager) car.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor("the car", () -> {
                Notification shown = shadowOf(notifications).getNotification(R.id.mib_service_notification);
                return shown != null && car.getString(R.string.mib_connected).equals(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
            });

            // the connection screen is gone; the widget page shows the unit's output power
            ((TabView) car.findViewById(R.id.tab_host)).setSelectedTab(1);
            waitFor("the output power", () -> {
                List<String> now = new ArrayList<>();
                collectTexts(car.getWindow().getDecorView(), now);
                return now.contains("90");
            });
            texts = show("car", car);
            assertFalse(texts.toString(), texts.contains(car.getString(R.string.mib_discovering)));
            assertTrue(texts.toString(), texts.contains(car.getString(R.string.mycar_kw)));
        }
    }

    /** Launcher, intro, sign-in with the disclaimer and the mandatory settings, then the drawer. */
    public static DrawerActivity firstStart(String userName) throws Exception {
        assertTrue(App.getInstance() instanceof Application);
        // location allowed, else the GPS signal asks for it over the launcher first
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);

        ShadowActivity.IntentForResult intro = shadowSplash.getNextStartedActivityForResult();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, intro.intent).setup().get();
        while (!wizard.isFinishing()) {
            wizard.findViewById(R.id.btn_get_started).performClick();
            shadowOf(wizard.getMainLooper()).idle();
        }
        shadowSplash.receiveResult(intro.intent, shadowOf(wizard).getResultCode(), null);

        ShadowActivity.IntentForResult login = shadowSplash.getNextStartedActivityForResult();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        shadowOf(loginActivity.getMainLooper()).idle();
        SkodaSsoWebView webView = loginActivity.findViewById(R.id.webview);
        ServerTestSupport.submitSignInPage(webView, userName);
        waitFor("disclaimer", () -> flowFragment(loginActivity) instanceof DisclaimerFragment);
        flowFragment(loginActivity).getView().findViewById(R.id.btn_submit).performClick();
        waitFor("mandatory settings", () -> flowFragment(loginActivity) instanceof MandatorySettingsFragment);
        flowFragment(loginActivity).getView().findViewById(R.id.btn_set).performClick();
        shadowOf(loginActivity.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(loginActivity.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        shadowSplash.receiveResult(login.intent, Activity.RESULT_OK, null);

        Intent intent = shadowSplash.getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        shadowOf(drawer.getMainLooper()).idle();
        return drawer;
    }

    private static Fragment flowFragment(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Prints the screen's visible texts and saves it as target/start/NAME.png. */
    private static List<String> show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] " + name + " mode, " + activity.getClass().getSimpleName() + ": " + texts);

        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
