/*
 * Sends the app's REST calls to the backend and hands the answers back to UI glue objects and
 * callbacks. A single lazily created instance collects device data once: app version, model,
 * installation id and device id. buildCommonParams appends that data to most queries. Most public
 * methods build an endpoint URL with computeUrl and a query string, then start an AsyncTask
 * subclass. Its doInBackground calls getRequest or postRequest with headers from buildHeaders,
 * which carry an HMAC of a chosen string, and its onPostExecute on the UI thread reports to a
 * callback or routes failures through handleError. Flags on the shared instance keep push
 * registrations and favorite updates from piling up.
 */
package de.lansavia.clevertankenlibrary.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import cz.quatano.misc.http.ServerAddress;

import de.lansavia.clevertankenlibrary.BackendGlue;
import de.lansavia.clevertankenlibrary.CleverTankenBackend;
import de.lansavia.clevertankenlibrary.R;
import de.lansavia.clevertankenlibrary.models.AlertNotification;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Spritpreis;
import de.lansavia.clevertankenlibrary.models.enums.BeschwerdeTyp;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;
import de.lansavia.clevertankenlibrary.models.featured.FeaturedApp;
import de.lansavia.clevertankenlibrary.models.statistics.City;
import de.lansavia.clevertankenlibrary.tools.AndroidTools;
import de.lansavia.clevertankenlibrary.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton Klasse, um die Rest-Aufrufe des Backends zu bedienen.
 */
public class BackendCaller {

    private static final String TAG = BackendCaller.class.getSimpleName();

    /**
     * Live and test host roots; isUsingBetaServer decides which of each pair is taken.
     */
    public static final String BASE_HTML_URL =  "https://www.clever-tanken.de";
    public static final String BASE_HTML_URL_BETA =  "https://test.clever-tanken.de";

    /**
     * Logo roots are joined with a relative image path by loadImage, ImageDownloadTask and
     * getLogoUrl; the first two pass the result through ServerAddress.resolve before connecting.
     */
    public static final String BASE_LOGO_URL =  "http://www.clever-tanken.de";
    public static final String BASE_LOGO_URL_BETA =  "http://test.clever-tanken.de";

    /**
     * Created by the first getInstance call and kept for the life of the process, so the device
     * data gathered in the constructor is never gathered again.
     */
    private static BackendCaller instance = null;

	/**
	 * Timeouts in milliseconds, 10 s to connect and 20 s to read, set on every connection in
	 * getRequest and postRequest; exceeding either raises SocketTimeoutException, which both
	 * methods turn into status 408.
	 */
	private final int connectTimeout = 10000;
	private final int readTimeout = 20000;
	/**
	 * hmacHeader carries "apiKey signature" from buildHeaders, authHeader carries Basic or token
	 * credentials and is printed as *** when headers are logged, languageHeader carries the locale
	 * string.
	 */
	private final String hmacHeader = "X-CT-HMAC";
	private final String authHeader = "Authorization";
	private final String languageHeader = "Accept-Language";

    /**
     * Query parameter names as they appear on the wire; changing a value here changes the text of
     * every request and of the string that buildHeaders signs for it.
     */
    private final String installationIdParam = "installation-id";
    private final String osParam = "betriebssystem";
    private final String osVersionParam = "betriebssystemversion";
    private final String deviceParam = "geraet";
    private final String appVersionParam = "app-version";
    private final String fuelTypeParam = "spritsortengruppe";
    private final String locationParam = "ort";
    private final String radiusParam = "radius";
    private final String latParam = "lat";
    private final String lonParam = "lon";
    private final String idListParam = "idlist";
    private final String reportedParam = "gemeldete";
    private final String outdatedParam = "veraltete";
    private final String limitParam = "limit";
    private final String idParam = "id";
    private final String securePwParam = "securepw";
    private final String errorCodeParam = "errorCode";
    private final String newValueParam = "newValue";
    private final String widthParam = "width";
    private final String heightParam = "height";
    private final String gridCountXParam = "gridcount_x";
    private final String gridCountYParam = "gridcount_y";
    private final String campaignSwitchParam = "campaign_switch";
    private final String startInfoSwitchParam = "start_info_switch";
    private final String campaignVersionParam = "campaign_version";

	private final String stationDetailsUrl = "https://secure.clever-tanken.de/api/tankstelle-details.asp";
    private final String stationDetailsBetaUrl = "http://test.clever-tanken.de/tankstelle_details_mobile";

	private final String osName = "Android";
	/**
	 * Platform release string, read once and placed into buildCommonParams without URL encoding.
	 */
	public final String BETRIEBSSYSTEM_VERSION = Build.VERSION.RELEASE;

    /**
     * Both are URL-encoded in the constructor so they can be pasted into query strings directly;
     * if the constructor fails before assigning them they stay null and buildCommonParams writes
     * the text null.
     */
    public String GERAETE_NAME;
    public String APP_VERSION;
	/**
	 * installationId is the ANDROID_ID setting, imei the telephony id; deviceId is whichever of
	 * them the constructor picked and is sent in every push notification JSON payload.
	 */
	private String installationId;
    private String imei;
    private String deviceId;
    private IdType usedIdType;
    /**
     * State shared by all task instances: registering makes a second RegisterDeviceTask return
     * early while one is flagged, updatingFavorites and favoritesPending let a favorites update
     * that arrives during a running one be deferred and repeated once afterwards.
     */
    private boolean registering = false;
    private boolean updatingFavorites = false;
    private boolean favoritesPending = false;
    /**
     * Only set when the test server is in use and the SSL setup succeeded; trustBetaServer checks
     * it for null, so live connections keep the platform defaults.
     */
    private SSLContext betaSslContext;

    /**
     * Passed to glue.notifyLoginResult: OK for status 200, AUTH_ERROR for 401; all other codes go
     * through handleError instead.
     */
    public enum LoginResponse {
        OK,
        AUTH_ERROR
    }
    /**
     * Tells which source deviceId came from; getId exposes the numeric code of the constant.
     */
    public enum IdType {

        IMEI(1), ANDROID_ID(2);

        private int code;

        private IdType(int code) {
            this.code = code;
        }

        public int getId() {
            return this.code;
        }
    }

