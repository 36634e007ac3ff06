/*
 * Retrofit interface for a single add-on data record under the IAS server's "sdp/" path, with
 * read, create and delete addressed by userId and addonId query parameters.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SdpAddonService{
    /**
     * Same base URL as SdpAddonItemsService; the trailing "/" lets Retrofit resolve the relative
     * "SDPAddon" path under it.
     */
    String BASE_URL = Config.getIasServer() + "sdp/";

    @GET("SDPAddon")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSdpAddon(
            @Query("userId") @NonNull String ssoId,
            @Query("addonId") @NonNull String addonId);

    /**
     * Returns Void, so callers learn only the status code.
     */
    @POST("SDPAddon")
    Call<Void> postSdpAddon(
            @Query("userId") @NonNull String ssoId,
            @Query("addonId") @NonNull String addonId,
            @Body @NonNull JsonObject addonData);

    @DELETE("SDPAddon")
    Call<Void> deleteSdpAddon(
            @Query("userId") @NonNull String ssoId,
            @Query("addonId") @NonNull String addonId);
}
