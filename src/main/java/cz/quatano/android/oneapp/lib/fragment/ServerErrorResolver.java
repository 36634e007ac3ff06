package cz.quatano.android.oneapp.lib.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Subscriber;

/**
 * A screen that shows a server error and lets the user decide: the answer (true to repeat the
 * call or after a successful login, false otherwise) is emitted once through the subscriber,
 * followed by completion.
 */
public interface ServerErrorResolver {

    /**
     * Show the screen above the active activity.
     *
     * @param title      optional title
     * @param message    error message
     * @param subscriber receives the answer
     */
    void show(@Nullable String title,
              @NonNull String message,
              @NonNull Subscriber<? super Boolean> subscriber);

    /**
     * Hide the screen without an answer.
     */
    void hide();
}
