/*
 * Stand-in for com.google.android.gms.location.LocationServices of play-services-location, whose
 * fused location comes from the Google Play services app (a host) that is not on the phone here.
 * Only what this project calls: API connects a GoogleApiClient (the real one of play-services-base)
 * without Play services, and FusedLocationApi hands over the platform LocationManager's fixes.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class LocationServices {

    static final Api.ClientKey<FusedLocationProviderApi.Client> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<FusedLocationProviderApi.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public FusedLocationProviderApi.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new FusedLocationProviderApi.Client(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