    /**
     * Konstruktor
     *
     * Initialisiert die Trusted Manager fuer die eigenen Connections, falls der Beta-Server verwendet wird.
     * Speichert Geraete- und Installationsdaten lokal, um sie im Zuge der Request an das Backend zu schicken.
     */
    private BackendCaller(Context context) {

		Logger.logMethodCall(TAG, "BackendCaller");
        Logger.debug(TAG, "using beta server: " + isUsingBetaServer());

        // The SSL context is only prepared for the test server; if SSLContext setup throws,
        // betaSslContext stays null and trustBetaServer then leaves connections unchanged.
        if(isUsingBetaServer()){

            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType)   throws CertificateException {
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType)   throws CertificateException {
                }
            } };

            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new SecureRandom());
                betaSslContext = sc;
            } catch (GeneralSecurityException e){
                e.printStackTrace();
            }
        }

        // All device lookups share one try block, so any exception skips every later assignment;
        // e.g. a null TelephonyManager raises NullPointerException at getDeviceId and leaves imei,
        // deviceId and usedIdType null.
        PackageManager manager = null;
        try {
            manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            APP_VERSION = info.versionName;

            // Encoding happens before the suffixes are added, so they stay unencoded: versionName
            // "2.1 beta" becomes "2.1+beta", with git revision abc "2.1+beta_rabc", and with
            // prefix P "P_2.1+beta_rabc".
            APP_VERSION = URLEncoder.encode(APP_VERSION, "utf-8");

            // try to get git revision
            String gitrevision = AndroidTools.getGitRevision(context);
            if(!TextUtils.isEmpty(gitrevision)){

                APP_VERSION += "_r" + gitrevision;
            }

            if(!TextUtils.isEmpty(CleverTankenBackend.VERSION_PREFIX)) {

                APP_VERSION = CleverTankenBackend.VERSION_PREFIX + "_" + APP_VERSION;
            }

            GERAETE_NAME = Build.MODEL;
            GERAETE_NAME = URLEncoder.encode(GERAETE_NAME, "UTF-8");
            // ANDROID_ID is read even when a telephony id exists, because buildCommonParams always
            // sends it as installation-id.
            installationId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();

            Logger.debug(TAG, "installation-id: " + installationId);
            Logger.debug(TAG, "telephony-device-id: " + imei);

            // use imei as primary device id, ANDROID_ID as fallback
            if(TextUtils.isEmpty(imei)){
                // TextUtils.isEmpty treats a null and an empty telephony id alike, so both fall
                // back to the installation id.
                deviceId = installationId;
                usedIdType = IdType.ANDROID_ID;
            }
            else {
                deviceId = imei;
                usedIdType = IdType.IMEI;
            }

            Logger.debug(TAG, "using device id: " + deviceId + " (" + usedIdType.toString() + ")");

        }

        catch (PackageManager.NameNotFoundException e) {
            // The own package was not found: the version falls back to "0" and every assignment
            // after getPackageInfo is skipped, so model and ids stay null.
            APP_VERSION = "0";
            e.printStackTrace();
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        catch (NullPointerException e){
            e.printStackTrace();
        }

        Logger.debug(TAG, "BETRIEBSSYSTEM: " + osName + ", BETRIEBSSYSTEM_VERSION: " + BETRIEBSSYSTEM_VERSION + ","
                + "GERAETE_NAME: "  + GERAETE_NAME + ",APP_VERSION: " + APP_VERSION + ",INSTALLATION_ID: " + installationId);

    }

    /**
     * Null when the constructor failed before choosing an id.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public IdType getUsedIdType() {
        return usedIdType;
    }

    /**
     * getInstance()
     *
     * @param context Context
     * @return Instanz von BackendCaller
     *
     * Gibt eine Instanz von BackendCaller zurueck. Ist noch keine vorhanden, wird diese erzeugt.
     */
    public static BackendCaller getInstance(Context context){

		// The context is only used by the constructor on the first call; later calls ignore their
		// argument and return the existing instance.
		if(instance == null){

			instance = new BackendCaller(context);
		}

		return instance;
	}

    /**
     * Same as the three-argument form without a trailing path segment.
     */
    public String computeUrl(String method, String version){

        return computeUrl(method, version, null);
    }

    /**
     * The test server is used only when the debug flag is set and live servers are not forced;
     * this is evaluated on every call, while betaSslContext was decided once at construction.
     */
    public static boolean isUsingBetaServer(){

        return CleverTankenBackend.IS_IN_DEBUG && !CleverTankenBackend.FORCE_LIVE_SERVERS;
    }

    /**
     * Builds api/method/version, adds "/" plus dynamicArgs when given, then passes the full string
     * to ServerAddress.resolve; e.g. push_notifications, v1, alarm/set/ gives
     * api/push_notifications/v1/alarm/set/ under the chosen host.
     */
    public String computeUrl(String method, String version, String dynamicArgs){

        if(isUsingBetaServer()){

            return ServerAddress.resolve("https://secure.test.clever-tanken.de/api/" + method + "/" + version + (dynamicArgs != null ? "/" + dynamicArgs : ""));
        }

        else{

            return ServerAddress.resolve("https://secure.clever-tanken.de/api/" + method + "/" + version + (dynamicArgs != null ? "/" + dynamicArgs : ""));
        }
    }

    /**
     * The same API root computeUrl starts from, but returned without going through
     * ServerAddress.resolve.
     */
    public static String getBaseURL() {

        if(isUsingBetaServer()){

            return  "https://secure.test.clever-tanken.de/api/";
        }

        else{

            return "https://secure.clever-tanken.de/api/";
        }
    }

    /**
     * sucheTankstellenFestgelegterOrt()
     *
     * @param context Context
     * @param glue Activity
     * @param spritsortenID Gewaehlte Kraftstoffsorte
     * @param ort Ort bzw. Adresse nach der im Backend gesucht wird
     * @param radius  Radius in dem nach Tankstellen gesucht wird
     * @param veraltete  Gibt an, ob auch veraltete Preise angezeigt werden
     * @param limit  Gibt die Anzahl der maximal anzuzeigenden Ergebnisse an
     * @param callback Activity, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im SearchTask behandelt.
     */
    @SuppressLint("NewApi")
    public void sucheTankstellenFestgelegterOrt(Context context, BackendGlue glue, int spritsortenID, String ort, int radius, int veraltete, int limit, Callback callback){

        // Logs the call and its arguments, ort included, before building the request.
        Logger.logMethodCall(TAG, "sucheTankstellenFestgelegterOrt");
        Logger.logParameters(TAG, spritsortenID, ort, radius, veraltete, limit);

        try {

            // Only ort is URL-encoded; the numeric values are safe to concatenate as they are.
            String baseUrl = computeUrl("preise-abrufen", "v1");
            String commonParams = buildCommonParams();

            SearchTask task = new SearchTask(context, glue, callback);
            // Argument order is what SearchTask reads by index: URL, common params, search params,
            // and the search method name, which travels as a String because the task's params are
            // Strings and is parsed back with SuchMethode.getSuchMethodeFromString.
            String[] args = {baseUrl, commonParams, fuelTypeParam + "=" + spritsortenID + "&"
		        	+ locationParam + "=" + URLEncoder.encode(ort, "UTF-8")
		            + "&"
	            	+ radiusParam + "=" + radius
		            + "&"
	            	+ outdatedParam + "=" + veraltete
	            	+ "&"
	            	+ limitParam + "=" + limit, SuchMethode.FESTGELEGTER_ORT.toString()};

            // From Honeycomb on, plain execute() runs tasks one after another; the thread pool
            // lets several searches run in parallel instead of queueing behind other tasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            }
            else{
                task.execute(args);
            }

        } catch (UnsupportedEncodingException e) {

            // An encoding failure only logs; no task is started, so neither glue nor callback
            // hears back.
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * sucheTankstellenAktuellerStandort()
     *
     * @param context Context
     * @param glue Activity
     * @param spritsortenID Gewaehlte Kraftstoffsorte
     * @param radius  Radius in dem nach Tankstellen gesucht wird
     * @param lat GPS Breitengrad
     * @param lon GPS Laengengrad
     * @param veraltete  Gibt an, ob auch veraltete Preise angezeigt werden
     * @param limit  Gibt die Anzahl der maximal anzuzeigenden Ergebnisse an
     * @param callback Activity, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im SearchTask behandelt.
     */
    @SuppressLint("NewApi")
    public void sucheTankstellenAktuellerStandort(Context context, BackendGlue glue, int spritsortenID, int radius, float lat, float lon, int veraltete, int limit, Callback callback) {

		Logger.logMethodCall(TAG, "sucheTankstellenAktuellerStandort");
        Logger.logParameters(TAG, spritsortenID, radius, lat, lon, veraltete, limit);

        String baseUrl = computeUrl("preise-abrufen", "v1");
        String commonParams = buildCommonParams();

        SearchTask task = new SearchTask(context, glue, callback);
        // lat and lon are written by float-to-string conversion, e.g. lat=52.5&lon=13.4; radius,
        // veraltete and limit are passed exactly as given.
        String[] args = {baseUrl, commonParams, fuelTypeParam + "=" + spritsortenID + "&" + radiusParam + "=" + radius + "&"
	            + latParam + "=" + lat + "&" + lonParam + "=" + lon + "&"
	            + outdatedParam + "=" + veraltete
	            + "&"
	            + limitParam + "=" + limit, SuchMethode.AKTUELLER_STANDORT.toString()};

        // Same executor choice as the fixed-location search so parallel searches don't wait on
        // each other.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
        else{
            task.execute(args);
        }
    }

    /**
     * sucheTankstellenKarte()
     *
     * @param context Context
     * @param glue Activity
     * @param spritsortenID Gewaehlte Kraftstoffsorte
     * @param veraltete  Gibt an, ob auch veraltete Preise angezeigt werden
     * @param limit  Gibt die Anzahl der maximal anzuzeigenden Ergebnisse an
     * @param lat GPS Breitengrad
     * @param lon GPS Laengengrad
     * @param width Kartenbreite
     * @param height Kartenhoehe
     * @param gridCell_x Kachelanzahl in waagerechter Ausrichtung
     * @param gridCell_y Kachelanzahl in senkrechter Ausrichtung
     * @param callback Activity, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im MapSearchTask behandelt.
     */
    public void sucheTankstellenKarte(Context context, BackendGlue glue, int spritsortenID, int veraltete, int limit, float lat, float lon, float width, float height, int gridCell_x, int gridCell_y, Callback callback) {

        Logger.logMethodCall(TAG, "sucheTankstellenKarte");
        Logger.logParameters(TAG, spritsortenID, veraltete, limit, lat, lon, width, height, gridCell_x, gridCell_y);

        // Uses the map endpoint and MapSearchTask; the view size is sent as floats, so width 1080
        // appears as width=1080.0 in the query.
        String baseUrl = computeUrl("preise-abrufen-map", "v1");
        String commonParams = buildCommonParams();

        MapSearchTask task = new MapSearchTask(context, glue, callback);
        String[] args = {baseUrl, commonParams, fuelTypeParam + "=" + spritsortenID + "&"
                + outdatedParam + "=" + veraltete + "&" + limitParam + "=" + limit + "&"
                + latParam + "=" + lat + "&" + lonParam + "=" + lon + "&"
                + widthParam + "=" + width + "&" + heightParam + "=" + height + "&"
                + gridCountXParam + "=" + gridCell_x + "&" + gridCountYParam + "=" + gridCell_y};

        // Started with plain execute(), unlike the list searches, so from Honeycomb on it waits
        // behind other tasks started the same way.
        task.execute(args);
	}

    /**
     * login()
     *
     * @param context Context
     * @param glue Activity
     * @param username Benutzername der fuer den Log-In verwendet wird
     * @param user_passwort Passwort fuer den Log-In
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im LoginTask behandelt.
     */
    public void login(Context context, BackendGlue glue, String username, String user_passwort) {

        // Only the username is logged; the password travels in the task arguments and ends up only
        // in the Authorization header.
        Logger.logMethodCall(TAG, "login");
        Logger.logParameters(TAG, username);

        String baseUrl = computeUrl("user-login", "v1");
        String commonParams = buildCommonParams();

        // LoginTask gets no callback; its outcome reaches the UI through glue.notifyLoginResult or
        // handleError.
        LoginTask loginTask = new LoginTask(context, glue);
        loginTask.execute(new String[]{baseUrl, commonParams, username, user_passwort});

    }

    /**
     * sucheFavoriten()
     *
     * @param context Context
     * @param glue Aktivitaet
     * @param spritsortenID Gewaehlte Kraftstoffsorte
     * @param veraltete  Gibt an, ob auch veraltete Preise angezeigt werden
     * @param limit  Gibt die Anzahl der maximal anzuzeigenden Ergebnisse an
     * @param idList Liste der Lokalen Favoriten
     * @param callback Aktivitaet, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im SearchTask behandelt.
     */
    @SuppressLint("NewApi")
    public void sucheFavoriten(Context context, BackendGlue glue, int spritsortenID, int veraltete, int limit, List<Integer> idList, Callback callback){

        Logger.logMethodCall(TAG, "sucheFavoriten");
        Logger.logParameters(TAG, spritsortenID, veraltete, limit, idList);

        String baseUrl = computeUrl("preise-abrufen", "v1");
        String commonParams = buildCommonParams();

        // Joins the ids with commas and no trailing comma, e.g. [12, 34, 56] gives "12,34,56"; an
        // empty list yields "idlist=" with nothing after it.
        StringBuilder sb = new StringBuilder();
        sb.append("");

        for(int i = 0; i < idList.size(); i++){

            sb.append(idList.get(i).toString());
            if(i < idList.size() - 1){
                sb.append(",");
            }
        }

        SearchTask task = new SearchTask(context, glue, callback);
        String[] args = {baseUrl, commonParams, fuelTypeParam + "=" + spritsortenID + "&" + outdatedParam
            + "=" + veraltete + "&" + limitParam + "=" + limit + "&" + idListParam + "=" + sb.toString(), SuchMethode.FAVORITEN.toString()};

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
        else{
            task.execute(args);
        }
    }

    /**
     * holeTankstellenDetails()
     *
     * @param context Context
     * @param glue Activity
     * @param idList Liste der Tankstellen-IDs
     * @param callback Aktivitaet, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im GasStationDetailsTask behandelt.
     */
    public void holeTankstellenDetails(Context context, BackendGlue glue, List<Integer> idList, Callback callback){

        Logger.logMethodCall(TAG, "holeTankstellenDetails");
        // Converts the list for logging first, so a null idList fails here on the caller's thread
        // before any task starts.
        Logger.logParameters(TAG, idList.toArray());

        String baseUrl = computeUrl("tankstelle-details", "v1");
        String commonParams = buildCommonParams();

        StringBuilder sb = new StringBuilder();
        sb.append("");

        // Same comma join as sucheFavoriten: [7, 8] gives "7,8".
        for(int i = 0; i < idList.size(); i++){

            sb.append(idList.get(i).toString());
            if(i < idList.size() - 1){

                sb.append(",");
            }
        }

        GasStationDetailsTask task = new GasStationDetailsTask(context, glue, callback);
        task.execute(new String[]{baseUrl, commonParams, idListParam + "=" + sb.toString()});
    }

    /**
     * holeStationDetails()
     *
     * @param context Context
     * @param glue Activity
     * @param id Tankstellen Id
     * @param callback Aktivitaet, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im StationDetailsTask behandelt.
     */
    public void holeStationDetails(Context context, BackendGlue glue, Integer id, Callback callback) {

        Logger.logMethodCall(TAG, "holeStationDetails");
        // The id is concatenated via its string form, so a null Integer is sent as "id=null".
        Logger.logMethodCall(TAG, "id: " + id);

        String baseUrl = computeUrl("station-details", "v1");
        String commonParams = buildCommonParams();

        StationDetailsTask task = new StationDetailsTask(context, glue, callback);

        // No onPreExecute work in StationDetailsTask, so no loading indicator is shown for this
        // call.
        task.execute(new String[]{ baseUrl, commonParams, idParam + "=" + id });

    }

    /**
     * Calls the given URL as is, without common params or HMAC headers; the answer is only logged.
     */
    public void trackBannerUrl(String urlString) {

        TrackBannerUrlTask task = new TrackBannerUrlTask();
        task.execute(new String[]{urlString});

    }

    /**
     * meldeBeschwerde()
     *
     * @param context Context
     * @param glue Aktivitaet
     * @param id Tankstellen ID
     * @param beschwerdeTyp Beschwerdetyp
     * @param newValue Neuer Wert
     * @param callback Aktivitaet, die das Ergebnis weiterverarbeitet
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im ComplaintTask behandelt.
     */
    public void meldeBeschwerde(Context context, BackendGlue glue, int id, BeschwerdeTyp beschwerdeTyp, String newValue, Callback callback){

        Logger.logMethodCall(TAG, "meldeBeschwerde");
        Logger.logParameters(TAG, id, beschwerdeTyp, newValue);

        try {

            String baseUrl = computeUrl("mts-k-beschwerde", "v1");
            String commonParams = buildCommonParams();

            // errorCode carries the enum's getValue(), newValue is URL-encoded; newValue must be
            // non-null because URLEncoder.encode is applied to it.
            String[] args = {baseUrl, commonParams, idParam + "=" + id + "&" + errorCodeParam + "=" + beschwerdeTyp.getValue() + "&"
                    + newValueParam + "=" + URLEncoder.encode(newValue, "UTF-8")};
            ComplaintTask task = new ComplaintTask(context, glue, callback);
            task.execute(args);

        } catch (UnsupportedEncodingException e) {

            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * meldePreise()
     *
     * @param context Context
     * @param glue Activity
     * @param spritsortenID Gewaehlte Kraftstoffsorte
     * @param spritpreise Liste der gemeldeten Preise
     * @param username Benutzername
     * @param securePassword Passwort
     * @param accessToken Facebook Accesstoken
     * @param callback Aktivitaet, die das Ergebnis weiterverarbeitet
     *
     * Stellt den JSON-Payload zusammen und uebergibt den Request.
     * Die Antwort wird im ReportPricesTask behandelt.
     */
    public void meldePreise(Context context, BackendGlue glue, int spritsortenID, List<Spritpreis> spritpreise, String username, String securePassword, String accessToken, Callback callback){

        Logger.logMethodCall(TAG, "meldePreise");
        Logger.logParameters(TAG, spritsortenID, spritpreise, username);

        // The price list is turned into JSON by JsonParser and sent as the POST body, not in the
        // query.
        String baseUrl = computeUrl("preise-melden", "v1");
        String commonParams = buildCommonParams();
        JsonParser jsonParser = new JsonParser();
        String params = jsonParser.toJsonPreiseMelden(spritsortenID, spritpreise);

        // A null or empty payload starts no task, so no loading indicator appears and the callback
        // is not called.
        if(params != null && !TextUtils.isEmpty(params)){

            ReportPricesTask task = new ReportPricesTask(context, glue, callback);
            // Both credential kinds are passed along; ReportPricesTask picks Basic auth when
            // username and password are set and the access token otherwise.
            String[] args = {baseUrl, commonParams, params, username, securePassword, accessToken};
            task.execute(args);
        }
    }

    /**
     * holeStartInfos()
     *
     * @param context Context
     * @param glue Activity
     *
     * Stellt den URL-Parameterstring zusammen und uebergibt den Request.
     * Die Antwort wird im StartInfoTask behandelt.
     */
    public void holeStartInfos(Context context, BackendGlue glue){

        Logger.logMethodCall(TAG, "holeStartInfos");

        // Version v3 of the endpoint; the switch value is appended to the common params and the
        // whole string is both sent and signed by StartInfoTask.
        String baseUrl = computeUrl("app-startinformationen-abholen", "v3");
        String commonParams = buildCommonParams();
        String params = startInfoSwitchParam + "=" + CleverTankenBackend.START_INFO_SWITCH;

        StartInfoTask task = new StartInfoTask(context, glue);
        task.execute(new String[]{ baseUrl, commonParams + "&" + params });
    }

    /**
     * The result reaches the UI through glue.notifyFeaturedApps, with null when the request or
     * parsing failed.
     */
    public void holeFeaturedApps(Context context, BackendGlue glue) {

        Logger.logMethodCall(TAG, "holeFeaturedApps");

        String baseUrl = computeUrl("featured-apps", "v1");
        String commonParams = buildCommonParams();

        FeaturedAppsTask task = new FeaturedAppsTask(context, glue);
        task.execute(new String[]{baseUrl, commonParams});
    }

    /**
     * Registers the push registration id with the v1 endpoint; RegisterDeviceTask returns false at
     * once when another registration is still flagged.
     */
    public void registerDevice(Context context, BackendGlue glue, String registrationId, PushNotificationCallback callback){

        Logger.logMethodCall(TAG, "registerDevice");

        String baseUrl = computeUrl("push_notifications", "v1", "device/android/add/");
        String commonParams = buildCommonParams();

        RegisterDeviceTask task = new RegisterDeviceTask(context, glue, callback);
        task.execute(new String[]{baseUrl, commonParams, registrationId});
    }

    /**
     * Mixed types are passed as Object[]; SetAlarmTask casts them back by position (URL, params,
     * Float price, Integer fuel id, list), so the order here must match.
     */
    public void setAlarm(Context context, BackendGlue glue, float price, int fuelId, List<Integer> favoriten, PushNotificationCallback callback) {

        Logger.logMethodCall(TAG, "setAlarm");
        Logger.logParameters(TAG, price, fuelId, favoriten);

        String baseUrl = computeUrl("push_notifications", "v1", "alarm/set/");
        String commonParams = buildCommonParams();

        SetAlarmTask task = new SetAlarmTask(context, glue, callback);
        task.execute(new Object[]{baseUrl, commonParams, price, fuelId, favoriten});
    }

    /**
     * Registers the device (v2 endpoint) and afterwards sets the price alarm with fuel type, price and favorites list.
     */
    public void registerAndSetAlarm(Context context, BackendGlue glue, String registrationId, float price, int fuelId, List<Integer> favoriten, PushNotificationCallback callback){

        // Logs the registration id along with price, fuel type and favorites.
        Logger.logMethodCall(TAG, "registerAndSetAlarm");
        Logger.logParameters(TAG, registrationId, price, fuelId, favoriten);

        // Registration goes to the v2 endpoint while the alarm still uses v1; both URLs are
        // computed now and the task switches between them.
        String registerBaseUrl = computeUrl("push_notifications", "v2", "device/android/add/");
        String alarmBaseUrl = computeUrl("push_notifications", "v1", "alarm/set/");
        String commonParams = buildCommonParams();

        RegisterAndSetAlarmTask task = new RegisterAndSetAlarmTask(context, glue, callback);
        // Positions read by RegisterAndSetAlarmTask: 0 register URL, 1 common params, 2
        // registration id, 3 alarm URL, 4 Float price, 5 Integer fuel id, 6 favorites list.
        task.execute(new Object[]{registerBaseUrl, commonParams, registrationId, alarmBaseUrl, price, fuelId, favoriten});
    }

    public void removeAlarm(Context context, BackendGlue glue, PushNotificationCallback callback){

        Logger.logMethodCall(TAG, "removeAlarm");

        String baseUrl = computeUrl("push_notifications", "v1", "alarm/remove/");
        String commonParams = buildCommonParams();

        RemoveAlarmTask task = new RemoveAlarmTask(context, glue, callback);
        // Only URL and common params are passed; the task builds the payload from deviceId.
        task.execute(baseUrl, commonParams);
    }

    /**
     * synchronized only guards reading the favorites and starting the task; overlapping updates
     * are handled inside the task through updatingFavorites.
     */
    public synchronized void updateFavorites(Context context, BackendGlue glue, PushNotificationCallback callback){

        Logger.logMethodCall(TAG, "updateFavorites");

        // Favorites are read fresh at each call, so a deferred follow-up update sends the list as
        // it is then.
        List<Integer> favoriten = Favoriten.getInstance(context).getFavoriten();

        String baseUrl = computeUrl("push_notifications", "v1", "favorite/update/");
        String commonParams = buildCommonParams();

        UpdateFavoritesTask task = new UpdateFavoritesTask(context, glue, callback);
        task.execute(new Object[]{baseUrl, commonParams, favoriten});
    }

    /**
     * StatisticsTask reports the raw body on 200 and the status code as text otherwise.
     */
    public void loadStatisticsCities(Context context, StringCallback callback){

        String baseUrl = computeUrl("statistics/cities", "v1");
        String commonParams = buildCommonParams();

        StatisticsTask task = new StatisticsTask(context, callback);
        task.execute(new Object[]{baseUrl, commonParams});
    }

    public void loadStatisticsCurrent(Context context, int typeId, StringCallback callback){

        // The type id becomes the trailing path segment, e.g. typeId 3 gives
        // statistics/current/v1/3.
        String baseUrl = computeUrl("statistics/current", "v1", String.valueOf(typeId));
        String commonParams = buildCommonParams();

        StatisticsTask task = new StatisticsTask(context, callback);
        task.execute(new Object[]{baseUrl, commonParams});
    }

    public void loadStatisticsAggregated(Context context, int typeId, LocalDate startDate, LocalDate endDate, StringCallback callback){

        String baseUrl = computeUrl("statistics/aggregated", "v1", String.valueOf(typeId));
        // format=json is added to the common params, so it is sent in the query and included in
        // the signed string.
        String commonParams = buildCommonParams() + "&format=json";

        // LocalDate.toString yields ISO year-month-day text, which needs no URL encoding.
        commonParams += "&start=" + startDate.toString();
        commonParams += "&end=" + endDate.toString();

        StatisticsTask task = new StatisticsTask(context, callback);
        task.execute(new Object[]{baseUrl, commonParams});
    }

    public void loadStatisticsHistory(Context context, int typeId, City city, LocalDate startDate, LocalDate endDate, boolean intraDay, boolean state, boolean country, StringCallback callback){

        // Path holds type and city id, e.g. typeId 3 and city id 17 give
        // statistics/history/v1/3/17.
        String baseUrl = computeUrl("statistics/history", "v1", typeId + "/" + city.getId());
        String commonParams = buildCommonParams() + "&format=json";

        commonParams += "&start=" + startDate.toString();
        commonParams += "&end=" + endDate.toString();
        // Each flag becomes 1 or 0, e.g. intraDay true with state and country false gives
        // intra-day=1&state=0&country=0.
        commonParams += "&intra-day=" + (intraDay ? "1" : "0");
        commonParams += "&state=" + (state ? "1" : "0");
        commonParams += "&country=" + (country ? "1" : "0");

        StatisticsTask task = new StatisticsTask(context, callback);
        task.execute(new Object[]{baseUrl, commonParams});
    }

    /**
     * Same host choice as loadImage and ImageDownloadTask, but returned without
     * ServerAddress.resolve.
     */
    public static String getLogoUrl() {

        if(isUsingBetaServer()){

            return BASE_LOGO_URL_BETA;
        }
        else{

            return BASE_LOGO_URL;
        }
    }

    /**
     * Tries the on-disk copy first and sets it directly when it decodes.
     */
    public void loadImage(Context context, String path, ImageView target){

        Bitmap result = openImage(context, path);

        if(result != null){

            target.setImageBitmap(result);
        }
        else{

            // On a miss, a background download stores the logo for the next call while Picasso
            // loads the same URL into the view now, so the image is fetched twice on the first
            // request.
            downloadImage(context, path);

            String baseLogoUrl = isUsingBetaServer() ? BASE_LOGO_URL_BETA : BASE_LOGO_URL;

            Picasso picasso = Picasso.with(context);
            picasso.setLoggingEnabled(true);
            picasso.load(ServerAddress.resolve(baseLogoUrl + path)).into(target);
        }
    }

    /**
     * The task saves the image under toFileName(path) in the app's files directory, where
     * openImage looks for it.
     */
    public void downloadImage(Context context, String path){

        ImageDownloadTask task = new ImageDownloadTask(context);
        task.execute(new String[]{path});
    }

    public Bitmap openImage(Context context, String name){

        // Looks in the app's private files directory, the same place openFileOutput writes to in
        // ImageDownloadTask.
        String cacheFileName = context.getFilesDir() + File.separator + toFileName(name);
        File logoBitmapFile = new File(cacheFileName);

        if(logoBitmapFile.exists()){

            Logger.debug(TAG, String.format("loading image from file [%s]", cacheFileName));
            // decodeFile returns null for a file that exists but cannot be decoded, which
            // loadImage treats like a missing file.
            Bitmap result = BitmapFactory.decodeFile(cacheFileName, null);
            Logger.debug(TAG, " ... " + result);
            return result;
        }
        else{

            Logger.debug(TAG, "image does not exist on disk!");
            return null;
        }
    }

    /**
     * toFileName()
     *
     * @param s Pfad des Bildes
     * @return Dateiname, in dem vorhandene File.separator durch :: ersetzt sind
     */
    private String toFileName(String s){

        // Flattens a path to one file name as openFileOutput needs; with "/" as separator,
        // /logos/a.png becomes ::logos::a.png.
        return s.replaceAll(File.separator, "::");
    }

    /**
     * buildCommonParams()
     *
     * @return Parameter als String
     *
     * Greift auf die smartphone-spezifischen Attribute installationId, osName
     * BETRIEBSSYSTEM_VERSION, GERAETE_NAME und APP_VERSION zurueck und verpackt
     * diese in einem String. Gibt diesen inkl. der GET-Query-Tags zurueck.
     */
       private String buildCommonParams(){

	    // Concatenates the values raw, e.g.
	    // installation-id=<id>&betriebssystem=Android&betriebssystemversion=<release>&geraet=<encoded
	    // model>&app-version=<version>; this exact text, in this order, is what most tasks sign in
	    // buildHeaders.
	    return installationIdParam + "=" + installationId + '&'
		      + osParam + "=" + osName + '&'
		      + osVersionParam + "=" + BETRIEBSSYSTEM_VERSION + '&'
		      + deviceParam + "=" + GERAETE_NAME + '&'
		      + appVersionParam + "=" + APP_VERSION;
    }

    /**
     * signPayload()
     *
     * @param payload Zusammenhaengender Paramaterstring
     * @return HMAC-SHA256 des Payloads als Hex-String, null im Fehlerfall
     *
     * Signiert den String payload mit dem API-Secret per HmacSHA256.
     */
    private String signPayload(String payload){

        // The full payload is logged before signing.
        Logger.logMethodCall(TAG, "signiere");
        Logger.logParameters(TAG, payload);

        String digest = null;
        try {

            // The key is the UTF-8 bytes of the API secret; the payload is taken as ASCII bytes,
            // so any non-ASCII character is replaced by '?' before hashing.
            Key code = new SecretKeySpec(CleverTankenBackend.getApiSecret().getBytes("UTF-8"), "HmacSHA256");
            javax.crypto.Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(code);
            byte[] hmacData = mac.doFinal(payload.getBytes("ASCII"));
            StringBuffer hash = new StringBuffer();

            // Each byte is masked to 0..255 and padded to two hex digits, e.g. -1 gives ff and 10
            // gives 0a; the 32-byte HmacSHA256 result thus becomes 64 characters.
            for(int i = 0; i < hmacData.length; i++){

                String hex = Integer.toHexString(0xFF & hmacData[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }
            digest =  hash.toString();

        } catch (UnsupportedEncodingException e) {

           e.printStackTrace();
        } catch (InvalidKeyException e) {

            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        // Null when signing failed; buildHeaders then sends the header as the API key followed by
        // the text null.
        return  digest;
    }

    /**
     * Applies the beta socket factory and a hostname verifier that accepts any host name, only to
     * HTTPS connections and only when betaSslContext was created.
     */
    private void trustBetaServer(URLConnection connection){

        if(betaSslContext != null && connection instanceof HttpsURLConnection){

            ((HttpsURLConnection) connection).setSSLSocketFactory(betaSslContext.getSocketFactory());
            ((HttpsURLConnection) connection).setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        }
    }

    /**
     * postRequest()
     *
     * Sendet einen POST-Request an baseUrl mit den Query-Parametern parameters und dem
     * JSON-Payload jsonPayload als Body. Die Header werden aus headerParams gesetzt.
     * Ohne Netzwerkverbindung wird der Statuscode -1 geliefert.
     */
    private HttpResponse postRequest(Context context, String baseUrl, String parameters, String jsonPayload, Map<String,String> headerParams){

        // A new HttpResponse starts with status -2 and an empty body; every path below overwrites
        // the status.
        HttpResponse result = new HttpResponse();

        // Without an active network no connection is opened and -1 is returned, the same code
        // handleError shows as a no-connection dialog.
        if(!isNetworkAvailable(context)){

            result.setStatusCode(-1);
        }
        else{

            BufferedReader reader = null;
            // A null payload becomes empty, which skips writing a body below.
            if(jsonPayload == null){

                jsonPayload = "";
            }

            try {

                // The '?' is always added, so an empty parameters string still yields a URL ending
                // in '?'.
                String urlWithParams = baseUrl + '?' + parameters;

                Logger.debug(TAG, "POST REQUEST: " + urlWithParams);
                Logger.debug(TAG, "JSON PAYLOAD: " + jsonPayload);

                URL url = new URL(urlWithParams);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                trustBetaServer(conn);

                // setDoOutput must be set before getOutputStream is called, otherwise writing the
                // body fails.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);

                // Extra headers are set after the defaults, so a key such as Accept in
                // headerParams overrides the value above.
                Set<String> keySet = headerParams.keySet();

                for(String key : keySet){

                    conn.setRequestProperty(key, headerParams.get(key));

                    // The Authorization value is never logged, it is replaced by ***.
                    Logger.debug(TAG, key + (authHeader.equals(key) ? "***" : headerParams.get(key)));
                }

                // The body is written with the default charset of the platform.
                if(!TextUtils.isEmpty(jsonPayload)){

                    OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                    osw.write(jsonPayload);
                    osw.flush();
                    osw.close();
                }

                // getResponseCode sends the request and waits for the answer if nothing has done
                // so yet.
                int statusCode = conn.getResponseCode();
                result.setStatusCode(statusCode);

                // Only a 200 answer is read; for any other code the body stays empty, so
                // handleError falls back to its status-code messages.
                if(statusCode == 200) {

                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {

                        sb.append(line).append("\n");
                    }

                    result.setBody(sb.toString());
                }
            }

            catch (UnknownHostException e){

                // Local codes for failures: -2 unknown host, 405 malformed URL, 408 timeout, 404
                // FileNotFoundException, -1 any other IOException; the narrower exceptions must
                // come before IOException, which would otherwise catch them.
                result.setStatusCode(-2);
                e.printStackTrace();
            }

            catch (MalformedURLException e) {

                result.setStatusCode(405);
                e.printStackTrace();
            }

            catch (SocketTimeoutException e){

                result.setStatusCode(408);
                e.printStackTrace();
            }

            catch (FileNotFoundException e){

                result.setStatusCode(404);
                e.printStackTrace();
            }

            catch (IOException e) {

                result.setStatusCode(-1);
                e.printStackTrace();
            }

            finally {

                if (reader != null) {

                    try {

                        reader.close();
                    }

                    catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }

            // Logs status and full body of the answer.
            Logger.debug(TAG, "POST REQUEST: " + result);
        }

        return  result;
    }

    /**
     * getRequest()
     *
     * @param baseUrl URL des Webservices
     * @param parameters Query-Parameterstring, wird mit ? an die URL angehaengt, falls nicht leer
     * @param headerParams Header der Connection
     *
     * Oeffnet eine Connection, welche die im URL-String hinterlegten Parameter mitnimmt,
     * und liefert Statuscode und Antwort als HttpResponse.
     */
    private HttpResponse getRequest(String baseUrl, String parameters, Map<String,String> headerParams){

        // Unlike postRequest there is no network check here; a missing network surfaces as an
        // exception mapped to -2 or -1.
        HttpResponse result = new HttpResponse();

        BufferedReader reader = null;

        try {

            // The '?' is added only for non-empty parameters, which lets TrackBannerUrlTask call
            // its URL unchanged.
            if(!TextUtils.isEmpty(parameters)){

                baseUrl += '?' + parameters;
            }

            Logger.debug(TAG, "GET REQUEST: " + baseUrl);

            URL url = new URL(baseUrl);
            URLConnection urlConnection = url.openConnection();
            trustBetaServer(urlConnection);

            // The method is set only for HTTP connections; other URLConnection types keep their
            // own behavior.
            if(urlConnection instanceof HttpURLConnection){

                ((HttpURLConnection) (urlConnection)).setRequestMethod("GET");
            }
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            Set<String> keySet = headerParams.keySet();

            for(String key : keySet){

                urlConnection.setRequestProperty(key, headerParams.get(key));

                Logger.debug(TAG, key + " " + (authHeader.equals(key) ? "***" : headerParams.get(key)));
            }

            // Only HTTP connections are executed here; for any other type the response keeps its
            // initial status -2 and empty body.
            if(urlConnection instanceof HttpURLConnection){

                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;

                int statusCode = httpConnection.getResponseCode();
                result.setStatusCode(statusCode);

                if(statusCode == 200) {

                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {

                        sb.append(line).append("\n");
                    }

                    result.setBody(sb.toString());
                }
            }
        }

        catch (UnknownHostException e){

            // Same status mapping as postRequest.
            result.setStatusCode(-2);
            e.printStackTrace();
        }

        catch (MalformedURLException e) {

            result.setStatusCode(405);
            e.printStackTrace();
        }

        catch (SocketTimeoutException e){

            result.setStatusCode(408);
            e.printStackTrace();
        }

        catch (FileNotFoundException e){

            result.setStatusCode(404);
            e.printStackTrace();
        }

        catch (IOException e) {

            result.setStatusCode(-1);
            e.printStackTrace();
        }

        finally {

            if (reader != null) {

                try {

                    reader.close();
                }

                catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        // Logs the whole response, body included.
        Log.d(TAG, "RESPONSE: " + result.toString());

        return result;
    }


    /**
     * isNetworkAvailable()
     *
     * @return Aussage, ob das mobile Geraet mit einem Netzwerk verbunden ist
     *         true = Geraet ist verbunden (oder context ist null)
     *         false = Geraet ist NICHT verbunden
     *
     * Fragt den Connectivity Service des Android-Systems ab.
     */
    public boolean isNetworkAvailable(Context context) {

		// A null context counts as connected, so the request is still attempted.
		if(context == null){

			return true;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected only when an active network exists and reports itself connected.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}

    /**
     * Signs exactly the string passed in; searches sign their whole query, the push tasks sign
     * only the common params while posting a JSON body, and ReportPricesTask signs common params
     * followed by the JSON.
     */
    private Map<String,String> buildHeaders(String params) {

        Map<String,String> headerParams = new HashMap<String, String>();
        String signedParams = signPayload(params);
        // Header value is the API key, a space, then the 64-character hex signature from
        // signPayload.
        headerParams.put(hmacHeader, CleverTankenBackend.getApiKey() + " " + signedParams);
        // Locale.GERMANY.toString() gives de_DE, sent regardless of the device locale.
        headerParams.put(languageHeader, Locale.GERMANY.toString());

        return headerParams;
    }

    /**
     * handleError()
     *
     * @param context Context
     * @param glue Activity
     * @param result Ergebnis des Aufrufes
     *
     * Bei Statuscode -1 wird ein Verbindungsfehler, bei -2 ein Serverfehler als AlertDialog angezeigt.
     * Ansonsten wird die Antwort des Servers oder eine zum Statuscode passende Meldung angezeigt.
     */
    private void handleError(Context context, BackendGlue glue, HttpResponse result){

        // -1 (no network or IOException) and -2 (unknown host) both show a dialog with the same
        // title and different messages.
        if(result.getStatusCode() == -1){

            glue.showAlertDialog(context.getString(R.string.error_no_connection), context.getString(R.string.error_no_connection_message_try_again));
        }
        else if (result.getStatusCode() == -2){

            glue.showAlertDialog(context.getString(R.string.error_no_connection), context.getString(R.string.error_no_connection_message_server_error));
        }
        else{

            // A non-empty body is shown as is; since getRequest and postRequest only fill the body
            // on 200, error responses from them reach the switch below.
            if(!TextUtils.isEmpty(result.getBody())){

                glue.makeToastNotification(result.getBody());
            }
            else{

                // Known codes map to fixed toast texts; 408 also covers a local timeout from the
                // request methods.
                switch(result.getStatusCode()){
                    case 401:

                        glue.makeToastNotification(context.getString(R.string.error_login_failed));
                        break;
                    case 403:
                        glue.makeToastNotification(context.getString(R.string.error_auth_failed));
                        break;
                    case 500:
                        glue.makeToastNotification(context.getString(R.string.error_internal_server_error));
                        break;
                    case 400:
                        glue.makeToastNotification(context.getString(R.string.error_parameter_error));
                        break;
                    case 408:
                        glue.makeToastNotification(context.getString(R.string.error_server_timeout));
                        break;
                    default:
                        // Any other code, e.g. 503 or the 404 from FileNotFoundException, is
                        // formatted into the message and reported through
                        // notifyBackendCallCanceled.
                        glue.notifyBackendCallCanceled(String.format(Locale.getDefault(), context.getString(R.string.error_internal_server_error_result), result.getStatusCode()));
                }
            }
        }
	}

	/**
	 * Callers may pass a null callback; nothing happens then.
	 */
	private void notifyCallback(Callback callback, SuchMethode method, String response){

		if(callback != null){

			callback.onFinish(method, response);
		}
	}

    /**
     * Same request as sucheTankstellenAktuellerStandort but run by WidgetSearchTask, which needs
     * no glue and reports only to the callback.
     */
    @SuppressLint("NewApi")
    public void widgetSucheTankstellenAktuellerStandort(Context context, int spritsortenID, int radius, float lat, float lon, int veraltete, int limit, Callback callback) {

        Logger.logMethodCall(TAG, "widgetSucheTankstellenAktuellerStandort");
        Logger.logParameters(TAG, spritsortenID, radius, lat, lon, veraltete, limit);

        String baseUrl = computeUrl("preise-abrufen", "v1");
        String commonParams = buildCommonParams();

        WidgetSearchTask task = new WidgetSearchTask(context, callback);
        // Argument order matches what WidgetSearchTask reads by index, the search method name
        // last.
        String[] args = {baseUrl, commonParams, fuelTypeParam + "=" + spritsortenID + "&" + radiusParam + "=" + radius + "&"
                + latParam + "=" + lat + "&" + lonParam + "=" + lon + "&"
                + outdatedParam + "=" + veraltete
                + "&"
                + limitParam + "=" + limit, SuchMethode.AKTUELLER_STANDORT.toString()};

        // Same executor choice as the other searches so widget searches don't wait behind serial
        // tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
        else{
            task.execute(args);
        }
    }

    /**
     * BaseTask<T, X, Y, Z>
     *
     * Ableitung von AsyncTask<X, Y, Z>, die Context und Callback vom Typ T haelt.
     */
    private abstract class BaseTask<T, X, Y, Z> extends AsyncTask<X, Y, Z> {

        /**
         * Context and callback captured at creation and used later in onPostExecute on the UI
         * thread.
         */
        protected Context context;
        T callback;

        BaseTask(Context context, T callback) {

            this.context = context;
            this.callback = callback;
	    }

    }

    /**
     * Adds the glue used for indicators and error display; each onPostExecute that uses it checks
     * it for null first.
     */
    private abstract class GlueTask<T, X, Y, Z> extends BaseTask<T,X,Y,Z>{

        protected BackendGlue glue;

        GlueTask(Context context, BackendGlue glue, T callback){

            super(context, callback);
            this.glue = glue;
        }
    }

    /**
     * SearchTask
     *
     * params[0] = baseUrl       :: URL des Webservices
     * params[1] = commonParams  :: allgemeine Parameter
     * params[2] = searchParams  :: Suchparameter
     * params[3] = searchMethod  :: SuchMethode als String
     *
     * Fuehrt die Suche per GET-Request aus und reicht das Ergebnis an den Callback weiter.
     */
    private class SearchTask extends GlueTask<Callback, String, Void, HttpResponse> {

        /**
         * Written in doInBackground and read in onPostExecute, where AsyncTask makes the worker
         * thread's writes visible.
         */
        private SuchMethode searchMethod;

	    public SearchTask(Context context, BackendGlue glue, Callback callback) {

            super(context, glue, callback);
	    }

        @Override
        protected void onPreExecute() {

            // Marks the call as running before the worker thread starts.
            if(glue != null){

                glue.setBackendCallInProgress(true);
            }
        }

        @Override
	    protected HttpResponse doInBackground(String... params) {

            Logger.debug(TAG, "doInBackground()");

            String baseUrl = params[0];
            String commonParams = params[1];
            String searchParams = params[2];
            searchMethod = SuchMethode.getSuchMethodeFromString(params[3]);

            // Campaign switch and version are appended on the worker thread and are part of the
            // signed string, e.g.
            // ...&limit=10&campaign_switch=<switch>&campaign_version=<version>.
            String rest = commonParams + "&" + searchParams;
            rest += '&' + campaignSwitchParam + "=" + CleverTankenBackend.CAMPAIGN_SWITCH;
            rest += '&' + campaignVersionParam + "=" + CleverTankenBackend.CAMPAIGN_VERSION;

	        return getRequest(baseUrl, rest, buildHeaders(rest));
	    }

        @Override
        protected void onPostExecute(HttpResponse result) {

            if(glue != null){

                // Without glue neither error display nor callback runs.
                if (result.getStatusCode() != 200) {

                    handleError(context, glue, result);
                }
                else {

                    if(callback != null){

                        callback.onFinish(searchMethod, result.getBody());
                    }
                }

                // Indicator and in-progress flag are reset only when glue.removeCallback returns
                // true for this callback.
                if(glue.removeCallback(callback)){

                    glue.dismissLoadingIndicator();
                    glue.setBackendCallInProgress(false);
                }
            }
        }
    }

    /**
     * Runs without glue, so there is no indicator handling and no error display.
     */
    private class WidgetSearchTask extends BaseTask<Callback, String, Void, HttpResponse> {

        private SuchMethode searchMethod;

        public WidgetSearchTask(Context context, Callback callback) {

            super(context, callback);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            String baseUrl = params[0];
            String commonParams = params[1];
            String searchParams = params[2];
            searchMethod = SuchMethode.getSuchMethodeFromString(params[3]);

            String rest = commonParams + "&" + searchParams;
            rest += '&' + campaignSwitchParam + "=" + CleverTankenBackend.CAMPAIGN_SWITCH;
            rest += '&' + campaignVersionParam + "=" + CleverTankenBackend.CAMPAIGN_VERSION;

            return getRequest(baseUrl, rest, buildHeaders(rest));
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // On any status other than 200 only a debug line is written and the callback is not
            // called.
            if(result.getStatusCode() != 200)
            {
                Logger.debug("Error handling result","error");
            }
            else {

                if(callback != null){

                    callback.onFinish(searchMethod, result.getBody());
                }
            }
        }
    }

    /**
     * MapSearchTask
     *
     * params[0] = baseUrl       :: URL des Webservices
     * params[1] = commonParams  :: allgemeine Parameter
     * params[2] = searchParams  :: Suchparameter des Kartenausschnitts
     *
     * Fuehrt die Kartensuche per GET-Request aus und reicht das Ergebnis an den Callback weiter.
     */
    private class MapSearchTask extends GlueTask<Callback, String, Void, HttpResponse> {

        public MapSearchTask(Context context, BackendGlue glue, Callback callback) {

            super(context, glue, callback);
        }

        @Override
	    protected HttpResponse doInBackground(String... params) {

            Logger.logMethodCall(TAG,"doInBackground");

            String baseUrl = params[0];
            String commonParams = params[1];
            String searchParams = params[2];

            String rest = commonParams + "&" + searchParams;
            rest += '&' + campaignSwitchParam + "=" + CleverTankenBackend.CAMPAIGN_SWITCH;
            rest += '&' + campaignVersionParam + "=" + CleverTankenBackend.CAMPAIGN_VERSION;

            return getRequest(baseUrl, rest, buildHeaders(rest));
	    }

	    @Override
        protected void onPostExecute(HttpResponse result) {

            // Indicators are reset before the status check, so they clear on both success and
            // failure; a success reaches the callback as SuchMethode.KARTE.
            if(glue != null){

                glue.dismissLoadingIndicator();
                glue.setBackendCallInProgress(false);
                glue.dismissLoadingIndicatorMap();

                if (result.getStatusCode() != 200) {

                    handleError(context, glue, result);
                } else {

                    notifyCallback(callback, SuchMethode.KARTE, result.getBody());
                }
            }
        }
    }

    /**
     * LoginTask
     *
     * params[0] = baseUrl         :: URL des Webservices
     * params[1] = commonParams    :: allgemeine Parameter
     * params[2] = username        :: Benutzername
     * params[3] = user_passwort   :: Passwort
     *
     * Sendet den Login per GET-Request mit Basic-Authorization und meldet das Ergebnis an glue.
     */
    private class LoginTask extends GlueTask<Callback, String, Void, HttpResponse> {

        /**
         * No callback: the result goes to glue.notifyLoginResult.
         */
        public LoginTask(Context context, BackendGlue glue) {

            super(context, glue, null);
        }

        @Override
	    protected void onPreExecute() {

            if(glue != null){

                glue.setBackendCallInProgress(true);
            }
	    }

        @Override
	    protected HttpResponse doInBackground(String... params) {

            String baseUrl = params[0];
            String commonParams = params[1];
            String username = params[2];
            String user_passwort = params[3];

            Logger.debug(TAG, "username: " + username);

            // Only the common params are sent and signed; the credentials appear only in the
            // Authorization header.
            String rest = commonParams;

            Map<String, String> headerParams = buildHeaders(rest);

            // Base64 of username:password without line breaks, which a header value cannot hold;
            // e.g. user a and password b give "Basic YTpi".
            headerParams.put(authHeader, "Basic " + Base64.encodeToString((username + ":" + user_passwort).getBytes(), Base64.NO_WRAP));

            return getRequest(baseUrl, rest, headerParams);
	    }

        @Override
        protected void onPostExecute(HttpResponse result) {

            if(glue != null){

                glue.dismissLoadingIndicator();
                glue.showLoginLoadingIndicator(false);
                glue.setBackendCallInProgress(false);

                // 200 and 401 go to notifyLoginResult, so a 401 never shows handleError's message;
                // every other code re-enables the login button first.
                switch(result.getStatusCode()){
                    case 200:

                        glue.notifyLoginResult(BackendCaller.LoginResponse.OK);
                        break;
                    case 401:

                        glue.notifyLoginResult(BackendCaller.LoginResponse.AUTH_ERROR);
                        break;
                    default:

                        glue.activateLoginButton();
                        handleError(context, glue, result);
                }
            }
        }
    }

    private class ComplaintTask extends GlueTask<Callback, String, Void, HttpResponse> {

        public ComplaintTask(Context context, BackendGlue glue, Callback callback) {

            super(context, glue, callback);
        }

        @Override
        protected void onPreExecute() {

            // Shows the loading indicator and marks the call as running before the request starts.
            if(glue != null){

                glue.showLoadingIndicator();
                glue.setBackendCallInProgress(true);
            }
        }

	    @Override
	    protected HttpResponse doInBackground(String... params) {

            Logger.logMethodCall(TAG,"doInBackground");

            String baseUrl = params[0];
            String commonParams = params[1];
            String searchParams = params[2];

            String rest = commonParams + "&" + searchParams;
            return getRequest(baseUrl, rest, buildHeaders(rest));
	    }

	    @Override
        protected void onPostExecute(HttpResponse result) {

            Logger.logMethodCall(TAG,"onPostExecute");

            if(glue != null){

                glue.dismissLoadingIndicator();
                glue.setBackendCallInProgress(false);

                if (result.getStatusCode() != 200) {

                    handleError(context, glue, result);
                } else {

                    // An empty 200 body is passed to the callback as the text OK, so success
                    // always carries text; the search method is null here.
                    notifyCallback(callback, null, TextUtils.isEmpty(result.getBody()) ? "OK" : result.getBody());
                }
            }
        }
    }

    /**
     * GasStationDetailsTask
     *
     * params[0] = baseUrl         :: URL des Webservices
     * params[1] = commonParams    :: allgemeine Parameter
     * params[2] = idList          :: IDs fuer den Request
     *
     * Laedt die Tankstellendetails per GET-Request und reicht das Ergebnis an den Callback weiter.
     */
    private class GasStationDetailsTask extends GlueTask<Callback, String, Void, HttpResponse> {

        public GasStationDetailsTask(Context context, BackendGlue glue, Callback callback) {

            super(context, glue, callback);
        }

        @Override
        protected void onPreExecute() {

            // Shows the indicator but, unlike the searches, does not set the in-progress flag.
            if(glue != null){

                glue.showLoadingIndicator();
            }
        }

	    @Override
	    protected HttpResponse doInBackground(String... params) {

            Logger.debug(TAG, "doInBackground()");

            String baseUrl = params[0];
            String commonParams = params[1];
            // This local shadows the field of the same name and holds the whole "idlist=..." pair
            // built by holeTankstellenDetails.
            String idListParam = params[2];

            String rest = commonParams + "&" + idListParam;

            return getRequest(baseUrl, rest, buildHeaders(rest));
	    }

	    @Override
        protected void onPostExecute(HttpResponse result) {

            if(glue != null){

                glue.dismissLoadingIndicator();

                if (result.getStatusCode() != 200) {

                    handleError(context, glue, result);
                } else {

                    notifyCallback(callback, SuchMethode.TANKSTELLEN_DETAILS, result.getBody());
                }
            }
        }
    }

    /**
     * StationDetailsTask
     *
     * params[0] = baseUrl         :: URL des Webservices
     * params[1] = commonParams    :: allgemeine Parameter
     * params[2] = id              :: ID fuer den Request
     *
     * Laedt die Stationsdetails per GET-Request und reicht das Ergebnis an den Callback weiter.
     */
    private class StationDetailsTask extends GlueTask<Callback, String, Void, HttpResponse> {

        public StationDetailsTask(Context context, BackendGlue glue, Callback callback) {

            super(context, glue, callback);
        }

        /**
         * Empty on purpose: no indicator is shown, while onPostExecute still calls
         * dismissLoadingIndicator.
         */
        @Override
        protected void onPreExecute() {
        }

	    @Override
	    protected HttpResponse doInBackground(String... params) {

            Logger.debug(TAG,"doInBackground()");

            String baseUrl = params[0];
            String commonParams = params[1];
            // Shadows the field and holds the full "id=..." pair.
            String idParam = params[2];

            String rest = commonParams + "&" + idParam;
            return getRequest(baseUrl, rest, buildHeaders(rest));
	    }

	    @Override
        protected void onPostExecute(HttpResponse result) {

            if(glue != null){

                // The indicator is dismissed on success and on failure alike.
                glue.dismissLoadingIndicator();

                if (result.getStatusCode() != 200) {

                    handleError(context, glue, result);
                }
                else {

                    notifyCallback(callback, SuchMethode.STATION_DETAILS, result.getBody());
                }
            }
        }
    }

    /**
     * Posts the registration id and deviceId and reports true only for status 200.
     */
    private class RegisterDeviceTask extends GlueTask<PushNotificationCallback, String, Void, Boolean>{

        public RegisterDeviceTask(Context context, BackendGlue glue, PushNotificationCallback callback){

            super(context, glue, callback);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The flag is checked and set on the worker thread and cleared in onPostExecute; a
            // skipped call still reports false to its callback.
            if(registering){

                return false;
            }
            else{

                registering = true;
            }

            String url = params[0];
            String commonParams = params[1];

            String registrationId = params[2];

            // Payload looks like {"registration_id":"<id>","device_id":"<deviceId>"}.
            JSONObject payload = new JSONObject();

            try {

                payload.put("registration_id", registrationId);
                payload.put("device_id", deviceId);

            } catch (JSONException e) {

                e.printStackTrace();
                return false;
            }

            String jsonPayload = payload.toString();

            Logger.debug(TAG, "register device jsonPayload: " + jsonPayload);

            // The signature covers the common params only, not the JSON body.
            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse result = postRequest(context, url, commonParams, jsonPayload, headerParams);

            Logger.debug(TAG, "register device responseCode: " + result.getStatusCode());

            return result.getStatusCode() == 200;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Cleared before the callback so the callback can start a new registration.
            registering = false;

            Logger.debug(TAG, "registration success: " + result);

            if(callback != null){

                callback.onFinish(result);
            }
        }
    }

    /**
     * Posts deviceId to the remove endpoint and reports true only for status 200.
     */
    private class RemoveAlarmTask extends GlueTask<PushNotificationCallback, String, Void, Boolean>{

        public RemoveAlarmTask(Context context, BackendGlue glue, PushNotificationCallback callback) {

            super(context, glue, callback);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String url = params[0];
            String commonParams = params[1];

            JSONObject payload = new JSONObject();

            // Unlike the other push tasks, a JSONException here does not stop the request; it is
            // sent with whatever the payload holds.
            try {

                payload.put("device_id", deviceId);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            String jsonPayload = payload.toString();

            Logger.debug(TAG, "remove alarm payload: " + jsonPayload);

            // The signature covers the common params only.
            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse result = postRequest(context, url, commonParams, jsonPayload, headerParams);

            Logger.debug(TAG, "remove alarm responseCode: " + result.getStatusCode());

            return result.getStatusCode() == 200;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            Logger.debug(TAG, "remove alarm successful: " + result);

            if(callback != null){

                callback.onFinish(result);
            }
        }

    }

    /**
     * No callback: the list goes to glue.notifyFeaturedApps.
     */
    private class FeaturedAppsTask extends GlueTask<Object, String, Void, HttpResponse>{

        public FeaturedAppsTask(Context context, BackendGlue glue) {

            super(context, glue, null);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            String baseUrl = params[0];
            String commonParams = params[1];

            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse response = getRequest(baseUrl, commonParams, headerParams);

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {

            if(glue != null){

                // Stays null on a non-200 status or a parse error, and null is then passed to the
                // glue.
                List<FeaturedApp> featuredApps = null;

                if(response.getStatusCode() == 200){

                    try{

                        // A TypeToken is needed because a generic List type cannot be expressed as
                        // a plain class literal.
                        featuredApps = new Gson().fromJson(response.getBody(), new TypeToken<List<FeaturedApp>>(){}.getType());
                    }

                    catch (Exception ex){

                        ex.printStackTrace();
                    }
                }

                else{

                    Logger.info(TAG, "result: " + response);
                }

                if(featuredApps != null){

                    // Entries without a package name are collected first and removed afterwards;
                    // removing inside the for-each would throw ConcurrentModificationException.
                    List<FeaturedApp> invalidApps = new ArrayList<FeaturedApp>();

                    for(FeaturedApp featuredApp : featuredApps){

                        if(TextUtils.isEmpty(featuredApp.getPackageName())){

                            invalidApps.add(featuredApp);
                        }
                    }

                    featuredApps.removeAll(invalidApps);
                }

                glue.notifyFeaturedApps(featuredApps);
            }

            Logger.debug(TAG, "holeFeaturedApps finished");
            Logger.debug(TAG, response.toString());
        }

    }

    /**
     * Fetches the start info and hands it to glue.notifyStartInfo.
     */
    private class StartInfoTask extends GlueTask<Object, String, Void, HttpResponse>{

        public StartInfoTask(Context context, BackendGlue activity) {

            super(context, activity, null);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            String baseUrl = params[0];
            String commonParams = params[1];

            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse response = getRequest(baseUrl, commonParams, headerParams);

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {

            if(glue != null){

                AlertNotification alertNotification = null;

                if(response.getStatusCode() == 200){

                    try{

                        // Parse errors are caught and leave alertNotification null.
                        alertNotification = new Gson().fromJson(response.getBody(), AlertNotification.class);
                    }

                    catch (Exception ex){

                        ex.printStackTrace();
                    }
                }

                else{

                    Logger.info(TAG, "result: " + response);
                }

                // Called with null on any failure, so the glue must handle a missing start info.
                glue.notifyStartInfo(alertNotification);
            }

            Logger.debug(TAG, "holeStartInfo finished");
            Logger.debug(TAG, response.toString());
        }

    }

    /**
     * Posts reported prices, retrying on failure, then shows errors or calls the callback.
     */
    private class ReportPricesTask extends GlueTask<Callback, String, Void, HttpResponse> {

        /**
         * Starts each run with status -2 so the retry loop enters at least once.
         */
        private HttpResponse result;

        public ReportPricesTask(Context context, BackendGlue glue, Callback callback) {

            super(context, glue, callback);
        }

        @Override
        protected void onPreExecute() {

            if(glue != null){

                glue.showLoadingIndicator();
                glue.setBackendCallInProgress(true);
            }
        }

        @Override
        protected HttpResponse doInBackground(String... params) {

            // A fresh response for this run; its -2 status keeps the loop condition true for the
            // first try.
            result = new HttpResponse();

            String url = params[0];
            String commonParams = params[1];
            String jsonPayload = params[2];
            String username = params[3];
            String user_passwort = params[4];
            String accessToken = params[5];

            // Signs common params followed directly by the JSON with no separator, while the query
            // carries only the common params and the body only the JSON.
            Map<String, String> headerParams = buildHeaders(commonParams + jsonPayload);
            int tries = 0;

            // up to 5 attempts until the server answers with 200
            while(tries < 5 && (result.getStatusCode() != 200)) {

                Logger.debug(TAG, "#tries: " + tries);

                // Basic auth needs both username and password; otherwise the access-token header
                // is used, and a null token is written as the text null.
                if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(user_passwort)){

                    Logger.debug(TAG, "Benutze CT Login");
                    headerParams.put(authHeader, "Basic " + Base64.encodeToString((username + ':' + user_passwort).getBytes(), Base64.NO_WRAP));
                }
                else{

                    Logger.debug(TAG, "Benutze Facebook Login");
                    headerParams.put(authHeader, "Facebook access_token=" + accessToken);
                }

                // Every non-200 result is retried, e.g. 408, 408, 200 stops after three posts; 401
                // or 400 are repeated until five tries are used.
                result = postRequest(context, url, commonParams, jsonPayload, headerParams);

                tries++;
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            Logger.debug(TAG, "result: " + result);

            if(glue != null){

                glue.dismissLoadingIndicator();
                glue.setBackendCallInProgress(false);

                if(result.getStatusCode() != 200) {

                    handleError(context, glue, result);
                } else {

                    notifyCallback(callback, null, result.getBody());
                }
            }
        }
    }

    /**
     * Downloads a logo and stores it as PNG for openImage; the result is only logged.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Boolean>{

        private Context context;

        public ImageDownloadTask(Context context){

            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try{

                // Same host choice and ServerAddress.resolve step as loadImage, so both fetch the
                // same URL.
                String baseUrl = isUsingBetaServer() ? BASE_LOGO_URL_BETA : BASE_LOGO_URL;

                String urlStr = ServerAddress.resolve(baseUrl + params[0]);

                Logger.debug(TAG, "downloading file from: " + urlStr);

                URL url = new URL(urlStr);
                URLConnection urlConn = url.openConnection();

                // For HTTP connections a 4xx or higher status makes getInputStream throw
                // IOException, which ends the task with false.
                urlConn.connect();

                InputStream is = urlConn.getInputStream();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }

                // Data that does not decode as an image is not saved.
                if(bitmap == null){

                    return false;
                }

                Logger.debug(TAG, "saving file ...");

                // Saved under the same flattened name openImage reads; PNG ignores the quality
                // value.
                FileOutputStream fos = context.openFileOutput(toFileName(params[0]), Context.MODE_PRIVATE);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                    fos.close();
                }

                return true;
            }
            catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result){

            super.onPostExecute(result);
            Logger.debug(TAG, "download image result: " + result);
        }
    }

    /**
     * Sends the favorite ids with deviceId; calls that come in while one runs are folded into one
     * later repeat.
     */
    private class UpdateFavoritesTask extends GlueTask<PushNotificationCallback, Object, Void, Boolean>{

        public UpdateFavoritesTask(Context context, BackendGlue glue, PushNotificationCallback callback) {

            super(context, glue, callback);
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // an update is already running: remember to repeat it afterwards
            if(updatingFavorites){

                favoritesPending = true;
                return false;
            }

            // Set on the worker thread; cleared in onPostExecute on the UI thread.
            updatingFavorites = true;

            String url = (String)params[0];
            String commonParams = (String)params[1];

            JSONObject payload = new JSONObject();

            try {

                // The list arrives as Object and is cast without a check; a null element would
                // fail when unboxed in the loop below.
                List<Integer> favoriten = (List<Integer>)params[2];

                JSONArray jsonArray = new JSONArray();

                // Builds a JSON array of ids, e.g. [3, 9] gives "tankstelle_ids":[3,9].
                for(int fId : favoriten){

                    jsonArray.put(fId);
                }

                payload.put("tankstelle_ids", jsonArray);
                payload.put("device_id", deviceId);
            }

            catch (JSONException e) {

                e.printStackTrace();
                return false;
            }

            String jsonPayload = payload.toString();

            Logger.debug(TAG, "update favorites payload: " + jsonPayload);

            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse result = postRequest(context, url, commonParams, jsonPayload, headerParams);

            Logger.debug(TAG, "update favorites responseCode: " + result.getStatusCode());

            return result.getStatusCode() == 200;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            Logger.debug(TAG, "update favorites successful: " + result);

            // Reset before the callback and the pending check, so the repeated call below is not
            // flagged as a second concurrent update.
            updatingFavorites = false;

            if(callback != null){

                callback.onFinish(result);
            }

            // The repeat goes through updateFavorites, which re-reads Favoriten; any number of
            // calls during one run lead to a single repeat.
            if(favoritesPending){

                favoritesPending = false;
                BackendCaller.getInstance(context).updateFavorites(context, glue, callback);
            }
        }
    }

    /**
     * Posts price, fuel type, deviceId and favorite ids to the alarm endpoint.
     */
    private class SetAlarmTask extends GlueTask<PushNotificationCallback, Object, Void, Boolean> {

        public SetAlarmTask(Context context, BackendGlue glue, PushNotificationCallback callback) {

            super(context, glue, callback);
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            String url = (String)params[0];
            String commonParams = (String)params[1];

            JSONObject payload = new JSONObject();

            // Casts by position as setAlarm packed them; a wrong type there fails here with
            // ClassCastException.
            float price = (Float)params[2];
            int spriteId = (Integer)params[3];

            try {

                // The float is widened to double, so a price like 1.399f is written with the extra
                // digits of its double value, not as 1.399.
                payload.put("preis", price);
                payload.put("spritsorte_id", spriteId);
                payload.put("device_id", deviceId);

                List<Integer> favoriten = (List<Integer>)params[4];

                JSONArray jsonArray = new JSONArray();

                for(int fId : favoriten){

                    jsonArray.put(fId);
                }

                payload.put("tankstelle_ids", jsonArray);
            }

            catch (JSONException e) {

                e.printStackTrace();
                return false;
            }

            String jsonPayload = payload.toString();

            Logger.debug(TAG, "json payload: " + jsonPayload);

            // The signature covers the common params only, not the JSON.
            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse result = postRequest(context, url, commonParams, jsonPayload, headerParams);

            Logger.debug(TAG, "set alarm responseCode: " + result.getStatusCode());

            return result.getStatusCode() == 200;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            Logger.debug(TAG, "set alarm success: " + result);

            if(callback != null){

                callback.onFinish(result);
            }
        }
    }

    /**
     * Registers the device and, only if that returns 200, sets the alarm, reporting one combined
     * result.
     */
    private class RegisterAndSetAlarmTask extends GlueTask<PushNotificationCallback, Object, Void, Boolean> {

        public RegisterAndSetAlarmTask(Context context, BackendGlue glue, PushNotificationCallback callback) {

            super(context, glue, callback);
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // use device registration url
            String url = (String)params[0];
            String commonParams = (String)params[1];

            // get registration id
            String registrationId = (String)params[2];

            // build payload
            JSONObject payload = new JSONObject();

            try {

                payload.put("registration_id", registrationId);
                payload.put("device_id", deviceId);

            } catch (JSONException e) {

                e.printStackTrace();
                return false;
            }

            String jsonPayload = payload.toString();

            Logger.debug(TAG, "register device jsonPayload: " + jsonPayload);

            Map<String, String> headerParams = buildHeaders(commonParams);

            // send registration request
            HttpResponse result = postRequest(context, url, commonParams, jsonPayload, headerParams);

            Logger.debug(TAG, "register device responseCode: " + result.getStatusCode());

            // A failed registration stops here, so no alarm is sent.
            if(result.getStatusCode() != 200){

                Logger.debug(TAG, "Error while registering the device. Aborting!");
                return false;
            }

            // use set alarm url
            url = (String)params[3];

            // Alarm values read by position 4 to 6 of the array built in registerAndSetAlarm.
            float price = (Float)params[4];
            int spriteId = (Integer)params[5];

            payload = new JSONObject();

            try {

                payload.put("preis", price);
                payload.put("spritsorte_id", spriteId);
                payload.put("device_id", deviceId);

                List<Integer> favoriten = (List<Integer>)params[6];

                JSONArray jsonArray = new JSONArray();

                for(int fId : favoriten){

                    jsonArray.put(fId);
                }

                payload.put("tankstelle_ids", jsonArray);
            }

            catch (JSONException e) {

                e.printStackTrace();
                return false;
            }

            jsonPayload = payload.toString();

            Logger.debug(TAG, "set alarm json payload: " + jsonPayload);

            // Reuses the headers built for the registration; both are signed over the same common
            // params.
            result = postRequest(context, url, commonParams, jsonPayload, headerParams);

            Logger.debug(TAG, "set alarm responseCode: " + result.getStatusCode());

            return result.getStatusCode() == 200;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            Logger.debug(TAG, "register and set alarm success: " + result);

            if(callback != null){

                callback.onFinish(result);
            }
        }
    }

    /**
     * Runs a signed GET and reports either the body or the status code as text.
     */
    private class StatisticsTask extends BaseTask<StringCallback, Object, Void, Boolean> {

        /**
         * Body on success, status code as text otherwise, e.g. "404" or "-1".
         */
        private String result;

        StatisticsTask(Context context, StringCallback callback) {

            super(context, callback);
        }

        protected Boolean doInBackground(Object... params) {

            String url = (String)params[0];
            String commonParams = (String)params[1];

            Map<String, String> headerParams = buildHeaders(commonParams);

            HttpResponse response = getRequest(url, commonParams, headerParams);

            Logger.debug(TAG, "load available cities task response: " + response.getStatusCode());

            // Only 200 counts as success; any other code, including the local -1 and -2, becomes
            // an error.
            if(response.getStatusCode() == 200){

                result = response.getBody();
                return true;
            }
            else{

                result = String.valueOf(response.getStatusCode());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {

            super.onPostExecute(success);

            // The callback is used without a null check, so callers must pass one.
            if(success){

                callback.onSuccess(result);
            }
            else{

                callback.onError(result);
            }
        }
    }

    /**
     * Result sink for searches and detail calls.
     */
    public interface Callback {

		/**
		 * method is null for complaints and price reports.
		 */
		void onFinish(SuchMethode method, String result);
	}

    /**
     * Receives the raw JSON on success or the status code as text on failure.
     */
    public interface StringCallback {

        void onSuccess(String jsonString);
        void onError(String errorMessage);
    }

    /**
     * Receives true only when the push request ended with status 200.
     */
    public interface PushNotificationCallback {

        void onFinish(boolean success);
    }

    /**
     * Fires a GET on a tracking URL; the answer is only logged.
     */
    public class TrackBannerUrlTask extends AsyncTask<String, Void, HttpResponse> {

        @Override
        protected HttpResponse doInBackground(String... params) {

            String url = params[0];

            // An empty parameter string keeps the URL unchanged and the empty map adds no headers.
            return getRequest(url, "", new HashMap<String, String>());
        }

        @Override
        protected void onPostExecute(HttpResponse result) {

            Logger.debug(TAG, "TrackBannerUrlTask Finished");
        }
    }

    /**
     * Status code and body of one request, filled by getRequest or postRequest.
     */
    private class HttpResponse {

        private String body;

        private int statusCode;

        /**
         * The body starts empty and only a 200 answer fills it.
         */
        public HttpResponse() {

            body = "";
            // -2 is the default, so a response that was never executed, such as a non-HTTP
            // connection, reads as -2.
            statusCode = -2;
        }

        public int getStatusCode() {

            return statusCode;
        }

        public void setStatusCode(int statusCode) {

            this.statusCode = statusCode;
        }

        public String getBody() {

            return body;
        }

        public void setBody(String body) {

            this.body = body;
        }

        @Override
        public String toString() {

            // Includes the full body, so logged responses show the complete answer.
            return "HTTPGetResponse{" +
                    "statusCode=" + statusCode +
                    ", response='" + body + '\'' +
                    '}';
        }
    }
}
