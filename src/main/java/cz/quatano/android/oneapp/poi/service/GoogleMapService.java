package cz.quatano.android.oneapp.poi.service;

import cz.quatano.android.oneapp.poi.model.entity.googlemaps.DirectionResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Relative to the maps base URL in RetrofitServiceProvider. The API key is appended by its
 * interceptor, not passed here.
 */
public interface GoogleMapService {
    /**
     *
     * @param originLatLon Must be and String separated with comma example "50.12362,60.265489"
     * @param destLatLon Must be and String separated with comma example "50.12362,60.265489"
     */
    @GET("directions/json")
    Observable<DirectionResponse> getDirectionsForLatLng(
                                              @Query("origin") String originLatLon,
                                              @Query("destination") String destLatLon
    );
}
