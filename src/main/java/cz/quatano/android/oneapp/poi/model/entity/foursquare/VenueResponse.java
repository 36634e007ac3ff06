package cz.quatano.android.oneapp.poi.model.entity.foursquare;

/**
 * The "response" part of FourSquare venues/{id}: the complete venue.
 */
public class VenueResponse {
    
    private Venue venue;
    
    public Venue getVenue() {
        return venue;
    }
    
    public void setVenue(Venue venue) {
        this.venue = venue;
    }
}
