package cz.quatano.android.oneapp.addon.acceleration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;

import cz.quatano.android.oneapp.addon.acceleration.auto.AccelerationAutoService;
import cz.quatano.android.oneapp.addon.acceleration.car.AccelerationMainScreen;
import cz.quatano.android.oneapp.addon.acceleration.car.dialog.AccelerationMeasureDialog;
import cz.quatano.android.oneapp.addon.acceleration.car.tab.CarTabAccelerationBase;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rx.Subscription;

/**
 * What the acceleration tests share: the car (the fake MIB's values on the platform's MIB buses),
 * the clock of the main looper, and the ways into the addon (car mode, Android Auto).
 */
final class AccelerationFixture {

    static final String VIN = "TMBJJ7NS0J8000001";

    final Context mContext = RuntimeEnvironment.getApplication();

    /** Sees every value on the MIB bus after the addon's listeners have seen it. */
    private Subscription mProbe;
    private final AtomicReference<Object> mLastSeen = new AtomicReference<>();
    /**
     * Closes what the test opened in the car, the last opened first. The MIB client outlives an
     * application: a screen left started keeps its listeners, takes the next test's speeds and
     * redraws its views, and each frame it asks for moves the main looper's clock.
     */
    private final Deque<Runnable> mOpened = new ArrayDeque<>();

    void setUp(AppUnitEnum units) {
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(units);
    }

    /**
     * The MIB buses outlive an application: the next test starts without the car's values. (Not
     * with a DISCONNECTED state: the platform can deadlock on it, see the report of this part.)
     */
    void carLeaves() throws Exception {
        while (!mOpened.isEmpty()) {
            mOpened.pop().run();
        }
        idle();
        if (mProbe != null) {
            mProbe.unsubscribe();
        }
        MibDataBus.getInstance().clearBuffer();
        Thread.sleep(300);
        idle();
        ServerTestSupport.awaitTelemetry();
    }

    /** The car connects and sends its VIN, standing still. */
    void carConnects() {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        idle();
        send(new VehicleID(VIN));
    }

    /** The car's speed in km/h, once the addon's listeners have had it. */
    void speed(double kmh) throws Exception {
        VehicleSpeed value = new VehicleSpeed(kmh, SpeedUnit.kmh, SpeedState.valid);
        // The bus hands a value to its subscribers in the order they subscribed, so the probe
        // subscribes anew after the listeners the addon has now (a dialog opened since the last
        // speed subscribed after the old probe).
        if (mProbe != null) {
            mProbe.unsubscribe();
        }
        mProbe = MibDataBus.getInstance().subscribe(pair -> true, pair -> mLastSeen.set(pair.second));
        send(value);
        waitFor("the speed " + kmh + " on the bus", () -> mLastSeen.get() == value);
        idle();
    }

    private static void send(DataObject value) {
        MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(value.getClass(), value));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time passes on the app's clock (the main looper's). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The records of the type as the addon's database holds them, fastest first. */
    static List<AccelerationRecord> records(int type) {
        return Application.getInstance().getDbHelper().getBestRecords(type).toBlocking().first();
    }

    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
                T found = find(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Car mode with the acceleration screen from the launcher, on its first tab. */
    cz.quatano.android.oneapp.lib.activity.car.CarActivity carMode() throws Exception {
        ActivityController<cz.quatano.android.oneapp.lib.activity.car.CarActivity> controller =
                Robolectric.buildActivity(cz.quatano.android.oneapp.lib.activity.car.CarActivity.class).setup();
        mOpened.push(() -> controller.pause().stop().destroy());
        cz.quatano.android.oneapp.lib.activity.car.CarActivity car = controller.get();
        idle();
        App.getInstance().getAddonManager().startScreen(
                new Intent().setComponent(new ComponentName(mContext, AccelerationMainScreen.class)));
        waitFor("the acceleration screen", () -> find(car, CarTabAccelerationBase.class) != null
                && find(car, CarTabAccelerationBase.class).getView() != null);
        return car;
    }

    /** The start button of the shown tab opens the measuring dialog. */
    AccelerationMeasureDialog startMeasuring(cz.quatano.android.oneapp.lib.activity.car.CarActivity car) throws Exception {
        View tab = find(car, CarTabAccelerationBase.class).getView();
        View button = tab.findViewById(shown(tab, R.id.content) ? R.id.btn_start_content : R.id.btn_start_empty);
        button.performClick();
        waitFor("the measuring dialog", () -> find(car, AccelerationMeasureDialog.class) != null
                && find(car, AccelerationMeasureDialog.class).getView() != null);
        AccelerationMeasureDialog dialog = find(car, AccelerationMeasureDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Android Auto binds the addon's activity service, makes its car activity and shows it; when
     * the car leaves, the car activity is paused, stopped and destroyed, and the screen closes.
     */
    CarActivity androidAuto() {
        ActivityController<Activity> carScreen = Robolectric.buildActivity(Activity.class).setup();
        AccelerationAutoService service = Robolectric.setupService(AccelerationAutoService.class);
        CarActivity auto = service.createCarActivity();
        auto.onCreate(null);
        auto.onStart();
        auto.onResume();
        carScreen.get().setContentView(auto.getDecorView());
        mOpened.push(() -> {
            auto.onPause();
            auto.onStop();
            auto.onDestroy();
            carScreen.pause().stop().destroy();
        });
        idle();
        return auto;
    }
}
