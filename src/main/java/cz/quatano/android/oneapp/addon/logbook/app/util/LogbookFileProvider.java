/*
 * FileProvider subclass whose inherited getUriForFile builds the content URI handed to the camera.
 */
package cz.quatano.android.oneapp.addon.logbook.app.util;

import android.support.v4.content.FileProvider;

public class LogbookFileProvider extends FileProvider {

    public LogbookFileProvider() {
        super();
    }
}
