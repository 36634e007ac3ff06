/*
 * Runs the logbook export service end to end under DriveTestApp, with shadows standing in for the
 * PDF document and the job scheduler. Before each test it sets metric units and euro, stores two
 * cars with the first selected, and inserts six rides. Two of those rides (a business ride on the
 * 5th and a personal ride on the 7th) are expected in every unfiltered export, and each of the
 * others is left out by one rule. Each test builds an ExportLogbookCriteriaFilter for mCar,
 * enqueues the service, and idles the main looper until the scheduler has no pending jobs. It then
 * reads the file named by the single ExportEvent posted on the addon's bus, as CSV lines, parsed
 * XML or the page text the PDF shadow writes.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.LogbookFixture;
import cz.quatano.android.oneapp.addon.drive.DriveTestApp;
import cz.quatano.android.oneapp.addon.logbook.app.export.ExportEvent;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.ELogbookExportFormat;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.DateFormatTransformer;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.TimeFormatTransformer;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.DataDetail;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.detail.DriveDetail;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview.Data;
import cz.quatano.android.oneapp.addon.logbook.app.export.model.xml.v1.overview.Drive;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;
import cz.quatano.misc.http.ServerAddress;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import phone.JobSchedulerStandIn;
import phone.ShadowPdfDocument;

/**
 * The export service picks the rides of the car the filter names and writes them as CSV,
 * XML or PDF; each file is read back and compared with the stored rides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveTestApp.class, shadows = {ShadowPdfDocument.class, JobSchedulerStandIn.class})
public class ExportLogbookServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final LogbookFixture mFixture = new LogbookFixture(mContext);
    // Filled by mListener and cleared at the start of every enqueueExport, so index 0 always
    // belongs to the latest export.
    private final List<ExportEvent> mEvents = new ArrayList<>();
    // An anonymous subscriber whose @Subscribe method the bus finds by annotation. It is
    // registered in the setup and unregistered after each test.
    private final Object mListener = new Object() {
        @Subscribe
        public void onExport(ExportEvent event) {
            mEvents.add(event);
        }
    };
    // The car every filter names; the last test replaces it with a car that has no rides.
    private CarEntity mCar;

    @Before
    public void rides() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // Registered before any export is enqueued so the service's result event reaches the list.
        Application.getInstance().getBus().register(mListener);
        // the user's mandatory settings: metric units, euro
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        // The expected units in the files depend on these settings: km and l/100 km for metric,
        // and costs in euro at a coefficient of 1.
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setCurrencyAndCoefficient(Currency.EUR, 1);
        mCar = mFixture.car(LogbookFixture.VIN, "My Octavia", CarEntity.Status.SELECTED);
        mFixture.car(LogbookFixture.OTHER_VIN, "Other", CarEntity.Status.NOTHING_SPECIAL);

        // business ride of 12.3 km on the 5th, with addresses, comment and expenses
        ContentValues business = mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(5, 8, 0), LogbookFixture.time(5, 8, 30), 12300);
        // The quoted start address checks CSV quote doubling. Only start coordinates are stored,
        // so the end GPS stays empty in CSV and null in XML. The photos column shows up as the
        // comment and road_tax as the expenses.
        business.put("business_ride", true);
        business.put("start_location", "Prague, \"Old Town\"");
        business.put("end_location", "Brno");
        business.put("start_location_lat", 50.0755);
        business.put("start_location_lon", 14.4378);
        business.put("photos", "client visit");
        business.put("road_tax", 3.5);
        mFixture.insert(business);
        // personal ride of 5 km on the 7th
        mFixture.insert(mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(7, 18, 0), LogbookFixture.time(7, 18, 20), 5000));
        // not in the logbook: under 100 m, hidden, deleted from the logbook, another car
        mFixture.insert(mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(6, 9, 0), LogbookFixture.time(6, 9, 1), 50));
        // Hidden, logbook-deleted and other-car rides are each 9000 m, so length is not the reason
        // any of them is left out; the 50 m ride before them is left out for being under 100 m.
        ContentValues hidden = mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(6, 10, 0), LogbookFixture.time(6, 10, 30), 9000);
        hidden.put("is_visible", false);
        mFixture.insert(hidden);
        ContentValues deleted = mFixture.ride(LogbookFixture.VIN,
                LogbookFixture.time(6, 11, 0), LogbookFixture.time(6, 11, 30), 9000);
        deleted.put("logbookVisible", false);
        mFixture.insert(deleted);
        mFixture.insert(mFixture.ride(LogbookFixture.OTHER_VIN,
                LogbookFixture.time(6, 12, 0), LogbookFixture.time(6, 12, 30), 9000));
    }

    @After
    public void stopListening() {
        Application.getInstance().getBus().unregister(mListener);
        // Ends the car's ride on the status bus, which lives beyond the test, so a STARTED state
        // set by a test cannot leak into the next one.
        RideStatusBus.getInstance().notify(new RideStatus(RideStatus.State.ENDED, LogbookFixture.VIN, 0));
        // the bus outlives the test's application: the next one starts with no car's ride to replay
        RideStatusBus.getInstance().notify(new RideStatus(RideStatus.State.ENDED, null, 0));
    }

    /** Enqueues the export as the rides screen does and runs the main looper until the job is done. */
    private void enqueueExport(Intent intent) throws InterruptedException {
        mEvents.clear();
        ExportLogbookService.enqueueWork(mContext, intent);
        JobScheduler scheduler = mContext.getSystemService(JobScheduler.class);
        // Up to 200 rounds of 50 ms, about 10 s in all, idling the main looper each round until
        // the scheduler reports no pending jobs.
        for (int i = 0; i < 200 && !scheduler.getAllPendingJobs().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the queue empties, so an event posted to the main thread after the
        // job finished is delivered before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mEvents.size());
    }

    // Start and end of -1 are used for the unfiltered exports; the last constructor argument is
    // always false here.
    private ExportEvent export(int format, int view, boolean share, long start, long end) throws InterruptedException {
        Intent intent = new Intent(mContext, ExportLogbookService.class);
        intent.putExtra(ExportLogbookService.PARAM_INTENT_EXPORT_CRITERIA_FILTER,
                new ExportLogbookCriteriaFilter(format, view, mCar, share, start, end, false));
        enqueueExport(intent);
        return mEvents.get(0);
    }

    // Both formatters use the default time zone, like LogbookFixture.time, so the expected strings
    // match what the export writes from the same instants.
    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static String time(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    @Test
    public void csvOverviewHoldsOneQuotedRowPerLogbookRideNewestFirst() throws Exception {
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_CSV,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false, -1, -1);
        assertEquals(ExportEvent.RESULT_OK, event.getResult());
        assertEquals(ELogbookExportFormat.CSV, event.getExportType());
        assertTrue(event.getExportFile().getName().endsWith(".csv"));

        List<String> lines = Files.readAllLines(event.getExportFile().toPath(), StandardCharsets.UTF_8);
        // A header line plus the two logbook rides. The four excluded rides would add lines if any
        // filter rule failed.
        assertEquals(3, lines.size());
        // byte order mark, then the plain header with the distance unit in the odometer columns
        assertEquals("\ufeffStart date,End date,Start,End,Total time,Car name,Drive type,Start address,"
                + "End address,Odometer start (km),Odometer end (km)", lines.get(0));

        // Newest first, so the personal ride of the 7th is the first data row. Its odometer end is
        // 512 + round(5000 / 1000) = 517, and the business ride's is 512 + round(12.3) = 524.
        long start7 = LogbookFixture.time(7, 18, 0);
        assertTrue(lines.get(1), lines.get(1).startsWith("\"" + date(start7) + "\",\"" + date(start7) + "\",\""
                + time(start7) + "\",\"" + time(LogbookFixture.time(7, 18, 20)) + "\""));
        assertTrue(lines.get(1), lines.get(1).contains("\"My Octavia\",\"Personal trip\",\"\",\"\",\"512\",\"517\""));
        // quotes inside a value are doubled
        assertTrue(lines.get(2), lines.get(2).endsWith(
                "\"My Octavia\",\"Business trip\",\"Prague, \"\"Old Town\"\"\",\"Brno\",\"512\",\"524\""));
    }

    @Test
    public void csvDetailAddsCostConsumptionExpensesAndComment() throws Exception {
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_CSV,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_DETAIL, false, -1, -1);
        assertEquals(ExportEvent.RESULT_OK, event.getResult());
        List<String> lines = Files.readAllLines(event.getExportFile().toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        String business = lines.get(2);
        // times, car type, GPS of the start only, 12.3 km rounded up, cost, 6 l/100 km, no refuel,
        // efficiency, odometer, the road tax as expenses and the comment
        assertTrue(business, business.contains("\"00:30\",\"00:30\",\"My Octavia\",\"OCTAVIA\",\"Business trip\""));
        // The start coordinates are written as degrees, minutes and seconds. For 50.0755, 0.0755 ×
        // 60 = 4.53 gives 4' and 0.53 × 60 = 31.8". For 14.4378, 0.4378 × 60 = 26.268 gives 26'
        // and 0.268 × 60 = 16.08". The missing end coordinates leave an empty cell after Brno.
        assertTrue(business, business.contains("\"Prague, \"\"Old Town\"\"\",\"50\u00b0 4' 31.8\"\" 14\u00b0 26' 16.08\"\"\",\"Brno\",\"\""));
        // The consumption of 6.0 comes from 0.00006 l/m × 100000, the cost 2.50 from the stored
        // 2.5, and the odometer cells from the fixture's 512 and 524.
        assertTrue(business, business.endsWith("\"13\",\"2.50\",\"6.0\",\"No\",\"80\",\"512\",\"524\",\"3.5\",\"client visit\""));
        // no expenses and no comment make empty cells
        assertTrue(lines.get(1), lines.get(1).endsWith("\"\",\"\""));
    }

    // The transformers let the Persister turn the file's date and time strings back into Date and
    // Time fields.
    private static Persister reader() {
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateFormatTransformer());
        matcher.bind(Time.class, new TimeFormatTransformer());
        return new Persister(matcher);
    }

    @Test
    public void xmlOverviewReadsBackAsTheRides() throws Exception {
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_XML,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false, -1, -1);
        assertEquals(ExportEvent.RESULT_OK, event.getResult());
        assertEquals(ELogbookExportFormat.XML, event.getExportType());
        String text = new String(Files.readAllBytes(event.getExportFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("<?xml"));
        assertTrue(text.contains("<data"));

        Data data = reader().read(Data.class, event.getExportFile());
        assertEquals("km", data.units.distanceUnit);
        // Only the two logbook rides come back, in the same newest-first order as the CSV.
        assertEquals(2, data.drives.size());
        Drive personal = data.drives.get(0);
        Drive business = data.drives.get(1);
        assertEquals("Personal trip", personal.driveType);
        assertEquals(date(LogbookFixture.time(7, 18, 0)), date(personal.startDate.getTime()));
        assertEquals(time(LogbookFixture.time(7, 18, 20)), time(personal.endTime.getTime()));
        // The total drive time is in seconds: the personal ride's 20 minutes is 1200.
        assertEquals(20 * 60, (long) personal.totalDriveTime);
        assertEquals("Business trip", business.driveType);
        assertEquals(LogbookFixture.VIN, business.carVIN);
        assertEquals("My Octavia", business.carName);
        assertEquals("Prague, \"Old Town\"", business.startAddress);
        assertEquals("Brno", business.endAddress);
        assertEquals(512, (int) business.odometerStart);
        assertEquals(524, (int) business.odometerEnd);
    }

    @Test
    public void xmlDetailReadsBackWithCostGpsAndComment() throws Exception {
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_XML,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_DETAIL, false, -1, -1);
        assertEquals(ExportEvent.RESULT_OK, event.getResult());
        DataDetail data = reader().read(DataDetail.class, event.getExportFile());
        assertEquals(2, data.drives.size());
        DriveDetail business = data.drives.get(1);
        assertEquals("OCTAVIA", business.carType);
        // 12.3 km comes back as 13, as in the CSV detail, and the drive time of 30 minutes as 1800
        // s.
        assertEquals(13, (int) business.distance);
        assertEquals(2.5, business.driveCost, 1e-9);
        assertEquals(6.0, business.averageConsumption, 1e-9);
        assertEquals(3.5, business.expenses, 1e-9);
        assertEquals("client visit", business.comment);
        assertEquals(50.0755, business.startGPS.lat, 1e-9);
        // No end coordinates were stored for this ride, so no end GPS element is read back.
        assertNull(business.endGPS);
        assertEquals(30 * 60, (long) business.driveTime);
        assertEquals("km", data.units.distanceUnit);
        // With metric units the consumption unit is per 100 km.
        assertTrue(data.units.consumption, data.units.consumption.contains("100"));
    }

    @Test
    public void pdfTableHoldsTheHeadersAndOneRowPerRide() throws Exception {
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_PDF,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false, -1, -1);
        assertEquals(ExportEvent.RESULT_OK, event.getResult());
        assertEquals(ELogbookExportFormat.PDF, event.getExportType());
        File pdf = event.getExportFile();
        // The file name marks the view, here the overview.
        assertTrue(pdf.getName().startsWith("logbook_overview_"));
        assertTrue(pdf.getName().endsWith(".pdf"));
        // only the newest export stays in the export folder
        assertEquals(1, pdf.getParentFile().listFiles().length);

        // the text drawn on the pages (see ShadowPdfDocument): one page, header, then the rides
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8);
        // The shadow writes each page's drawn text with a form feed between pages, so two rides
        // fit on a single page.
        String[] pages = text.split("\f");
        assertEquals(1, pages.length);
        String page = pages[0];
        int header = page.indexOf("Start date");
        int personal = page.indexOf("Personal trip");
        int business = page.indexOf("Business trip");
        // The header comes first, then the rides newest first, as in the CSV.
        assertTrue(page, header >= 0 && header < personal && personal < business);
        assertTrue(page, page.contains(date(LogbookFixture.time(5, 8, 0))));
        assertTrue(page, page.contains(time(LogbookFixture.time(7, 18, 20))));
        assertTrue(page, page.contains("Brno"));
        // Drawn cells are separated by newlines, so the business ride's odometer end stands alone
        // on its line.
        assertTrue(page, page.contains("\n524\n"));
        // The other car's name does not appear, so none of its rows or data are drawn.
        assertFalse(page, page.contains("Other"));
    }

    @Test
    public void dateRangeKeepsOnlyRidesWhollyInsideIt() throws Exception {
        // the 5th from midnight to the end of the day, as the rides screen hands it over
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_CSV,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false,
                LogbookFixture.time(5, 0, 0), LogbookFixture.time(6, 0, 0) - 1);
        List<String> lines = Files.readAllLines(event.getExportFile().toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).contains("Business trip"));

        // a range that ends before the 8:30 end of that ride holds nothing
        ExportEvent none = export(ExportLogbookCriteriaFilter.EXPORT_TO_CSV,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false,
                LogbookFixture.time(5, 0, 0), LogbookFixture.time(5, 8, 15));
        assertEquals(ExportEvent.RESULT_NO_DATA, none.getResult());
    }

    @Test
    public void theRunningRideOfTheCarIsLeftOut() throws Exception {
        // The ride has no end_time, and its last update is 7:10 on the 8th, the newest in the
        // table. It is 4000 m, so its length does not exclude it.
        ContentValues running = mFixture.ride(LogbookFixture.VIN, LogbookFixture.time(8, 7, 0), 0, 4000);
        running.remove("end_time");
        running.put("last_update", LogbookFixture.time(8, 7, 10));
        mFixture.insert(running);
        // STARTED for this car marks the ride as running, which keeps it out of the export: still
        // a header plus two rows.
        RideStatusBus.getInstance().notify(new RideStatus(RideStatus.State.STARTED, LogbookFixture.VIN, 0));

        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_CSV,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false, -1, -1);
        assertEquals(3, Files.readAllLines(event.getExportFile().toPath(), StandardCharsets.UTF_8).size());

        // once it has ended (paused) it is exported, its last update taken as its end
        RideStatusBus.getInstance().notify(new RideStatus(RideStatus.State.PAUSED, LogbookFixture.VIN, 0));
        event = export(ExportLogbookCriteriaFilter.EXPORT_TO_CSV,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false, -1, -1);
        List<String> lines = Files.readAllLines(event.getExportFile().toPath(), StandardCharsets.UTF_8);
        assertEquals(4, lines.size());
        // As the newest ride it is the first data row, and its end column shows the last update
        // time of 7:10.
        assertTrue(lines.get(1), lines.get(1).contains("\"" + time(LogbookFixture.time(8, 7, 10)) + "\""));
    }

    @Test
    public void sharedExportGoesToTheChooserThroughTheFileProvider() throws Exception {
        // Share set to true makes the service start a chooser after writing the file.
        ExportEvent event = export(ExportLogbookCriteriaFilter.EXPORT_TO_XML,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, true, -1, -1);
        assertEquals(ExportEvent.RESULT_OK, event.getResult());

        // The chooser is started on the application, so the shadow's next started activity is it.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/xml", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI from the file provider rather than a file path, and
        // its path ends with the export file's name.
        assertEquals("content", stream.getScheme());
        assertEquals("cz.beldavik.oneapp", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith(event.getExportFile().getName()));
    }

    @Test
    public void nothingToExportAndAMissingFilterAreReported() throws Exception {
        // A car with no rides at all, made the filter's car, gives the no-data result instead of
        // an empty file.
        mCar = mFixture.car("TMBJJ7NS0J8000099", "Empty", CarEntity.Status.NOTHING_SPECIAL);
        assertEquals(ExportEvent.RESULT_NO_DATA, export(ExportLogbookCriteriaFilter.EXPORT_TO_XML,
                ExportLogbookCriteriaFilter.EXPORT_TYPE_OVERVIEW, false, -1, -1).getResult());

        // An intent without the filter extra makes the service report an error with no export
        // file.
        enqueueExport(new Intent(mContext, ExportLogbookService.class));
        assertEquals(ExportEvent.RESULT_ERROR, mEvents.get(0).getResult());
        assertNull(mEvents.get(0).getExportFile());
    }
}
