package cz.quatano.android.oneapp.poi.model.entity.foursquare.dto;

/**
 *
 * Common FourSquare response structure: the "response" object of the answer, typed by the
 * endpoint
 *
 */

public class FourSquareResponseTemp<T> {
    
    private T response;
    
    public T getResponse() {
        return response;
    }
    
    public void setResponse(T response) {
        this.response = response;
    }
}
