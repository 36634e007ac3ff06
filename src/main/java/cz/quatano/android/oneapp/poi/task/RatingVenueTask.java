package cz.quatano.android.oneapp.poi.task;

import android.os.AsyncTask;

import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.VenueResponse;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponseVenueDetail;
import cz.quatano.android.oneapp.poi.service.FourSquareService;

import java.io.IOException;

import retrofit2.Response;
import timber.log.Timber;

/**
 * Loads the complete venue (venues/{id}) in the background, because the search results carry no
 * rating, and writes its rating into the given venue. The listener is told on the main thread
 * once the venue has an answer, with or without a rating; a failed request tells it nothing.
 */
public class RatingVenueTask extends AsyncTask<Void, Void, Venue> {

    private final Venue mVenue;
    private final FourSquareService mFourSquareService;
    private final OnVenueRefreshedListener mListener;

    public RatingVenueTask(Venue venue, FourSquareService fourSquareService, OnVenueRefreshedListener listener) {
        this.mVenue = venue;
        this.mFourSquareService = fourSquareService;
        this.mListener = listener;
    }

    @Override
    protected Venue doInBackground(Void... voids) {
        try {
            Response<FourSquareResponseVenueDetail> response = mFourSquareService.getVenueById(mVenue.getId()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                Timber.w("Venue %s not loaded: HTTP %d", mVenue.getId(), response.code());
                return null;
            }
            VenueResponse venueResponse = response.body().getResponse();
            // An answer without a venue counts as a venue without a rating.
            return venueResponse != null && venueResponse.getVenue() != null ? venueResponse.getVenue() : new Venue();
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "Venue %s not loaded", mVenue.getId());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Venue detail) {
        if (detail == null) {
            return;
        }
        // Written on the main thread, where the adapters read the venue.
        mVenue.setRating(detail.getRating());
        if (mListener != null) {
            mListener.onVenueRefreshed(mVenue);
        }
    }

    /**
     * Callback after the venue has been refreshed.
     */
    public interface OnVenueRefreshedListener {

        void onVenueRefreshed(Venue venue);
    }
}
