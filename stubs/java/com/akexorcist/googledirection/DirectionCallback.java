/*
 * Stand-in for com.akexorcist.googledirection.DirectionCallback of the GoogleDirection library,
 * which no registry serves. Called on the main thread: success with the parsed answer and its raw
 * JSON (check Direction.isOK()), failure when no answer could be read.
 */
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.model.Direction;

public interface DirectionCallback {

    void onDirectionSuccess(Direction direction, String rawBody);

    void onDirectionFailure(Throwable t);
}
