/*
 * Opens the terms activity under different default locales and checks which bundled asset its
 * WebView loads. shownTerms sets the locale, builds a fresh activity and takes the last loaded
 * URL. It checks that the URL points into the app's assets and that the asset opens and contains
 * an HTML tag, then returns the asset path. The locale is put back after each test.
 */
package cz.quatano.android.oneapp.lib.fragment.app.login;

import android.webkit.WebView;

import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full terms: the bundled HTML chosen by the device language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class DisclaimerTermsActivityTest {

    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreLocale can reset the process-wide default.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private static String shownTerms(Locale locale) throws Exception {
        Locale.setDefault(locale);
        DisclaimerTermsActivity activity = Robolectric.buildActivity(DisclaimerTermsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        // the chosen page is bundled
        try (InputStream in = activity.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
        return url.substring(prefix.length());
    }

    @Test
    public void termsFollowTheDeviceLanguage() throws Exception {
        assertEquals("DE_cs_9.2.2017.html", shownTerms(Locale.GERMANY));
        assertEquals("PL_cs_9.2.2017.html", shownTerms(new Locale("pl", "PL")));
        // Slovak devices get the Czech terms, unknown languages the English ones
        assertEquals("CZ_cs_9.2.2017.html", shownTerms(new Locale("sk", "SK")));
        assertEquals("EN_cs_9.2.2017.html", shownTerms(Locale.JAPAN));
    }
}
