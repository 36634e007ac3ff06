/*
 * Posts an association between an sDrive agent id and the signed-in user's guid to Association/New
 * and reduces the answer to a boolean. The constructor builds a Gson-converting Retrofit client
 * over a plain OkHttpClient on the base URL held by the nested interface. postNewAssociation runs
 * the request synchronously on the calling thread, so it must be called off the main thread.
 */
package cz.quatano.android.oneapp.lib.server.skoda;

import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.skoda.model.SDriveErNewAssociationRequest;
import cz.quatano.android.oneapp.lib.server.skoda.model.SDriveErNewAssociationResponse;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import timber.log.Timber;

/**
 * Client of the sDrive entity-relation service, which associates an agent id with the signed-in
 * user. Like SDriveServerClient it goes without the authorization interceptor.
 */
public class SDriveErServerClient {

    interface SDriveErService {
        /**
         * Resolved once, when the interface is first initialized, and it must end in '/' for
         * Retrofit to take it as a base URL.
         */
        String BASE_URL = Config.getSDriveErServer();

        @POST("Association/New")
        @Headers({"Accept: application/json"})
        Call<SDriveErNewAssociationResponse> postNewAssociation(
                @Body SDriveErNewAssociationRequest request);
    }

    private final SDriveErService mService;

    public SDriveErServerClient() {
        mService = new Retrofit.Builder()
                .baseUrl(SDriveErService.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build()
                .create(SDriveErService.class);
    }

    /**
     * Associates the agent id with the current user.
     *
     * @return true when the server confirmed the association
     */
    @WorkerThread
    public boolean postNewAssociation(String agentId) {
        try {
            // execute() blocks until the answer arrives; the user guid is read from the
            // authorization manager at call time.
            final Response<SDriveErNewAssociationResponse> response = mService.postNewAssociation(
                    new SDriveErNewAssociationRequest(agentId,
                            App.getInstance().getAuthorizationManager().getUserGuid())).execute();
            // False for a non-2xx status, an empty body, or a body that does not report success.
            return response.isSuccessful() && response.body() != null && response.body().isSuccess();
        } catch (Throwable t) {
            // Network, conversion and any other failures are logged and returned as false, the
            // same as a refused association.
            Timber.w(t, "Could not associate sDrive agent id");
            return false;
        }
    }
}
