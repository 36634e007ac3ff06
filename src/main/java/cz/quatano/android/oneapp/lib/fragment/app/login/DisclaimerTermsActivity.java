/*
 * Shows the disclaimer terms from a bundled HTML asset in a WebView, choosing the file by the
 * device's default locale. A toolbar Up arrow hands off to onBackPressed.
 */
package cz.quatano.android.oneapp.lib.fragment.app.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.BaseActivity;

import java.util.Locale;

public class DisclaimerTermsActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer_terms);
        mWebView = (WebView) findViewById(R.id.webview);

        String languageCZE = "cze";
        String languageCES = "ces";
        String languageSLO = "slo";
        String languageSLK = "slk";

        String languageDEU = "deu";
        String languageGER = "ger";

        String languagePOL = "pol";

        String fileName = "EN_cs_9.2.2017.html";
        // getISO3Language gives three-letter codes, and both paired forms are checked. For
        // example, a German locale yields deu, but ger is accepted too. Czech and Slovak share the
        // Czech file, and any other language keeps the English default.
        String language = Locale.getDefault().getISO3Language();

        if (language.equals(languageCZE) || language.equals(languageCES) || language.equals(languageSLO) || language.equals(languageSLK)) {
            fileName = "CZ_cs_9.2.2017.html";
        } else if (language.equals(languageDEU) || language.equals(languageGER)) {
            fileName = "DE_cs_9.2.2017.html";
        } else if (language.equals(languagePOL)) {
            fileName = "PL_cs_9.2.2017.html";
        }

        String urlToOpen = "file:///android_asset/" + fileName;
        mWebView.loadUrl(urlToOpen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.disclaimer_title);

        // The toolbar must be installed before initActionBar runs, because getSupportActionBar
        // returns null until then.
        setSupportActionBar(toolbar);
        initActionBar();
    }

    private void initActionBar() {
        if (getSupportActionBar() != null) {//in activity mode we generate toolbar manually
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up is treated like back, and returning true consumes the menu event so super does
            // not handle it as well.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
