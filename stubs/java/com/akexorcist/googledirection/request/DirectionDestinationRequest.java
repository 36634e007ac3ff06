/*
 * Part of the stand-in for the GoogleDirection library (com.akexorcist.googledirection), which no
 * registry serves: the request step that takes the destination.
 */
package com.akexorcist.googledirection.request;

import com.google.android.gms.maps.model.LatLng;

public class DirectionDestinationRequest {

    private final String mApiKey;
    private final LatLng mOrigin;

    public DirectionDestinationRequest(String apiKey, LatLng origin) {
        mApiKey = apiKey;
        mOrigin = origin;
    }

    public DirectionRequest to(LatLng destination) {
        return new DirectionRequest(mApiKey, mOrigin, destination);
    }
}
