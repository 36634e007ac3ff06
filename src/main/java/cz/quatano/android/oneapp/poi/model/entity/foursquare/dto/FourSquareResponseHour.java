package cz.quatano.android.oneapp.poi.model.entity.foursquare.dto;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.HourResponse;

/**
 *
 * Implementation of FourSquare response structure HourResponse
 *
 */

public class FourSquareResponseHour extends FourSquareResponseTemp<HourResponse> {
}
