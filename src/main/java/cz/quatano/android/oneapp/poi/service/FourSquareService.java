/*
 * Retrofit interface for the venue search, venue detail and opening-hours endpoints, resolved
 * against the base URL set in RetrofitServiceProvider. That provider's interceptor adds the
 * version, credential and sort parameters, so callers pass only category, coordinates, limit or
 * venue id. Search and hours return Observables. Detail returns a Call that the caller must
 * execute or enqueue.
 */
package cz.quatano.android.oneapp.poi.service;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponse;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponseHour;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponseVenueDetail;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FourSquareService {

    /**
     * Query parameter names used in the annotations below.
     */
    String QUERY_PARAM_CATEGORY = "categoryId";
    String QUERY_PARAM_LATITUDE_LONGTITUDE = "ll";
    String QUERY_PARAM_LIMIT = "limit";

    /**
     * Identifiers passed as the category argument of getVenues.
     */
    String CATEGORY_ID_HOTEL = "4bf58dd8d48988d1fa931735";//category id for hotel
    String CATEGORY_ID_RESTAURANT = "4d4b7105d754a06374d81259";//category id for restaurant
    String CATEGORY_ID_PARKING = "4c38df4de52ce0d596b336e1"; // category id for parking
    String CATEGORY_ID_GAS_STATION = "4bf58dd8d48988d113951735"; // category id for gas station
    String CATEGORY_ID_ATM = "52f2ab2ebcbc57f1066b8b56"; // category id for ATM
    String CATEGORY_ID_MONUMENT = "4bf58dd8d48988d12d941735"; // category id for monument
    String CATEGORY_ID_NATURE = "52e81612bcbc57f1066b7a13"; // category id for nature
    String CATEGORY_ID_SKODA_SRERVICE = ""; // category id for service


    /**
     * Overload without a limit parameter, so the request carries no limit value.
     */
    @GET("venues/search")
    Observable<FourSquareResponse> getVenues(@Query(QUERY_PARAM_CATEGORY) String category, @Query(QUERY_PARAM_LATITUDE_LONGTITUDE) String latLong);

    @GET("venues/search")
    Observable<FourSquareResponse> getVenues(@Query(QUERY_PARAM_CATEGORY) String category, @Query(QUERY_PARAM_LATITUDE_LONGTITUDE) String latLong, @Query(QUERY_PARAM_LIMIT) int limit);

    @GET("venues/{VENEUE_ID}")
    Call<FourSquareResponseVenueDetail> getVenueById(@Path("VENEUE_ID") String veneueId);

    @GET("venues/{VENEUE_ID}/hours")
    Observable<FourSquareResponseHour> getVenuesHours(@Path("VENEUE_ID") String veneueId);
}
