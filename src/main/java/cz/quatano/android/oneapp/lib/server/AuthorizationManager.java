/*
 * Keeps the user GUID, API token, refresh token and app settings in memory and mirrors them into a
 * private SharedPreferences file, loading them once in the constructor. Each setter updates its
 * field and persists with apply(). The GUID and token setters ignore empty input, the GUID is
 * frozen once the user is fully authorized, and settings are only accepted when complete. Settings
 * changes are reported to registered listeners on the main thread, and accepting new settings also
 * starts sync jobs on a new thread.
 */
package cz.quatano.android.oneapp.lib.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;

import java.util.HashSet;

/**
 * AuthorizationManager and data persister.
 */
public class AuthorizationManager {
    /**
     * Receives true only when the current settings are non-null and complete.
     */
    public interface SettingsChangeListener {
        void onSettingsChanged(boolean settingsValid);
    }

    private static final String SP_NAME = "auth";
    private static final String SP_GUID = "guid";
    private static final String SP_TOKEN = "token";
    private static final String SP_REFRESH = "refresh";
    private static final String SP_APP_SETTINGS = "appSettings";
    private final SharedPreferences mAuthPreferences;

    private final App mContext;
    private String mUserGuid;
    private String mApiToken;
    private String mRefreshToken;
    private AppSettings mAppSettings;

    private final HashSet<SettingsChangeListener> mListeners = new HashSet<>();
    private final Gson mGson;

    public AuthorizationManager(App app) {
        mContext = app;

        // Gson and the preferences must exist before loadFromPreferences runs, because it uses
        // both.
        mGson = new GsonBuilder().create();
        mAuthPreferences = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        loadFromPreferences();
    }

    /**
     * Load persisted data from SharedPreferences
     */
    private void loadFromPreferences() {
        mUserGuid = mAuthPreferences.getString(SP_GUID, null);
        mApiToken = mAuthPreferences.getString(SP_TOKEN, null);
        mRefreshToken = mAuthPreferences.getString(SP_REFRESH, null);
        String settings = mAuthPreferences.getString(SP_APP_SETTINGS, null);
        if (settings != null) {
            setSettings(mGson.fromJson(settings, AppSettings.class));
        } else {
            // With nothing stored, a fresh AppSettings is used, so getAppSettings has a value even
            // on first launch.
            setSettings(new AppSettings());
        }
    }

    /**
     * Fire setting changed listeners with proper value
     */
    private void setSettings(AppSettings settings) {
        mAppSettings = settings;
        // The runnable reads the mAppSettings field when it runs, so two quick setSettings calls
        // both report the latest settings.
        ThreadUtils.runOnMainThread(() -> {
            for (SettingsChangeListener listener : mListeners) {
                listener.onSettingsChanged(mAppSettings != null && mAppSettings.isComplete());
            }
        }, null);
    }

    /**
     * @return current UserID
     */
    @Nullable
    public String getUserGuid() {
        return mUserGuid;
    }

    /**
     * Set current UserID and persist
     */
    public void setUserGuid(@NonNull String userGuid) {
        // Empty GUIDs are ignored, and once a GUID, token and complete settings exist the GUID is
        // locked: with GUID "a" in that state, setUserGuid("b") keeps "a".
        if (!TextUtils.isEmpty(userGuid) && !isFullyAuthorized()) {
            mUserGuid = userGuid;
            mAuthPreferences.edit().putString(SP_GUID, mUserGuid).apply();
        }
    }

    /**
     * @return current User Token
     */
    @Nullable
    public String getApiToken() {
        return mApiToken;
    }

    /**
     * Set current User Token and persist
     */
    public void setApiToken(@NonNull String apiToken) {
        // Empty tokens are ignored, so this setter cannot clear the stored token.
        if (!TextUtils.isEmpty(apiToken)) {
            mApiToken = apiToken;
            mAuthPreferences.edit().putString(SP_TOKEN, mApiToken).apply();
        }
    }

    /**
     * @return User refresh Token
     */
    @Nullable
    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Set User refresh token and persist
     */
    public void setRefreshToken(@Nullable String refreshToken) {
        // Unlike the other setters, null is accepted; putString with null removes the key, so
        // after a restart the refresh token loads as null.
        mRefreshToken = refreshToken;
        mAuthPreferences.edit().putString(SP_REFRESH, mRefreshToken).apply();
    }

    /**
     * @return Current app settings
     */
    public AppSettings getAppSettings() {
        return mAppSettings;
    }

    /**
     * Set new app settings and persist
     */
    public void setAppSettings(@NonNull AppSettings settings) {
        // Incomplete settings are dropped with no persistence and no listener notification.
        if (settings != null && settings.isComplete()){
            setSettings(settings);
            // Serializes mAppSettings after setSettings has replaced it, so the stored JSON
            // matches what listeners are told.
            String settingsJson = mGson.toJson(mAppSettings);
            mAuthPreferences.edit().putString(SP_APP_SETTINGS, settingsJson).apply();
            // Sync jobs run on their own thread so the caller is not held up by them.
            new Thread(() -> Application.getInstance()
                    .runSyncJobs(true)
            ).start();
        }

    }

    /**
     * @return true when GUID && token non empty
     */
    public boolean isApiAuthorized() {
        return !TextUtils.isEmpty(mUserGuid) && !TextUtils.isEmpty(mApiToken);
    }

    /**
     * @return true when {@link #isApiAuthorized()} AND all settings are set up
     */
    public boolean isFullyAuthorized() {
        // Also requires the current settings to be complete, on top of a non-empty GUID and token.
        return isApiAuthorized() && mAppSettings.isComplete();
    }

    /**
     * Register {@link SettingsChangeListener} to be fired on app settings change
     */
    public void registerListener(SettingsChangeListener listener) {
        // HashSet semantics: registering the same listener twice still notifies it once per
        // change.
        mListeners.add(listener);
    }

    /**
     * Unregister listener
     */
    public void unregisterListener(SettingsChangeListener listener) {
        mListeners.remove(listener);
    }
}
