/*
 * Drives the logbook end to end under Robolectric. The drawer opens the rides list, a row opens
 * the ride detail with its edit dialogs, AddPhotoActivity and GalleryActivity store and
 * soft-delete photos, and the share menu runs an export through the job scheduler. The car
 * launcher screen is fed by a fake MIB connection, and Android Auto by the addon's activity
 * service. Every test works on the same four rides that @Before writes through LogbookFixture and
 * then reads back from the content provider. Loading is asynchronous, so helpers keep pumping the
 * main looper and poll with waitFor, and find() walks nested fragment managers to reach the
 * screens. The MIB buses are singletons shared across tests, which is why mib() records a
 * connection and @After undoes it.
 */
package cz.quatano.android.oneapp.addon.logbook.app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.LogbookFixture;
import cz.quatano.android.oneapp.addon.drive.DriveTestApp;
import cz.quatano.android.oneapp.addon.logbook.app.adapter.RidesAdapter;
import cz.quatano.android.oneapp.addon.logbook.app.dialog.CommentDialog;
import cz.quatano.android.oneapp.addon.logbook.app.dialog.DriveExpensesDialog;
import cz.quatano.android.oneapp.addon.logbook.app.dialog.ExportLogbookDialog;
import cz.quatano.android.oneapp.addon.logbook.app.holder.RideHolder;
import cz.quatano.android.oneapp.addon.logbook.app.util.AddPhotoActivity;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addon.logbook.auto.LogbookAutoActivity;
import cz.quatano.android.oneapp.addon.logbook.auto.LogbookAutoActivityService;
import cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.screen.OverviewAutoScreen;
import cz.quatano.android.oneapp.addon.logbook.auto.functions.record.screen.DrivingRecordAutoScreen;
import cz.quatano.android.oneapp.addon.logbook.car.LogBookScreen;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.adapter.AppNavigationDrawerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.misc.http.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import phone.JobSchedulerStandIn;

