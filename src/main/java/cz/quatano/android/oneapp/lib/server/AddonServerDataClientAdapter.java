/*
 * Implements the ServerDataClient contract for one addon by forwarding each call to app-wide
 * server clients obtained from App.getInstance(), passing this addon's package name with every
 * settings and item request. Each operation comes in two forms: one takes a silent flag and
 * returns an rx Observable, the other returns the result directly and is nullable where annotated.
 * Telemetry history is the only operation not scoped by the package name. No state is kept beyond
 * that name, so the adapter is a thin per-addon view over the shared clients.
 */
package cz.quatano.android.oneapp.lib.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.SdpAddonItem;
import cz.quatano.android.oneapp.lib.App;

import rx.Observable;

public class AddonServerDataClientAdapter implements ServerDataClient {

    /**
     * Key that scopes all settings and item requests to one addon; it is set once in the
     * constructor and never reassigned.
     */
    @NonNull
    private final String mAddonPackageName;

    public AddonServerDataClientAdapter(@NonNull String addonPackageName) {
        mAddonPackageName = addonPackageName;
    }

    @Override
    public Observable<CarTelemetryMetric[]> getCarTelemetryHistory(boolean silent, @NonNull String vehicleId,
            long fromTimestamp, long toTimestamp, @NonNull String... telemetryTypes) {
        // Telemetry goes to a separate client and is not keyed by the addon package, so the
        // history depends only on vehicleId, the time range and the requested types; silent is
        // passed through unchanged.
        return App.getInstance().getCarTelemetryServerClient().postCarTelemetryList(silent, vehicleId,
                fromTimestamp, toTimestamp, telemetryTypes);
    }

    @Override
    @Nullable
    public CarTelemetryMetric[] getCarTelemetryHistory(@NonNull String vehicleId, long fromTimestamp,
            long toTimestamp, @NonNull String... telemetryTypes) {
        // Direct variant without the silent flag; the array comes back as the return value instead
        // of through an Observable and may be null.
        return App.getInstance().getCarTelemetryServerClient().postCarTelemetryList(vehicleId,
                fromTimestamp, toTimestamp, telemetryTypes);
    }

    @Override
    public Observable<JsonObject> getAddonSettings(boolean silent) {
        // Settings are keyed by package name, so two adapters built with the same name read and
        // write the same settings object.
        return App.getInstance().getSdpAddonServerClient().getSdpAddon(silent, mAddonPackageName);
    }

    @Override
    @Nullable
    public JsonObject getAddonSettings() {
        return App.getInstance().getSdpAddonServerClient().getSdpAddon(mAddonPackageName);
    }

    @Override
    public Observable<Boolean> saveAddonSettings(boolean silent, @NonNull JsonObject settings) {
        // The Observable carries the client's Boolean outcome of the save; the direct variant
        // below returns it as a plain boolean.
        return App.getInstance().getSdpAddonServerClient().postSdpAddon(silent, mAddonPackageName, settings);
    }

    @Override
    public boolean saveAddonSettings(@NonNull JsonObject settings) {
        return App.getInstance().getSdpAddonServerClient().postSdpAddon(mAddonPackageName, settings);
    }

    @Override
    public Observable<JsonObject> getAddonItem(boolean silent, @NonNull String itemId) {
        // A single item is addressed by both the package name and itemId.
        return App.getInstance().getSdpAddonItemsServerClient().getSdpAddonItems(silent, mAddonPackageName, itemId);
    }

    @Override
    @Nullable
    public JsonObject getAddonItem(@NonNull String itemId) {
        return App.getInstance().getSdpAddonItemsServerClient().getSdpAddonItems(mAddonPackageName, itemId);
    }

    @Override
    public Observable<SdpAddonItem[]> getAddonItems(boolean silent) {
        return App.getInstance().getSdpAddonItemsServerClient().getSdpAddonItemsList(silent, mAddonPackageName);
    }

    @Override
    @Nullable
    public SdpAddonItem[] getAddonItems() {
        return App.getInstance().getSdpAddonItemsServerClient().getSdpAddonItemsList(mAddonPackageName);
    }

    @Override
    public Observable<String> createAddonItem(boolean silent, @NonNull JsonObject item) {
        // The new item is posted under this addon's package, and the client's String answer is
        // emitted unchanged.
        return App.getInstance().getSdpAddonItemsServerClient().postSdpAddonItems(silent, mAddonPackageName, item);
    }

    @Override
    @Nullable
    public String createAddonItem(@NonNull JsonObject item) {
        return App.getInstance().getSdpAddonItemsServerClient().postSdpAddonItems(mAddonPackageName, item);
    }

    @Override
    public Observable<Boolean> saveAddonItem(boolean silent, @NonNull String itemId, @NonNull JsonObject item) {
        // Updating needs both the itemId and the full JSON body, which the client sends as a
        // PUT-style request.
        return App.getInstance().getSdpAddonItemsServerClient().putSdpAddonItems(silent, mAddonPackageName, itemId, item);
    }

    @Override
    public boolean saveAddonItem(@NonNull String itemId, @NonNull JsonObject item) {
        return App.getInstance().getSdpAddonItemsServerClient().putSdpAddonItems(mAddonPackageName, itemId, item);
    }

    @Override
    public Observable<Boolean> deleteAddonItem(boolean silent, @NonNull String itemId) {
        // Deletion is also keyed by package name plus itemId, so an itemId alone never reaches
        // another addon's items.
        return App.getInstance().getSdpAddonItemsServerClient().deleteSdpAddonItems(silent, mAddonPackageName, itemId);
    }

    @Override
    public boolean deleteAddonItem(@NonNull String itemId) {
        return App.getInstance().getSdpAddonItemsServerClient().deleteSdpAddonItems(mAddonPackageName, itemId);
    }
}
