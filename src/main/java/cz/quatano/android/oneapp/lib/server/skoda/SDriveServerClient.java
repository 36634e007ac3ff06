package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.lib.server.skoda.model.SDriveAgentIdMobileResponse;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;

import timber.log.Timber;

/**
 * Client of the sDrive service, which issues the agent id of this installation. It is called
 * from the authorization interceptor, so its own client goes without that interceptor.
 */
public class SDriveServerClient {

    interface SDriveService {
        String BASE_URL = Config.getSDriveServer();

        @GET("AgentId/Mobile")
        @Headers({"Accept: application/json"})
        Call<SDriveAgentIdMobileResponse> getAgentIdMobile();
    }

    private final SDriveService mService;

    public SDriveServerClient() {
        mService = new Retrofit.Builder()
                .baseUrl(SDriveService.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build()
                .create(SDriveService.class);
    }

    /**
     * Obtains a new agent id and stores it under {@link SkodaServerUtils#SP_S_DRIVE}.
     *
     * @return the agent id, or null if not available
     */
    @WorkerThread
    @Nullable
    public String getAgentIdMobile() {
        try {
            final Response<SDriveAgentIdMobileResponse> response = mService.getAgentIdMobile().execute();
            if (response.isSuccessful() && response.body() != null && response.body().isValid()) {
                final String agentId = response.body().mValue;
                StorageUtils.saveString(SkodaServerUtils.SP_S_DRIVE, agentId);
                return agentId;
            }
        } catch (Throwable t) {
            Timber.w(t, "Could not get sDrive agent id");
        }
        return null;
    }
}
