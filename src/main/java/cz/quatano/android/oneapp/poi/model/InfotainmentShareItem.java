/*
 * Represents the car infotainment navigation as a chooser entry. It has no ResolveInfo; its label
 * and icon come from application resources, and its component name is empty. Callers can tell it
 * apart only by the INFOTAINMENT type. ShareItem.CREATOR rebuilds this class from that type after
 * parceling.
 */
package cz.quatano.android.oneapp.poi.model;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.Application;

/**
 * Special implementation of the ShareItem to identify the infotainment
 */
public class InfotainmentShareItem extends ShareItem {

    @Override
    public String getName() {
        return Application.getInstance().getString(R.string.poi_infotainment_navigation);
    }

    @Override
    public Drawable getIcon(Context context) {
        // The context argument is ignored; the drawable is loaded through the application
        // instance.
        return ContextCompat.getDrawable(Application.getInstance(), R.drawable.poi_ic_navigation);
    }

    @Override
    public ComponentName getComponentName() {
        // Both parts are empty, so this names no activity that could be launched.
        return new ComponentName("", "");
    }

    @Override
    public ShareType getType() {
        return ShareType.INFOTAINMENT;
    }
}
