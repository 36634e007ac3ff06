package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.lib.App;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

/**
 * Client of the car render service. Renders are not user data, so no authorization is sent.
 */
public class RenderServiceServerClient {

    private final RenderServiceService mService;

    public RenderServiceServerClient() {
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(App.getInstance().isDebug() ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE)
                )
                .build();
        mService = new Retrofit.Builder()
                .baseUrl(RenderServiceService.BASE_URL)
                .client(okHttpClient)
                .build()
                .create(RenderServiceService.class);
    }

    /**
     * The caller checks the status and headers and reads (and closes) the body.
     *
     * @return the response, or null when the server could not be reached
     */
    @WorkerThread
    @Nullable
    public Response<ResponseBody> getVehicleRender(String vin, RenderServiceService.RenderView view) {
        try {
            return mService.getVehicleRender(vin, view).execute();
        } catch (Throwable t) {
            Timber.e(t, "Could not get render of %s", vin);
            return null;
        }
    }
}
