package cz.quatano.android.oneapp.poi.model.entity.foursquare.dto;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.VenueResponse;

/**
 *
 * Implementation of FourSquare response structure VenueResponse
 *
 */

public class FourSquareResponseVenueDetail extends FourSquareResponseTemp<VenueResponse> {
}
