package cz.quatano.android.oneapp.poi.model.entity.foursquare.dto;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Implementation of FourSquare response structure of venues/search
 *
 */

public class FourSquareResponse extends FourSquareResponseTemp<FourSquareResponse.VenuesResponse> {
    
    public static class VenuesResponse {
        private List<Venue> venues;
        
        /**
         * Never null; an answer without venues gives an empty list.
         */
        public List<Venue> getVenues() {
            if (venues == null) {
                venues = new ArrayList<>();
            }
            return venues;
        }
        
        public void setVenues(List<Venue> venues) {
            this.venues = venues;
        }
    }
}
