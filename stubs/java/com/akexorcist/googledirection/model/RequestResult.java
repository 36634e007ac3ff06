/*
 * Stand-in for com.akexorcist.googledirection.model.RequestResult of the GoogleDirection library,
 * which no registry serves: the status values of the Directions API.
 */
package com.akexorcist.googledirection.model;

public final class RequestResult {

    public static final String OK = "OK";
    public static final String NOT_FOUND = "NOT_FOUND";
    public static final String ZERO_RESULTS = "ZERO_RESULTS";
    public static final String INVALID_REQUEST = "INVALID_REQUEST";
    public static final String REQUEST_DENIED = "REQUEST_DENIED";
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";

    private RequestResult() {
    }
}
