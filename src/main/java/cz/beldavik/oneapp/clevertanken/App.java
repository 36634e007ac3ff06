/*
 * Acts as the addon's application object. Its constructor records itself as the static instance
 * and pushes this addon's build settings, credentials and fixed switches into the backend
 * library's static configuration. The two lifecycle callbacks only log foreground and mode
 * changes.
 */
package cz.beldavik.oneapp.clevertanken;

import android.content.Context;
import android.util.Log;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

import de.lansavia.clevertankenlibrary.CleverTankenBackend;

public class App extends AddonApplication {

    private static final String TAG = "APP";

    /**
     * Overwritten by each construction, so getsInstance returns the most recently created App, or
     * null before any exists.
     */
    private static App sInstance;

    public App(final Context context, final AddonApplicationHelper helper, final AddonManifest manifest) {
        super(context, helper, manifest);

        sInstance = this;


        // BuildConfig here resolves to this package's class, not the host app's.
        CleverTankenBackend.setDebug(BuildConfig.DEBUG);
        CleverTankenBackend.setCampaignSwitch(BuildConfig.CAMPAIGN_SWITCH);
        CleverTankenBackend.setCampaignVersion(BuildConfig.CAMPAIGN_VERSION);
        CleverTankenBackend.setForceLiveServers(false);
        CleverTankenBackend.setIsLoggingMethodCalls(BuildConfig.LOG_METHOD_CALLS);
        CleverTankenBackend.setIsLoggingSpamMethods(BuildConfig.LOG_SPAM_METHODS);
        CleverTankenBackend.setStartInfoSwitch("0");

        CleverTankenBackend.setVersionPrefix("skoda");

        CleverTankenBackend.setApiKey(BuildConfig.API_KEY);
        CleverTankenBackend.setApiSecret(BuildConfig.API_SECRET);
    }

    public static App getsInstance() {
        return sInstance;
    }

    @Override
    protected void onForegroundChanged(final boolean foreground) {
        Log.d(TAG, String.format("OneApp application is on system %s", foreground ? "FOREGROUND" : "BACKGROUND"));
    }

    @Override
    protected void onApplicationModeChanged(final ApplicationMode applicationMode) {
        // Only APP and CAR are logged; any other mode passes through silently.
        switch (applicationMode) {

            case APP:
                Log.d(TAG, "Application mode changed to APP mode");
                break;
            case CAR:
                Log.d(TAG, "Application mode changed to CAR mode");
                break;
        }
    }
}
