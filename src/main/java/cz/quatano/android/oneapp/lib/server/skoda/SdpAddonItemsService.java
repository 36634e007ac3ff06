/*
 * Retrofit interface for the add-on items resource under the IAS server's "sdp/" path, covering
 * single read, list, create, update and delete. Each call is addressed by query parameters rather
 * than path segments. Each method returns a Call that the client either executes or hands to
 * callSkodaSsoApi.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.SdpAddonItem;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface SdpAddonItemsService{
    /**
     * Evaluated once when the interface is initialized; Retrofit needs a base URL ending in "/",
     * which the "sdp/" suffix supplies so the relative paths below resolve under it.
     */
    String BASE_URL = Config.getIasServer() + "sdp/";

    @GET("SDPAddonItems")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSdpAddonItems(
        @Query("userId") @NonNull String ssoId,
        @Query("addonId") @NonNull String addonId,
        @Query("itemId") @NonNull String itemId);

    /**
     * Resolves to sdp/SDPAddonItems/list and maps the returned JSON array to SdpAddonItem[].
     */
    @GET("SDPAddonItems/list")
    @Headers({"Accept: application/json"})
    Call<SdpAddonItem[]> getSdpAddonItemsList(
        @Query("userId") @NonNull String ssoId,
        @Query("addonId") @NonNull String addonId);

    @POST("SDPAddonItems")
    @Headers({"Accept: application/json"})
    Call<String> postSdpAddonItems(
        @Query("userId") @NonNull String ssoId,
        @Query("addonId") @NonNull String addonId,
        @Body @NonNull JsonObject addonData);

    /**
     * PUT and DELETE send no Accept header and return Void, since callers use only the status
     * code.
     */
    @PUT("SDPAddonItems")
    Call<Void> putSdpAddonItems(
        @Query("userId") @NonNull String ssoId,
        @Query("addonId") @NonNull String addonId,
            @Query("itemId") @NonNull String itemId,
            @Body @NonNull JsonObject addonData);

    @DELETE("SDPAddonItems")
    Call<Void> deleteSdpAddonItems(
        @Query("userId") @NonNull String ssoId,
            @Query("addonId") @NonNull String addonId,
            @Query("itemId") @NonNull String itemId);
}
