package cz.quatano.android.oneapp.poi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Map helpers shared by the app and car POI screens: markers, routes and the camera.
 */
public class MapUtils {

    /**
     * Zoom used when there is only one point to show.
     */
    private static final float SINGLE_POINT_ZOOM = 15f;

    private MapUtils() {
    }

    public static LatLng location2LatLng(Venue.Location location) {
        return new LatLng(location.getLat(), location.getLng());
    }

    /**
     * "lat,lng" with six decimals and a dot as decimal separator whatever the locale, as the
     * Directions API takes it; e.g. 50.08, 14.42 gives "50.080000,14.420000".
     */
    public static String convertLatLngToString(LatLng latLng) {
        return String.format(Locale.US, "%.6f,%.6f", latLng.latitude, latLng.longitude);
    }

    /**
     * Writes the number into the marker layout's poi_marker_position_text and renders the layout.
     */
    public static Bitmap getMarkerBitmap(int number, View markerView) {
        final TextView positionText = (TextView) markerView.findViewById(R.id.poi_marker_position_text);
        positionText.setText(String.valueOf(number));
        return BitmapUtils.loadBitmapFromView(markerView);
    }

    public static Marker showMarker(GoogleMap map, Bitmap bitmap, LatLng position) {
        return map.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    /**
     * Moves the camera so that every given point is in view; null points are left out. One point
     * is centred at a street zoom, no point leaves the camera as it is.
     */
    public static void zoomMapToPosition(@Nullable GoogleMap map, List<LatLng> points, Context context) {
        if (map == null || points == null) {
            return;
        }
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng first = null;
        int count = 0;
        for (LatLng point : points) {
            if (point != null) {
                builder.include(point);
                if (first == null) {
                    first = point;
                }
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        if (count == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, SINGLE_POINT_ZOOM));
        } else {
            final int padding = context != null ? context.getResources().getDimensionPixelSize(R.dimen.poi_map_zoom_padding) : 0;
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * The points of the first route: the points of every step of its legs, in order.
     */
    public static List<LatLng> convertDirectionIntoLatLngList(Direction direction) {
        final List<LatLng> points = new ArrayList<>();
        if (direction == null || direction.getRouteList().isEmpty()) {
            return points;
        }
        final Route route = direction.getRouteList().get(0);
        for (Leg leg : route.getLegList()) {
            for (com.google.android.gms.maps.model.LatLng point : leg.getDirectionPoint()) {
                points.add(new LatLng(point.latitude, point.longitude));
            }
        }
        // A route without steps still has its overview line.
        if (points.isEmpty() && route.getOverviewPolyline() != null) {
            points.addAll(decodePolylineToLatLngList(route.getOverviewPolyline().getRawPolyline()));
        }
        return points;
    }

    /**
     * The distance text of the first route as the Directions API gives it (e.g. "2.5 km"), or
     * null when there is none. A route of several legs gives the first leg's distance.
     */
    @Nullable
    public static String getDistanceOfRouteInDirection(Direction direction) {
        if (direction == null || direction.getRouteList().isEmpty()) {
            return null;
        }
        final List<Leg> legs = direction.getRouteList().get(0).getLegList();
        if (legs.isEmpty() || legs.get(0).getDistance() == null) {
            return null;
        }
        return legs.get(0).getDistance().getText();
    }

    /**
     * Decodes a line in Google's encoded polyline format.
     */
    public static List<LatLng> decodePolylineToLatLngList(String encodedPolyline) {
        final List<LatLng> points = new ArrayList<>();
        if (encodedPolyline == null) {
            return points;
        }
        for (com.google.android.gms.maps.model.LatLng point : PolyUtil.decode(encodedPolyline)) {
            points.add(new LatLng(point.latitude, point.longitude));
        }
        return points;
    }

    /**
     * Draws the route in the colour of the POI category.
     */
    public static Polyline showPolyline(List<LatLng> route, GoogleMap map, Context context, @ColorRes int colorResId) {
        final PolylineOptions options = new PolylineOptions().color(ContextCompat.getColor(context, colorResId));
        if (route != null) {
            for (LatLng point : route) {
                options.add(point);
            }
        }
        return map.addPolyline(options);
    }
}
