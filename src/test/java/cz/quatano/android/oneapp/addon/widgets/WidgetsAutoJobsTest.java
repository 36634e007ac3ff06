/*
 * Robolectric tests of the widget dashboard shown through the Android Auto SDK. androidAuto()
 * builds a plain activity as the car screen, sets up the addon's activity service, makes its car
 * activity, and drives that activity's lifecycle by hand. Car data reaches the app only through
 * the MIB bus singletons: mib() posts a connected client and the values, and carLeaves() resets
 * the buses after each test because they outlive the application. Widget pages are prepared by
 * updating rows through the content resolver before the car activity starts. Views appear after
 * posted work, so checks poll with waitFor(), which idles the looper and retries for up to ten
 * seconds.
 */
package cz.quatano.android.oneapp.addon.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.otherwidgets.OtherWidgetsTestApp;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.BatteryBigWidget;
import cz.quatano.android.oneapp.addon.widgets.auto.WidgetsAutoActivityService;
import cz.quatano.android.oneapp.addon.widgets.auto.fragments.ChooseWidgetAutoFragment;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.WidgetsMainScreen;
import cz.quatano.android.oneapp.addon.widgets.auto.views.AutoVerticalViewPagedBundle;
import cz.quatano.android.oneapp.addon.widgets.auto.views.WidgetsDashboardView;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.BatteryVoltage;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.ui.WidgetPreviewButton;
import cz.quatano.misc.http.ServerAddress;

import com.google.android.apps.auto.sdk.CarActivity;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The widget dashboard in Android Auto, started by Android Auto through the addon's
 * activity service, with the car data of the fake MIB on the platform's MIB buses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtherWidgetsTestApp.class)
public class WidgetsAutoJobsTest {

