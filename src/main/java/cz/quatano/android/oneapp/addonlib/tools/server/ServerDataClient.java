/*
 * Contract for reading and writing an addon's settings object, its items and car telemetry history
 * on a server. Each operation comes in two forms: a blocking call meant for a worker thread that
 * returns a nullable value or a boolean outcome, and an Observable form taking an extra enqueue
 * flag. AddonSyncJob keeps its sync metadata in the settings object and item content in the items.
 */
package cz.quatano.android.oneapp.addonlib.tools.server;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.SdpAddonItem;

import rx.Observable;

public interface ServerDataClient {

    @Nullable
    @WorkerThread
    JsonObject getAddonSettings();

    Observable<JsonObject> getAddonSettings(final boolean enqueue);

    @WorkerThread
    boolean saveAddonSettings(JsonObject settings);

    Observable<Boolean> saveAddonSettings(final boolean enqueue, JsonObject settings);

    @WorkerThread
    boolean deleteAddonItem(String id);

    Observable<Boolean> deleteAddonItem(final boolean enqueue, String id);

    @Nullable
    @WorkerThread
    JsonObject getAddonItem(String id);

    Observable<JsonObject> getAddonItem(final boolean enqueue, String id);

    @Nullable
    @WorkerThread
    SdpAddonItem[] getAddonItems();

    Observable<SdpAddonItem[]> getAddonItems(final boolean enqueue);

    @WorkerThread
    boolean saveAddonItem(String id, JsonObject item);

    Observable<Boolean> saveAddonItem(final boolean enqueue, String id, JsonObject item);

    /**
     * Returns the id the new item gets on the server, which AddonSyncJob stores as the local
     * item's remote id; AddonSyncJob treats null as a failed create.
     */
    @Nullable
    @WorkerThread
    String createAddonItem(JsonObject item);

    Observable<String> createAddonItem(final boolean enqueue, JsonObject item);

    @Nullable
    @WorkerThread
    CarTelemetryMetric[] getCarTelemetryHistory(String id, long timestampFrom, long timestampTo, String... metric);

    Observable<CarTelemetryMetric[]> getCarTelemetryHistory(final boolean enqueue, String id, long timestampFrom, long timestampTo, String... metric);
}
