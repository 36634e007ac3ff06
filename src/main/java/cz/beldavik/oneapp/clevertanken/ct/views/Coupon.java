/*
 * A coupon card view that shows a campaign's header (logo, price or text, validity) above a
 * WebView holding the campaign's HTML. newCoupon inflates the layout, fills the header from the
 * campaign by its type, starts loadContent and registers the coupon with CouponCountdown.
 * loadContent builds the full URL from the server prefix and the stored path, then either shows
 * HTML from the static couponCache or starts a FetchHtmlTask. The task downloads the page off the
 * main thread and, back on the main thread, shows it, caches it under that URL and sets isLoaded.
 * Child views are looked up once through getRootView() and kept in fields.
 */
package cz.beldavik.oneapp.clevertanken.ct.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.quatano.misc.http.ServerAddress;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.tools.CouponCountdown;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.Campaign;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithLabel;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithoutLabel;
import de.lansavia.clevertankenlibrary.models.StandardCampaign;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Coupon extends RelativeLayout {
    private static final String TAG = "Coupon";

    /**
     * Set by setCampaign; applyHeaderTextColor, updateGueltigBis and onPostExecute dereference it,
     * so it must be set before they run.
     */
    private Campaign kampagne;

    private ImageView ivLogoHeader;
    private TextView tvPreis, tvPreisZehntel, tvGueltigBis, tvGueltigkeit, tvProLiter;
    private WebView wvCouponContent;
    private ProgressBar pbLoadingIndicator;

    /**
     * Shared by every Coupon instance, maps the full resolved URL to downloaded HTML and is
     * created lazily in getCouponCache or loadContent; writes happen in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private static Map<String, String> couponCache;
    /**
     * Path last passed to loadContent, appended to the server prefix; kept so a later
     * loadContent(null) can retry the same page.
     */
    private String url = null;
    /**
     * Set only after a successful download; a cache hit leaves it false, so a later loadContent
     * shows the cached HTML again.
     */
    private boolean isLoaded = false;

    /**
     * True indicates that the html of the {@link #wvCouponContent} is currently being downloaded.
     */
    private boolean fetchingHtml;

    public Coupon(Context context) {
        super(context);
    }

    public Coupon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Coupon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCampaign(Campaign kampagne) {
        this.kampagne = kampagne;
    }

    public Campaign getCampaign() {
        return kampagne;
    }

    public boolean isFetchingHtml() {
        return fetchingHtml;
    }

    /**
     * Lazily created cache of coupon html, keyed by the full coupon url.
     */
    public static Map<String, String> getCouponCache() {
        if (couponCache == null) {
            couponCache = new HashMap<>();
        }
        return couponCache;
    }

    public void setLogoHeader(Context context, String src) {
        if (ivLogoHeader == null)
            ivLogoHeader = (ImageView) getRootView().findViewById(R.id.iv_teaser_logo);

        BackendCaller.getInstance(context).loadImage(context, src, ivLogoHeader);
    }

    /**
     * Each header setter finds its view on first use and reuses the field afterwards; for standard
     * campaigns this view holds the header text instead of a price.
     */
    public void setPreis(String preis) {
        if (tvPreis == null)
            tvPreis = (TextView) getRootView().findViewById(R.id.tv_preis);
        tvPreis.setText(preis);
    }

    public void setPreisZehntel(String preisZehntel) {
        if (tvPreisZehntel == null)
            tvPreisZehntel = (TextView) getRootView().findViewById(R.id.tv_preis_zehntel);

        tvPreisZehntel.setText(preisZehntel);
    }

    public void setGueltigBis(String ts) {
        if (tvGueltigBis == null)
            tvGueltigBis = (TextView) getRootView().findViewById(R.id.tv_gueltig_bis);

        tvGueltigBis.setText(ts);
    }

    public void setGueltigBisVisibile(boolean visible) {
        if (tvGueltigBis == null)
            tvGueltigBis = (TextView) getRootView().findViewById(R.id.tv_gueltig_bis);
        // INVISIBLE keeps the view's space in the layout, unlike the GONE used for the price parts
        // below.
        tvGueltigBis.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setGueltigkeitVisible(boolean visible) {
        if (tvGueltigkeit == null)
            tvGueltigkeit = (TextView) getRootView().findViewById(R.id.tv_gueltigkeit);
        tvGueltigkeit.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setPreisZehntelVisibility(boolean visible) {
        if (tvPreisZehntel == null)
            tvPreisZehntel = (TextView) getRootView().findViewById(R.id.tv_preis_zehntel);
        // GONE removes the view from layout so the remaining header text can take its space.
        tvPreisZehntel.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProLiterVisible(boolean visible) {
        if (tvProLiter == null)
            tvProLiter = (TextView) getRootView().findViewById(R.id.tv_pro_liter);
        tvProLiter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void applyHeaderTextColor() {
        if (tvPreis == null)
            tvPreis = (TextView) getRootView().findViewById(R.id.tv_preis);

        if (tvPreisZehntel == null)
            tvPreisZehntel = (TextView) getRootView().findViewById(R.id.tv_preis_zehntel);

        if (tvProLiter == null)
            tvProLiter = (TextView) getRootView().findViewById(R.id.tv_pro_liter);

        // The same header colour from the campaign is applied to all three price views.
        Campaign.applyTextHeaderColor(kampagne.getTextHeaderColor(), 0, tvPreis);
        Campaign.applyTextHeaderColor(kampagne.getTextHeaderColor(), 0, tvPreisZehntel);
        Campaign.applyTextHeaderColor(kampagne.getTextHeaderColor(), 0, tvProLiter);
    }

    public void loadContent(String url) {
        // Once a download has succeeded, further calls do nothing.
        if (isLoaded) return;

        // keep the previously given url if none is passed
        if (url != null) this.url = url;

        if (this.url == null) {
            Logger.d(TAG, "cannot load content, no url given!");
            return;
        }

        // The WebView and its client are set up only on the first call.
        if (wvCouponContent == null) {
            wvCouponContent = (WebView) getRootView().findViewById(R.id.wv_coupon_content);

            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link followed inside the coupon is handed to an external ACTION_VIEW
                    // activity; returning true stops the WebView from loading it itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                }
            };

            wvCouponContent.setWebViewClient(webViewClient);
        }

        // check cache for coupon info
        if (couponCache == null) {
            couponCache = new HashMap<>();
        }

        // The host depends on the beta flag and the stored path is appended directly, so it has to
        // begin with "/"; the resolved string is also the cache key.
        String prefix = BackendCaller.isUsingBetaServer()
                ? "https://test.clever-tanken.de"
                : "https://www.clever-tanken.de";
        String fullUrl = ServerAddress.resolve(prefix + this.url);

        if (couponCache.containsKey(fullUrl)) {
            Logger.d(TAG, "using cached coupon html");
            // The asset base URL lets relative references in the HTML resolve against the app's
            // assets.
            wvCouponContent.loadDataWithBaseURL("file:///android_asset/",
                    couponCache.get(fullUrl), "text/html", "utf-8", null);
        } else {
            // Cleared again in onPostExecute on both success and failure.
            fetchingHtml = true;
            new FetchHtmlTask().execute(fullUrl);
        }
    }

    /**
     * Updates the date of validity for this coupons, according to the <code>kampagne</code>
     * associated with this Coupon
     */
    public void updateGueltigBis() {
        // Requires a campaign to have been set.
        setGueltigBis(kampagne.getValidUntilFormatted());
    }

    /**
     * Factory method to create new {@link Coupon} instances.
     *
     * @param context the current context
     * @param parent  the parent view the new view will be attached to
     * @param kampagne the associated {@link Campaign} that holds information.
     * @return the newly inflated coupon
     */
    public static Coupon newCoupon(Context context, ViewGroup parent, Campaign kampagne) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // attachToRoot is false, so the coupon is not added to the parent here; the caller adds
        // it. While detached, getRootView() returns the coupon itself, so the setters below find
        // its own children.
        Coupon coupon = (Coupon) layoutInflater.inflate(R.layout.coupon, parent, false);
        coupon.setCampaign(kampagne);
        coupon.setLogoHeader(context, kampagne.getLogoHeader());
        coupon.setGueltigBis(kampagne.getValidUntilFormatted());
        coupon.setGueltigBisVisibile(kampagne.getShowCounter());
        coupon.setGueltigkeitVisible(kampagne.getShowCounter());
        // Only starts the load; a download finishes later in onPostExecute, after the header has
        // been filled.
        coupon.loadContent(kampagne.getHtmlUrl());
        coupon.applyHeaderTextColor();

        // set header according to campaign type
        switch (kampagne.getCampaignType()) {
            case STANDARD:
                StandardCampaign standardKampagne = (StandardCampaign) kampagne;
                String textHeader = standardKampagne.getTextHeader();
                // A null or empty text header falls back to the string resource.
                if (TextUtils.isEmpty(textHeader)) {
                    textHeader = context.getString(R.string.clever_deal_header);
                }

                coupon.setPreis(textHeader);

                // hide these as we only show text
                coupon.setPreisZehntelVisibility(false);
                coupon.setProLiterVisible(false);
                break;

            case PRICE_W_LABEL:
                PriceCampaignWithLabel priceKampagne = (PriceCampaignWithLabel) kampagne;
                // The price is shown in two parts, the main price and its tenth-of-a-cent digit;
                // both price campaign types are handled the same way.
                coupon.setPreis(priceKampagne.getTiefpreisAsString());
                coupon.setPreisZehntel(priceKampagne.getTiefpreisZehntelCentAsString());
                break;

            case PRICE_WO_LABEL:
                PriceCampaignWithoutLabel priceKampagneWoLabel = (PriceCampaignWithoutLabel) kampagne;
                coupon.setPreis(priceKampagneWoLabel.getTiefpreisAsString());
                coupon.setPreisZehntel(priceKampagneWoLabel.getTiefpreisZehntelCentAsString());
                break;
        }

        // make sure this coupon gets updates
        CouponCountdown.getInstance(context).register(coupon);

        return coupon;
    }

    /**
     * AsyncTask for fetching full html code of the <code>url</code> specified
     * when <code>execute</code> is called.
     */
    public class FetchHtmlTask extends AsyncTask<String, Void, String> {
        /** The full url that is loaded in {@link #doInBackground(String...)} */
        private String fullUrl;

        /**
         * Runs on the main thread before the download and shows the progress bar that
         * onPostExecute hides.
         */
        @Override
        protected void onPreExecute() {
            if (pbLoadingIndicator == null)
                pbLoadingIndicator = (ProgressBar) getRootView().findViewById(R.id.pb_loading_indicator);

            pbLoadingIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread and returns the page body, or null after any failure.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                // Only the first argument is used.
                fullUrl = params[0];
                URL url = new URL(fullUrl);

                Logger.d(TAG, "trying to load url: " + fullUrl);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "text/html");
                // getResponseCode sends the request; later calls return the same code.
                Logger.d(TAG, "response code: " + connection.getResponseCode());

                // got a redirect
                if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String redirectUrl = connection.getHeaderField("Location");

                    Logger.d(TAG, "redirect to: " + redirectUrl);

                    connection.disconnect();
                    url = new URL(redirectUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Accept", "text/html");
                    Logger.d(TAG, "status code after redirect: " + connection.getResponseCode());
                }

                // getInputStream throws for error status codes such as 404, which ends in the
                // IOException branch and a null result.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;
                StringBuilder result = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks and nothing is put back, so "<p>a</p>\n<p>b</p>"
                    // becomes "<p>a</p><p>b</p>".
                    result.append(line);
                }

                return result.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader and connection are released whether the read succeeded or threw.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) connection.disconnect();
            }

            // Reached only after an exception; null tells onPostExecute the fetch failed.
            return null;
        }

        @Override
        protected void onPostExecute(String html) {
            // Runs on the main thread; the progress bar was found in onPreExecute.
            pbLoadingIndicator.setVisibility(View.GONE);
            // Both null and an empty body count as failure.
            if (!TextUtils.isEmpty(html)) {
                Logger.d(TAG, "caching coupon html");
                wvCouponContent.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                // Stored under the same URL that loadContent looks up, so later coupons for that
                // page skip the network.
                couponCache.put(fullUrl, html);
                kampagne.setCachedHtml(html);
                isLoaded = true;
            } else {
                Logger.d(TAG, "fetch coupon result is null");
                Toast.makeText(getContext(), R.string.error_coupon_could_not_be_loaded, Toast.LENGTH_SHORT).show();
                // Left false so a later loadContent retries with the stored path.
                isLoaded = false;
            }
            fetchingHtml = false;
        }
    }
}
