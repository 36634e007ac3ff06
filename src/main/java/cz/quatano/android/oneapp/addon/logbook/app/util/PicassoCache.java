/*
 * Holds one Picasso instance, created from the application instance on first call and returned on
 * every later call.
 */
package cz.quatano.android.oneapp.addon.logbook.app.util;

import com.squareup.picasso.Picasso;

import cz.quatano.android.oneapp.lib.App;

public class PicassoCache {

    private static Picasso sPicasso;

    public static Picasso getInstance() {
        if (sPicasso == null) {
            sPicasso = Picasso.with(App.getInstance());
        }
        return sPicasso;
    }

}
