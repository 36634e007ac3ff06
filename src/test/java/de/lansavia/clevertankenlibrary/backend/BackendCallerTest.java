/*
 * Runs the library's backend calls against replacement servers started before each test and checks
 * the results the library hands back. The test class is its own callback and glue: onFinish stores
 * the search method and raw result, while messages meant for the user collect in mToasts. await
 * polls until either arrives, and the raw JSON is then parsed with JsonParser so tests can compare
 * station ids and details. Other tests check the refusal of a wrongly signed call and that a
 * debug-mode construction leaves the process-wide HTTPS defaults as they were.
 */
package de.lansavia.clevertankenlibrary.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.lansavia.clevertankenlibrary.BackendGlue;
import de.lansavia.clevertankenlibrary.CleverTankenBackend;
import de.lansavia.clevertankenlibrary.ParserGlue;
import de.lansavia.clevertankenlibrary.models.AlertNotification;
import de.lansavia.clevertankenlibrary.models.GlobaleKampagne;
import de.lansavia.clevertankenlibrary.models.StationDetail;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.advertisment.Advertisement;
import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;
import de.lansavia.clevertankenlibrary.models.featured.FeaturedApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacements.Servers;

/**
 * The library's backend calls against the replacement backend and its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallerTest implements BackendGlue, ParserGlue, BackendCaller.Callback {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Collects every user-facing message, whether from makeToastNotification, showAlertDialog
     * (title only) or notifyBackendCallCanceled, so one check covers all three paths.
     */
    private final List<String> mToasts = new ArrayList<>();
    private SuchMethode mMethod;
    private String mResult;

    @Before
    public void setUp() throws Exception {
        // Servers start and the credentials are set anew before each test, because one test signs
        // with a different secret.
        Servers.start();
        CleverTankenBackend.setApiKey("YOUR_CLEVERTANKEN_API_KEY");
        CleverTankenBackend.setApiSecret("YOUR_CLEVERTANKEN_API_SECRET");
    }

    @After
    public void tearDown() {
        // Restores the secret after each test, so a test that changes it cannot affect the ones
        // after it.
        CleverTankenBackend.setApiSecret("YOUR_CLEVERTANKEN_API_SECRET");
    }

    private void await() throws InterruptedException {
        // Polls at most 200 times at 25 ms, about five seconds in all, and stops early once a
        // result or any message has arrived.
        for (int i = 0; i < 200 && mResult == null && mToasts.isEmpty(); i++) {
            Thread.sleep(25);
            // Runs tasks posted to the main looper, since Robolectric's main looper does not run
            // them on its own while the test thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Parses the raw result at the given position and returns the station ids in the order the
     * parser gives them.
     */
    private List<Integer> ids(String json, float lat, float lon) {
        List<Integer> ids = new ArrayList<>();
        for (Tankstelle tankstelle : new JsonParser().parse(mContext, this, json, lat, lon, false).getTankstelles()) {
            ids.add(tankstelle.getId());
        }
        return ids;
    }

    @Test
    public void searchAroundAPositionGivesTheStationsInTheRadiusCheapestFirst() throws Exception {
        BackendCaller.getInstance(mContext).sucheTankstellenAktuellerStandort(mContext, this, Spritsorte.DIESEL, 5,
                52.52f, 13.405f, 1, 20, this);
        await();

        assertEquals(SuchMethode.AKTUELLER_STANDORT, mMethod);
        // Spandau and Potsdam lie outside 5 km; the closed Kreuzberg station is kept as outdated
        assertEquals(Arrays.asList(1005, 1004, 1002, 1001, 1003), ids(mResult, 52.52f, 13.405f));
    }

    @Test
    public void searchAtAPlaceUsesThePlacePositionAndTheFuelType() throws Exception {
        BackendCaller.getInstance(mContext).sucheTankstellenFestgelegterOrt(mContext, this, Spritsorte.SUPER_E5,
                "potsdam", 25, 1, 20, this);
        await();

        assertEquals(SuchMethode.FESTGELEGTER_ORT, mMethod);
        // The parser gets position 0,0 here, and the expected ids are the three stations in the
        // order the parser returns them.
        assertEquals(Arrays.asList(1007, 1006, 1003), ids(mResult, 0f, 0f));
    }

    @Test
    public void stationDetailsCarryAllPricesOfTheStation() throws Exception {
        BackendCaller.getInstance(mContext).holeStationDetails(mContext, this, 1002, this);
        await();

        assertEquals(SuchMethode.STATION_DETAILS, mMethod);
        // The detail result is a list; the requested station is its first entry.
        StationDetail detail = new JsonParser().parseStationDetail(mResult, 52.52f, 13.405f).get(0);
        assertEquals("Jet", detail.getBrand().getName());
        assertEquals(4, detail.getValidPrices().size());
        assertEquals(7, detail.getOpeningHours().getRegularOpen().size());
    }

    @Test
    public void aCallSignedWithAnotherSecretIsRefusedAndReportedToTheUser() throws Exception {
        CleverTankenBackend.setApiSecret("another secret");

        BackendCaller.getInstance(mContext).sucheFavoriten(mContext, this, Spritsorte.DIESEL, 1, 20,
                Arrays.asList(1001, 1002), this);
        await();

        // A null result shows that onFinish was never called for the refused call.
        assertNull(mResult);
        // Exactly one message must arrive, and it must be the library's auth-failed text looked up
        // from its resources.
        assertEquals(Arrays.asList(mContext.getString(de.lansavia.clevertankenlibrary.R.string.error_auth_failed)), mToasts);
    }

    @Test
    public void theBetaServerLeavesTheProcessWideHttpsChecksAlone() throws Exception {
        // The current defaults are kept so they can be compared by identity after construction.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        CleverTankenBackend.setDebug(true);
        try {
            // The constructor is called directly through reflection so a new instance is built
            // while debug is on, instead of whatever getInstance may already hold.
            java.lang.reflect.Constructor<BackendCaller> constructor = BackendCaller.class.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            constructor.newInstance(mContext);
        } finally {
            // Debug is switched off in finally, so a failed construction cannot leave it on for
            // later tests.
            CleverTankenBackend.setDebug(false);
        }

        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    // --- Callback, BackendGlue and ParserGlue ---

    @Override
    public void onFinish(SuchMethode method, String result) {
        mMethod = method;
        // Both fields are written together; await watches only mResult to decide that the call has
        // finished.
        mResult = result;
    }

    @Override
    public void makeToastNotification(String message) {
        mToasts.add(message);
    }

    @Override
    public boolean removeCallback(BackendCaller.Callback callback) {
        // Always reports success.
        return true;
    }

    @Override
    public void showLoginLoadingIndicator(boolean show) {
    }

    @Override
    public void setBackendCallInProgress(boolean inProgress) {
    }

    @Override
    public void notifyLoginResult(BackendCaller.LoginResponse loginResponse) {
    }

    @Override
    public void dismissLoadingIndicator() {
    }

    @Override
    public void dismissLoadingIndicatorMap() {
    }

    @Override
    public void showAlertDialog(String title, String message) {
        mToasts.add(title);
    }

    @Override
    public void activateLoginButton() {
    }

    @Override
    public void notifyFeaturedApps(List<FeaturedApp> featuredApps) {
    }

    @Override
    public void notifyBackendCallCanceled(String message) {
        mToasts.add(message);
    }

    @Override
    public void showLoadingIndicator() {
    }

    @Override
    public void notifyStartInfo(AlertNotification alertNotification) {
    }

    @Override
    public void setAdvertisement(Advertisement.AdPlacement placement, Advertisement advertisement) {
    }

    @Override
    public void clearAdvertisement(Advertisement.AdPlacement placement) {
    }

    @Override
    public void setKampagne(GlobaleKampagne kampagne) {
    }

    @Override
    public int getVeralteteAnzeigen() {
        return 1;
    }
}
