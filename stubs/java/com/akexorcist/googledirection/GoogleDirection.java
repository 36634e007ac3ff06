/*
 * Stand-in for com.akexorcist.googledirection.GoogleDirection of the GoogleDirection library,
 * which no registry serves. Only what this project calls:
 * withServerKey(key).from(origin).to(destination).transportMode(mode).execute(callback) asks the
 * Google Directions API (through ServerAddress) and parses its JSON answer into model.Direction.
 */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionOriginRequest;

public final class GoogleDirection {

    private GoogleDirection() {
    }

    public static DirectionOriginRequest withServerKey(String apiKey) {
        return new DirectionOriginRequest(apiKey);
    }
}
