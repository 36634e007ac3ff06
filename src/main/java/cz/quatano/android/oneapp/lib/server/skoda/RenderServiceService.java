package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit definition of the car render service. The picture comes back as raw bytes; the
 * service may answer with a redirect to the stored picture.
 */
public interface RenderServiceService {
    String BASE_URL = Config.getRenderServer();

    /**
     * Width of the requested render, sent by its name.
     */
    enum RenderView {
        w640
    }

    @GET("vehicles/{vin}/render")
    @Streaming
    Call<ResponseBody> getVehicleRender(
            @Path("vin") @NonNull String vin,
            @Query("view") @NonNull RenderView view);
}
