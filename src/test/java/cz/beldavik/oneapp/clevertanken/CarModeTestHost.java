package cz.beldavik.oneapp.clevertanken;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialogHost;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreenHost;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.beldavik.oneapp.clevertanken.screen.car.CarScreen;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host of the addon's car screen in the place of the platform's car activity: it creates the
 * addon application from CleverTankenAddonManifest in car mode, shows CarScreen with its tabs and
 * hosts the addon's fullscreen dialogs.
 */
public class CarModeTestHost extends FragmentActivity implements CarModeAddonScreenHost {

    private static final int SCREEN_CONTAINER = 0x7f7f0001;
    private static final int DIALOG_CONTAINER = 0x7f7f0002;

    private static final List<ActivityController<CarModeTestHost>> sStarted = new ArrayList<>();

    final List<SharedUiDefinition> mTabs = new ArrayList<>();
    final List<Class<? extends AddonFullscreenDialog>> mDialogs = new ArrayList<>();
    CarScreen mScreen;

    /** Creates the addon application as the platform does, then starts the host with CarScreen. */
    public static CarModeTestHost start() {
        Helper helper = new Helper();
        AddonApplication app = new CleverTankenAddonManifest().getAddonApplication(
                org.robolectric.RuntimeEnvironment.getApplication(), helper);
        app.applicationModeChanged(ApplicationMode.CAR);
        ActivityController<CarModeTestHost> controller = Robolectric.buildActivity(CarModeTestHost.class);
        helper.mHost = controller.get();
        sStarted.add(controller);
        controller.setup();
        CarModeTestHost host = controller.get();
        host.mScreen = new CarScreen();
        host.getSupportFragmentManager().beginTransaction().add(SCREEN_CONTAINER, host.mScreen).commitNow();
        host.idle();
        return host;
    }

    /** Closes the hosts, so their screens stop listening to the addon's broadcasts. */
    public static void finishAll() {
        for (ActivityController<CarModeTestHost> controller : sStarted) {
            controller.pause().stop().destroy();
        }
        sStarted.clear();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout screen = new FrameLayout(this);
        screen.setId(SCREEN_CONTAINER);
        FrameLayout dialog = new FrameLayout(this);
        dialog.setId(DIALOG_CONTAINER);
        root.addView(screen, new FrameLayout.LayoutParams(1280, 720));
        root.addView(dialog, new FrameLayout.LayoutParams(1280, 720));
        setContentView(root);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // lay the screen out as the car display would, so lists bind their rows
        View root = getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls to the replacements). */
    void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    @Override
    public void createTabs(@NonNull List<SharedUiDefinition> definitions) {
        mTabs.addAll(definitions);
    }

    @Override
    public boolean setSelectedTab(int position) {
        mScreen.onTabSelected(position);
        return true;
    }

    @Override
    public boolean updateTab(int position, SharedUiDefinition definition) {
        return true;
    }

    @Override
    public boolean isEditAvailable() {
        return true;
    }

    @Override
    public void releaseScreen(AddonScreen screen) {
        getSupportFragmentManager().beginTransaction().remove(screen).commitNowAllowingStateLoss();
    }

    /** The frame a fullscreen dialog lives in, as the platform's dialog host. */
    public static class DialogFrame extends Fragment implements AddonFullscreenDialogHost {

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle state) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(DIALOG_CONTAINER + 1);
            return frame;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle state) {
            super.onViewCreated(view, state);
            Fragment dialog = Fragment.instantiate(getContext(), getArguments().getString("dialog"),
                    getArguments().getBundle("extras"));
            getChildFragmentManager().beginTransaction().add(DIALOG_CONTAINER + 1, dialog).commit();
        }

        @Override
        public void releaseScreen(AddonScreen screen) {
            getChildFragmentManager().beginTransaction().remove(screen).commitNowAllowingStateLoss();
        }
    }

    static class Helper implements AddonApplication.AddonApplicationHelper {

        CarModeTestHost mHost;

        @Override
        public boolean showFullscreenDialog(@NonNull Class<? extends AddonFullscreenDialog> dialogClass,
                                            @Nullable Bundle extras, @Nullable String tag) {
            mHost.mDialogs.add(dialogClass);
            DialogFrame frame = new DialogFrame();
            Bundle arguments = new Bundle();
            arguments.putString("dialog", dialogClass.getName());
            arguments.putBundle("extras", extras);
            frame.setArguments(arguments);
            mHost.getSupportFragmentManager().beginTransaction().add(DIALOG_CONTAINER, frame, tag).commit();
            return true;
        }

        @Override
        public boolean hideFullscreenFragment(@Nullable Fragment fragment) {
            mHost.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            return true;
        }

        @Override
        public boolean showFullscreenFragment(@NonNull Fragment fragment, @Nullable String tag) {
            return false;
        }

        @Nullable
        @Override
        public Fragment findFullscreenFragment(@Nullable String tag) {
            return mHost.getSupportFragmentManager().findFragmentByTag(tag);
        }

        @Override
        public void startScreen(Intent intent) {
        }

        @Override
        public MibClient getMibDataClient() {
            return null;
        }

        @Override
        public ServerDataClient getServerDataClient(String addonId) {
            return null;
        }

        @Override
        public MirrorLinkApplicationContext getMirrorLinkApplicationContext() {
            return null;
        }

        @Override
        public void requestPermissions(@NonNull String[] permissions, @Nullable String errorMessage, int requestCode,
                                       ActivityCompat.OnRequestPermissionsResultCallback callback) {
        }

        @Override
        public AppUnitEnum getUnits() {
            return null;
        }

        @Override
        public AppTemperatureUnit getTemperatureUnits() {
            return null;
        }

        @Override
        public Currency getCurrency() {
            return null;
        }

        @Override
        public long getApplicationFirstStartTime() {
            return 0;
        }

        @Override
        public void onError(@Nullable Throwable throwable, String msg, Object... params) {
        }

        @Override
        public boolean runSyncJobs(boolean force) {
            return false;
        }

        @Override
        public boolean isCellularAllowed() {
            return true;
        }
    }
}
