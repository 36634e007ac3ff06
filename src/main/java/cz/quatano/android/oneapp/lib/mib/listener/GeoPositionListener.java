package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.GeoPosition;
import cz.sellania.mibcm.data.mib.Nav_GeoPosition;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain Nav_GeoPosition} object
 */
public class GeoPositionListener extends MibDataListener<Nav_GeoPosition> {
    
    /**
     * Creates new instance of {@linkplain GeoPositionListener} class
     */
    public GeoPositionListener() {
        // DataListener receives the simple name "Nav_GeoPosition" and the shared 500 ms interval.
        super(Nav_GeoPosition.class);
    }
    
    /**
     * Transforms changes of {@linkplain Nav_GeoPosition} object to {@linkplain GeoPosition} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull Nav_GeoPosition data) {
        // Latitude and longitude are required together; a half-filled position is dropped rather
        // than published.
        if (data.getLatitude() == null || data.getLongitude() == null) {
            return null;
        }
        // GeoPosition takes longitude first and latitude second. Swapping the arguments would swap
        // the coordinates without any error.
        return new Pair<Class<? extends DataObject>, DataObject>(GeoPosition.class, new GeoPosition(data.getLongitude(), data.getLatitude()));
    }
}