    /**
     * Application context, used for the content resolver and strings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set first in every test, so the app's server address comes from this system property.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // Units are fixed to metric before anything is shown, so every test starts from the same
        // setting.
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
    }

    /**
     * The MIB buses outlive an application: the next test starts with the car away and the data
     * buffer cleared. The clearing runs on the bus's own thread and resubscribes the platform's MIB
     * client; it is let finish before the application goes (a disconnect during it can deadlock the
     * bus and the client, see the report).
     */
    @After
    public void carLeaves() throws Exception {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTING));
        MibDataBus.getInstance().clearBuffer();
        Thread.sleep(300);
        ServerTestSupport.awaitTelemetry();
    }

    private static void mib(DataObject... values) {
        // Connection first, with an idle after it, so anything that reacts to the connected state
        // has run before the data arrives.
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        idle();
        for (DataObject value : values) {
            // Each value is keyed by its runtime class; for example, new BatteryVoltage(12.6) goes
            // out under BatteryVoltage.class.
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(value.getClass(), value));
        }
        // Moves the looper clock on one second and runs tasks due in that time, including delayed
        // ones a plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms with an idle before each check, and fails with the given description after
     * ten seconds. An exception thrown by the condition ends the wait at once.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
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

    /**
     * Depth-first search from the root, root included; returns the first view of the type or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Walks up from the view's parent and returns the nearest WidgetsDashboardView ancestor. It
     * stops with null at the first parent that is not a View, such as the window's root, before
     * the loop would cast it.
     */
    private static WidgetsDashboardView dashboardOf(View view) {
        for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
            if (parent instanceof WidgetsDashboardView) {
                return (WidgetsDashboardView) parent;
            }
            if (!(parent instanceof View)) {
                return null;
            }
        }
        return null;
    }

    /** The first widget page holds only the battery widget, on the left half. */
    private void batteryOnFirstPage() {
        // The battery widget goes in the first big slot; every other slot column is set to null,
        // so no other widget stays on the page.
        ContentValues values = new ContentValues();
        values.put(UserWidgetPageEntry.BIG_WIDGET_1, BatteryBigWidget.class.getName());
        for (String column : new String[] {UserWidgetPageEntry.SMALL_WIDGET_1, UserWidgetPageEntry.SMALL_WIDGET_2,
                UserWidgetPageEntry.SMALL_WIDGET_3, UserWidgetPageEntry.SMALL_WIDGET_4, UserWidgetPageEntry.BIG_WIDGET_2,
                UserWidgetPageEntry.SMALL_WIDGET_5, UserWidgetPageEntry.SMALL_WIDGET_6,
                UserWidgetPageEntry.SMALL_WIDGET_7, UserWidgetPageEntry.SMALL_WIDGET_8}) {
            values.putNull(column);
        }
        // Exactly one row, the page at position 0, must be updated; otherwise the layout the test
        // expects is not in place.
        assertEquals(1, mContext.getContentResolver().update(UserWidgetPageEntry.CONTENT_URI, values,
                UserWidgetPageEntry.POSITION + " = ?", new String[] {"0"}));
    }

    private String firstPageRightBigWidget() {
        try (Cursor cursor = mContext.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI, null,
                UserWidgetPageEntry.POSITION + " = ?", new String[] {"0"}, null)) {
            // Fails if the position 0 row is missing.
            assertTrue(cursor.moveToFirst());
            // The row is wrapped in an entry and read through its right big slot.
            return new UserWidgetPageEntry(cursor).getRightBigWidget();
        }
    }

    /** Android Auto binds the addon's activity service, makes its car activity and shows it on the car screen. */
    private static CarActivity androidAuto() {
        // the car screen: a window the head unit's projection draws into
        Activity carScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // Creates the service and runs its onCreate.
        WidgetsAutoActivityService service = Robolectric.setupService(WidgetsAutoActivityService.class);
        // Nothing in the test starts this car activity's lifecycle, so its create, start and
        // resume are called here in that order before its decor view is attached.
        CarActivity auto = service.createCarActivity();
        auto.onCreate(null);
        auto.onStart();
        auto.onResume();
        // Attaching the decor view to a real activity window is what lets its views report
        // isAttachedToWindow.
        carScreen.setContentView(auto.getDecorView());
        idle();
        return auto;
    }

    @Test
    public void dashboardShowsWidgetsAndIsEditedWhenParked() throws Exception {
        batteryOnFirstPage();
        CarActivity auto = androidAuto();
        // The main screen fragment is found by its full class name as tag.
        Fragment screen = auto.getSupportFragmentManager().findFragmentByTag(WidgetsMainScreen.class.getName());
        assertTrue(screen instanceof WidgetsMainScreen);
        View view = screen.getView();

        // the same widget pages as in car mode, with the car's value
        BatteryBigWidget[] battery = new BatteryBigWidget[1];
        // One-element arrays carry results out of the lambdas, which can only capture effectively
        // final locals.
        waitFor("the battery widget in Android Auto", () -> {
            battery[0] = find(auto.getDecorView(), BatteryBigWidget.class);
            // The widget must be both in the tree and attached before data is sent to it.
            return battery[0] != null && battery[0].isAttachedToWindow();
        });
        // A voltage of 12.6 is expected to show as "12.6V".
        mib(new BatteryVoltage(12.6));
        waitFor("the battery voltage", () -> "12.6V".equals(((TextView) battery[0].findViewById(R.id.txt_value)).getText().toString()));
        AutoVerticalViewPagedBundle pages = view.findViewById(R.id.pages);
        // Two pages before editing; entering edit mode makes it three.
        assertEquals(2, pages.getAdapter().getCount());

        // edit: the title changes and an empty page is added at the end
        View edit = view.findViewById(R.id.btn_edit_favorites);
        // The same button enters edit mode here and leaves it later.
        edit.performClick();
        waitFor("the empty page", () -> pages.getAdapter().getCount() == 3);
        assertEquals(mContext.getString(R.string.widgets_auto_edit_title),
                auto.getCarUiController().getStatusBarController().getTitle().toString());

        // a tap on the middle of the free right half opens the chooser of the big widgets not yet
        // used; a widget is picked and the page keeps it
        WidgetsDashboardView[] page = new WidgetsDashboardView[1];
        // The first page is found through the battery widget it holds. The wait holds until that
        // page shows the edit overlay of its free right half.
        waitFor("the first page in edit mode", () -> {
            BatteryBigWidget shown = find(auto.getDecorView(), BatteryBigWidget.class);
            page[0] = shown == null ? null : dashboardOf(shown);
            return page[0] != null && page[0].findViewById(R.id.right_complete_edit).getVisibility() == View.VISIBLE;
        });
        // Taps the center of the right half's edit overlay.
        page[0].findViewById(R.id.right_complete_edit).findViewById(R.id.center).performClick();
        idle();
        // Unlike the main screen, the chooser is tagged with its simple class name.
        Fragment chooser = auto.getSupportFragmentManager().findFragmentByTag(ChooseWidgetAutoFragment.class.getSimpleName());
        assertNotNull(chooser);
        WidgetPreviewButton[] button = new WidgetPreviewButton[1];
        // Takes the first preview button; its tag holds the widget component it stands for.
        waitFor("a widget in the chooser", () -> (button[0] = find(chooser.getView(), WidgetPreviewButton.class)) != null);
        String picked = ((WidgetComponent) button[0].getTag()).getClassName();
        // The chooser must not offer the battery widget, which is already on the page; the picked
        // name is the failure message.
        assertTrue(picked, !BatteryBigWidget.class.getName().equals(picked));
        button[0].performClick();
        // The pick is checked in the database row, not only on screen.
        waitFor("the picked widget on the page", () -> picked.equals(firstPageRightBigWidget()));
        waitFor("the chooser closed", () -> auto.getSupportFragmentManager()
                .findFragmentByTag(ChooseWidgetAutoFragment.class.getSimpleName()) == null);

        // done: the empty page goes again
        edit.performClick();
        // Leaving edit mode drops the empty page, back to two.
        waitFor("the pages without the empty one", () -> pages.getAdapter().getCount() == 2);
        assertEquals(mContext.getString(R.string.widgets_auto_dashboard_title),
                auto.getCarUiController().getStatusBarController().getTitle().toString());

        // driving: editing is locked
        mib(new VehicleSpeed(50, SpeedUnit.kmh, SpeedState.valid));
        // At 50 km/h the edit button is hidden but keeps its space, since INVISIBLE is expected,
        // not GONE.
        waitFor("edit locked while driving", () -> edit.getVisibility() == View.INVISIBLE);
        mib(new VehicleSpeed(0, SpeedUnit.kmh, SpeedState.valid));
        // Speed 0 brings the button back.
        waitFor("edit free when stopped", () -> edit.getVisibility() == View.VISIBLE);
    }

    /** Opened for a widget, the dashboard shows the page that holds it. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void dashboardOpensOnThePageOfTheWidget() throws Exception {
        // Only the big slot of the page at position 1 is set; its other columns are left as they
        // are.
        ContentValues values = new ContentValues();
        values.put(UserWidgetPageEntry.BIG_WIDGET_1, BatteryBigWidget.class.getName());
        assertEquals(1, mContext.getContentResolver().update(UserWidgetPageEntry.CONTENT_URI, values,
                UserWidgetPageEntry.POSITION + " = ?", new String[] {"1"}));
        // The page row is changed before the car activity starts, as in the first test.
        CarActivity auto = androidAuto();
        WidgetsMainScreen screen = new WidgetsMainScreen();
        // The widget to open on is passed under the "widgetClass" argument key.
        screen.getArguments().putString("widgetClass", BatteryBigWidget.class.getName());
        ((AutoActivity) auto).startAutoScreen(screen);

        // The screen's view may not exist yet, so a null view or adapter keeps the wait going. The
        // wait ends when the pager's current item is 1, the page at position 1.
        waitFor("the page of the battery widget", () -> {
            ViewPager pager = screen.getView() == null ? null : find(screen.getView(), ViewPager.class);
            return pager != null && pager.getAdapter() != null && pager.getCurrentItem() == 1;
        });
    }
}