/**
 * The logbook, from the program's start: the drawer's Logbook screen, the car
 * launcher and Android Auto, over rides the drive addon has stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveTestApp.class, shadows = JobSchedulerStandIn.class)
public class LogbookJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final LogbookFixture mFixture = new LogbookFixture(mContext);
    /**
     * The second car, used to switch the rides list's car filter away from the selected car and
     * back.
     */
    private CarEntity mOther;
    /**
     * Row id returned by insert for the 12300 ride at 08:00 on the 5th, which the detail, photo
     * and overview tests edit or look for.
     */
    private long mBusinessRide;
    private boolean mConnected;

    @Before
    public void ridesOfTwoCars() {
        // Set before the application's settings and fixture rows are touched, so anything reading
        // the server address during the test gets this value.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // location allowed, else the GPS signal asks for it over the activity in front first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // the file provider keeps the folders of the first application it served, an earlier test's
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Metric units and a currency factor of 1 make the texts the tests search for come out as
        // kilometres, e.g. "12 km" for the 12300 ride and "20 km" for the 20000 one.
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setCurrencyAndCoefficient(Currency.EUR, 1);

        // The selected car has three rides: 12300 and 3000 on the 5th, and 5000 on the 7th. The
        // other car has a single 20000 ride on the 6th.
        mFixture.car(LogbookFixture.VIN, "My Octavia", CarEntity.Status.SELECTED);
        mOther = mFixture.car(LogbookFixture.OTHER_VIN, "Other", CarEntity.Status.NOTHING_SPECIAL);
        mBusinessRide = mFixture.insert(mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(5, 8, 0), LogbookFixture.time(5, 8, 30), 12300));
        mFixture.insert(mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(5, 17, 0), LogbookFixture.time(5, 17, 20), 3000));
        mFixture.insert(mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(7, 18, 0), LogbookFixture.time(7, 18, 20), 5000));
        mFixture.insert(mFixture.ride(LogbookFixture.OTHER_VIN,
                LogbookFixture.time(6, 9, 0), LogbookFixture.time(6, 9, 40), 20000));
    }

    /** The MIB buses outlive an application: the car leaves after a test that connected it. */
    @After
    public void carLeaves() throws Exception {
        if (mConnected) {
            // The disconnect goes through the same bus as the connect in mib(), and the buffered
            // data values are dropped so the next test's car starts empty.
            MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
            MibDataBus.getInstance().clearBuffer();
        }
        ServerTestSupport.awaitTelemetry();
    }

    private static void idle() {
        // Runs every task already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds. Each round runs the looper's due tasks first, so results
        // posted from background loaders or jobs are delivered before the condition is checked.
        // The 20 ms sleep gives those threads time to post.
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

    /** The fake MIB: the unit connects and sends its values. */
    private void mib(DataObject... values) {
        // Set first, so the @After cleanup runs even if a later step fails.
        mConnected = true;
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        // The connected state is delivered and handled before any value is sent, so listeners that
        // start on connection also receive the values.
        idle();
        for (DataObject value : values) {
            // Each value is published under its own runtime class, which is the key subscribers of
            // that data type match on.
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(value.getClass(), value));
        }
        // Advances the looper clock by a second, so tasks posted with a delay shorter than that
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        // Depth-first search: it returns the first added fragment of the type, looking in each
        // added fragment's children before moving to its siblings. Fragments that are not added
        // are skipped, along with their children.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return fragment;
            }
            if (fragment != null && fragment.isAdded()) {
                Fragment found = find(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views under root, laid out on a tall screen. */
    private static String texts(View root) {
        // The 8000-pixel height makes a RecyclerView lay out and bind all its rows.
        // findViewHolderForAdapterPosition further down relies on that, which is why texts(list)
        // is called before it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // GONE and INVISIBLE views are skipped along with everything under them, so hidden text
        // never counts as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // The '|' after each text lets an assertion require two texts to be adjacent, e.g.
            // "Personal trip|" followed by the ride's time.
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The program's start: the drawer, and a tap on its Logbook row. */
    private RidesScreen openLogbook(DrawerActivity drawer) throws Exception {
        idle();
        RecyclerView list = drawer.findViewById(R.id.drawer_recycler);
        AppNavigationDrawerAdapter adapter = (AppNavigationDrawerAdapter) list.getAdapter();
        int row = -1;
        // Position 0 is never examined, and if several rows match, the last one wins. The row > 0
        // assertion fails when none matches.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getScreenClass() == StartScreen.class) {
                row = i;
            }
        }
        assertTrue("Logbook in the drawer", row > 0);
        assertEquals("Logbook", adapter.getItem(row).getScreenLabel(drawer));
        drawer.onItemClick(row);
        idle();
        RidesScreen[] rides = new RidesScreen[1];
        // A one-element array carries the screen out of the lambda, which can only capture
        // effectively final locals.
        waitFor("the rides list", () -> {
            rides[0] = (RidesScreen) find(drawer.getSupportFragmentManager(), RidesScreen.class);
            return rides[0] != null && rides[0].getView() != null;
        });
        // the user picks the Octavia in the toolbar's car menu
        rides[0].onCarSelectionChange(new CarEntity(queryCar(LogbookFixture.VIN)));
        return rides[0];
    }

    private static RecyclerView list(RidesScreen rides) {
        return rides.getView().findViewById(R.id.recycler_view);
    }

    private static void waitForRows(RidesScreen rides, int rows) throws Exception {
        try {
            waitFor(rows + " list positions", () -> list(rides).getAdapter().getItemCount() == rows);
        } catch (AssertionError e) {
            // Replaces the bare timeout with the actual count and the shown texts, so a failure
            // shows what the list held.
            throw new AssertionError(list(rides).getAdapter().getItemCount() + " " + texts(rides.getView()), e);
        }
    }

    @Test
    public void ridesListByDayWithDateRangeCarFilterAndSwipeToDelete() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        RidesScreen rides = openLogbook(drawer);

        // three rides of the selected car, newest first, a divider between them
        waitForRows(rides, 5);
        // Positions 0, 2 and 4 are rides and 1 and 3 are dividers. A ride's header id is the
        // position of that day's first ride: 0 for the 7th, and 2 for both rides of the 5th.
        RidesAdapter adapter = (RidesAdapter) list(rides).getAdapter();
        // one sticky header a day: the two rides of the 5th share theirs
        assertEquals(0, adapter.getHeaderId(0));
        assertEquals(2, adapter.getHeaderId(2));
        assertEquals(2, adapter.getHeaderId(4));
        String shown = texts(list(rides));
        // The newest ride, at 18:00 on the 7th, comes first, and its time directly follows its
        // ride type.
        assertTrue(shown, shown.contains("Personal trip|" + FormatUtils.formatTime(new Date(LogbookFixture.time(7, 18, 0)))));
        assertTrue(shown, shown.contains(FormatUtils.formatTime(new Date(LogbookFixture.time(5, 8, 0)))));

        // date range: the 5th only; a range picked backwards falls back to its first day
        rides.onDateSet(null, 2024, Calendar.MARCH, 5, 2024, Calendar.MARCH, 5);
        waitForRows(rides, 3);
        assertEquals(View.VISIBLE, rides.getView().findViewById(R.id.logbook_layout_rides_time_range).getVisibility());
        // With the end before the start, only the start day, the 7th, is used, which leaves its
        // single ride.
        rides.onDateSet(null, 2024, Calendar.MARCH, 7, 2024, Calendar.MARCH, 1);
        waitForRows(rides, 1);
        // the reset button drops the range
        rides.getView().findViewById(R.id.logbook_btn_rides_time_range).performClick();
        waitForRows(rides, 5);
        assertEquals(View.GONE, rides.getView().findViewById(R.id.logbook_layout_rides_time_range).getVisibility());

        // car filter: the other car has one ride
        rides.onCarSelectionChange(mOther);
        waitForRows(rides, 1);
        rides.onCarSelectionChange(new CarEntity(queryCar(LogbookFixture.VIN)));
        waitForRows(rides, 5);

        // swipe the newest ride away: it leaves the list and, after the undo time, the logbook
        RecyclerView list = list(rides);
        // Lays the list out, so the view holder at position 0 exists.
        texts(list);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertTrue(first instanceof RideHolder);
        long swiped = ((RideHolder) first).getRide().getId();
        // The swipe listener field is called directly. The count drops from 5 to 3, because the
        // ride and the divider that followed it both leave the list.
        rides.mSwipeToDeleteListener.onSwiped(first, ItemTouchHelper.LEFT);
        assertEquals(3, adapter.getItemCount());
        // Running the delayed removal is what writes the hidden flag. waitFor then polls the
        // stored row until its logbookVisible flag reads false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the ride hidden in the logbook", () -> !mFixture.read(swiped).isLogbookVisible());
    }

    private Cursor queryCar(String vin) {
        // The cursor is returned open and moved to its first row. The car with this VIN must
        // exist, or the cursor has no row to read.
        Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, null, "vin = ?",
                new String[] {vin}, null);
        cursor.moveToFirst();
        return cursor;
    }

    /** Taps the row of the business ride of the 5th, the last of the list. */
    private DetailScreen openBusinessRide(DrawerActivity drawer, RidesScreen rides) throws Exception {
        waitForRows(rides, 5);
        RecyclerView list = list(rides);
        texts(list);
        // Position 4 is the last row, the 08:00 ride of the 5th, whose id is mBusinessRide. The
        // click has to hit the ride_item view inside the row.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ride_item).performClick();
        idle();
        DetailScreen[] detail = new DetailScreen[1];
        waitFor("the ride detail", () -> {
            detail[0] = (DetailScreen) find(drawer.getSupportFragmentManager(), DetailScreen.class);
            // The detail only counts as open once its bound data shows the "Odometer before"
            // label, not merely once its view exists.
            return detail[0] != null && detail[0].getView() != null
                    && texts(detail[0].getView()).contains("Odometer before");
        });
        return detail[0];
    }

    private static void confirm(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editedRideKeepsTypeCommentAndExpenses() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        DetailScreen detail = openBusinessRide(drawer, openLogbook(drawer));

        // business trip
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.logbook_menu_business));
        // Each edit is checked in the stored row before the next starts, so the three edits cannot
        // overwrite each other's pending writes.
        waitFor("the business type stored", () -> mFixture.read(mBusinessRide).isBusinessRide());

        // comment
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.logbook_menu_comment));
        idle();
        // Menu actions add their dialogs as children of the detail fragment, under the tags
        // "commentDialog" and "expensesDialog".
        CommentDialog comment = (CommentDialog) detail.getChildFragmentManager().findFragmentByTag("commentDialog");
        ((EditText) comment.getDialog().findViewById(R.id.logbook_log_edt_comment)).setText("Client visit");
        confirm(comment);
        waitFor("the comment stored", () -> "Client visit".equals(mFixture.read(mBusinessRide).getComment()));

        // expenses in euro
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.logbook_menu_expenses));
        idle();
        DriveExpensesDialog expenses = (DriveExpensesDialog) detail.getChildFragmentManager().findFragmentByTag("expensesDialog");
        ((EditText) expenses.getDialog().findViewById(R.id.edit_text)).setText("12.5");
        confirm(expenses);
        // The amount entered as expenses lands in the ride's road tax column, and a factor of 1
        // keeps 12.5 unchanged.
        waitFor("the expenses stored", () -> mFixture.read(mBusinessRide).getRoadTax() != null);
        RideEntry stored = mFixture.read(mBusinessRide);
        assertEquals(12.5, stored.getRoadTax(), 1e-9);
        assertTrue(stored.isBusinessRide());
        assertEquals("Client visit", stored.getComment());

        // the detail shows the edits, and so does the list once back on it
        waitFor("the comment in the detail", () -> texts(detail.getView()).contains("Client visit"));
        // Going back re-shows the list, which must reload from storage to show the ride as a
        // business trip among the same five positions.
        drawer.onBackPressed();
        idle();
        RidesScreen rides = (RidesScreen) find(drawer.getSupportFragmentManager(), RidesScreen.class);
        waitFor("the business ride in the list", () -> rides != null && rides.getView() != null
                && list(rides).getAdapter() != null && list(rides).getAdapter().getItemCount() == 5
                && texts(list(rides)).contains("Business trip"));
    }

    @Test
    public void photoIsAddedToTheRideAndShownInTheGallery() throws Exception {
        AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class,
                AddPhotoActivity.getRequestPhotoIntent(mContext, mBusinessRide)).setup().get();
        // The activity starts the chooser for a result as soon as it is set up.
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the camera writes into the logbook folder through the file provider
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cz.beldavik.oneapp", target.getAuthority());

        // the user picks a picture from the gallery
        File picked = new File(mContext.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real 8x8 PNG is returned as the chosen picture, so the saved copy ends up non-empty.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The activity finishes on its own once the photo is stored.
        waitFor("the photo saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String path;
        try (Cursor photos = mContext.getContentResolver().query(PhotoEntry.CONTENT_URI, new String[] {"path"},
                "ride_id = ? AND deleted = ?", new String[] {Long.toString(mBusinessRide), "0"}, null)) {
            assertEquals(1, photos.getCount());
            photos.moveToFirst();
            path = photos.getString(0);
        }
        assertTrue(new File(path).length() > 0);

        // the gallery of the ride shows it, and deleting it marks it deleted
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(mContext, GalleryActivity.class).putExtra(GalleryActivity.RIDE_ID, mBusinessRide)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        waitFor("the photo in the gallery", () -> pager.getAdapter().getCount() == 1);
        // Deleting sets the photo's deleted flag to a non-zero value rather than removing its row,
        // which is why the query filters on deleted = 0.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        waitFor("the photo marked deleted", () -> {
            try (Cursor photos = mContext.getContentResolver().query(PhotoEntry.CONTENT_URI, null,
                    "ride_id = ? AND deleted = ?", new String[] {Long.toString(mBusinessRide), "0"}, null)) {
                return photos.getCount() == 0;
            }
        });
        // After its only photo is deleted, the gallery closes.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void exportIsChosenFromTheListAndShared() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        RidesScreen rides = openLogbook(drawer);
        waitForRows(rides, 5);

        // A true result means the rides screen handled the share item itself.
        assertTrue(rides.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share)));
        idle();
        // The export dialog is added to the rides screen's own fragment manager, under the tag
        // "expDialog".
        ExportLogbookDialog dialog = (ExportLogbookDialog) rides.getFragmentManager().findFragmentByTag("expDialog");
        assertNotNull(dialog);
        ((RadioGroup) dialog.getDialog().findViewById(R.id.radio_group_format)).check(R.id.logbook_format_xml);
        confirm(dialog);

        // the job scheduler runs the export's work: the XML file goes to the share chooser
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The scheduler is the JobSchedulerStandIn shadow named in @Config. An empty pending list
        // means the export job has finished, after which the share chooser is started from the
        // application.
        waitFor("the export job done", () -> scheduler.getAllPendingJobs().isEmpty());
        idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/xml", send.getType());
    }

    @Test
    public void carModeListsTheRidesOfTheConnectedCar() throws Exception {
        // Written out in full because CarActivity imported by its simple name is the Android Auto
        // class.
        cz.quatano.android.oneapp.lib.activity.car.CarActivity car =
                Robolectric.buildActivity(cz.quatano.android.oneapp.lib.activity.car.CarActivity.class).setup().get();
        idle();
        App.getInstance().getAddonManager().startScreen(new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(mContext, LogBookScreen.class)));
        idle();
        // The connected unit reports the other car's VIN. The screen must list that car's 20000
        // ride as "20 km" and not the selected car's 12300 ride.
        mib(new VehicleID(LogbookFixture.OTHER_VIN));
        LogBookScreen[] screen = new LogBookScreen[1];
        waitFor("the rides of the connected car", () -> {
            screen[0] = (LogBookScreen) find(car.getSupportFragmentManager(), LogBookScreen.class);
            return screen[0] != null && screen[0].getView() != null
                    && screen[0].getView().findViewById(R.id.pager_bundle).getVisibility() == View.VISIBLE
                    && texts(screen[0].getView()).contains("20 km");
        });
        assertFalse(texts(screen[0].getView()).contains("12 km"));
    }

    /** Android Auto binds the addon's activity service, makes its car activity and shows it. */
    private static CarActivity androidAuto() {
        // The car activity's lifecycle is driven by hand. A plain Activity then hosts its decor
        // view, so the views are attached to a window and can be laid out.
        LogbookAutoActivityService service = Robolectric.setupService(LogbookAutoActivityService.class);
        CarActivity auto = service.createCarActivity();
        auto.onCreate(null);
        auto.onStart();
        auto.onResume();
        Activity carScreen = Robolectric.buildActivity(Activity.class).setup().get();
        carScreen.setContentView(auto.getDecorView());
        idle();
        return auto;
    }

    @Test
    public void androidAutoShowsTheRunningRideAndTheOverview() throws Exception {
        // A running ride started ten minutes (600000 ms) ago. Its end time is removed, so the
        // stored row has no end.
        ContentValues running = mFixture.ride(LogbookFixture.VIN, System.currentTimeMillis() - 600000, 0, 7000);
        running.remove("end_time");
        mFixture.insert(running);

        CarActivity auto = androidAuto();
        assertTrue(auto instanceof LogbookAutoActivity);
        ((LogbookAutoActivity) auto).onMenuItemClicked(0, null);
        idle();
        DrivingRecordAutoScreen record = (DrivingRecordAutoScreen) find(auto.getSupportFragmentManager(),
                DrivingRecordAutoScreen.class);
        assertNotNull(record);
        // The info area turns visible and shows the running ride's figures once the record screen
        // has loaded the ride without an end.
        waitFor("the running ride", () -> record.getView().findViewById(R.id.content_info).getVisibility() == View.VISIBLE
                && texts(record.getView()).contains("7"));

        ((LogbookAutoActivity) auto).onMenuItemClicked(1, null);
        idle();
        OverviewAutoScreen overview = (OverviewAutoScreen) find(auto.getSupportFragmentManager(), OverviewAutoScreen.class);
        assertNotNull(overview);
        // The overview picks up the selected car's 12300 ride, shown as "12 km".
        waitFor("the rides of the selected car", () -> texts(overview.getView()).contains("12 km"));
    }
}
