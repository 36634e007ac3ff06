package cz.quatano.android.oneapp.mycar.loader;

import android.content.Context;

/**
 * Interface to provide {@link Context} usable inside {@link android.support.v4.app.LoaderManager.LoaderCallbacks}
 */
public interface GetContextI {
    /**
     * Called on every loader creation, so it must return a usable context.
     */
    Context getContext();
}
