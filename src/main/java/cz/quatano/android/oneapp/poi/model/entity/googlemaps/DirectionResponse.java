package cz.quatano.android.oneapp.poi.model.entity.googlemaps;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the Google Directions API (directions/json): the routes, of which the code draws the
 * overview polyline.
 */
public class DirectionResponse {
    
    private String status;
    private List<Route> routes;
    
    public String getStatus() {
        return status;
    }
    
    /**
     * Never null; an answer without routes (status other than OK) gives an empty list.
     */
    public List<Route> getRoutes() {
        if (routes == null) {
            routes = new ArrayList<>();
        }
        return routes;
    }
    
    public static class Route {
        @SerializedName("overview_polyline")
        private OverviewPolyline overviewPolyline;
        
        public OverviewPolyline getOverviewPolyline() {
            return overviewPolyline;
        }
    }
    
    public static class OverviewPolyline {
        /**
         * The route in Google's encoded polyline format.
         */
        private String points;
        
        public String getPoints() {
            return points;
        }
    }
}
