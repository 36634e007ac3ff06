/*
 * Part of the stand-in for the GoogleDirection library (com.akexorcist.googledirection), which no
 * registry serves: the request step that takes the origin.
 */
package com.akexorcist.googledirection.request;

import com.google.android.gms.maps.model.LatLng;

public class DirectionOriginRequest {

    private final String mApiKey;

    public DirectionOriginRequest(String apiKey) {
        mApiKey = apiKey;
    }

    public DirectionDestinationRequest from(LatLng origin) {
        return new DirectionDestinationRequest(mApiKey, origin);
    }
}
