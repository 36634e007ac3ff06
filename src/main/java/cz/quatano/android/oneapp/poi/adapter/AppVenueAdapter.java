/*
 * Lists the venue points of an AppMainScreenModel as rows showing a numbered name, the distance
 * from the current position and a star rating. When a bound venue has no rating, a RatingVenueTask
 * is started for its id. When the task returns, either the whole list is rebound because a rating
 * arrived, or the id is remembered as rating-less so it is not fetched again. getItemCount is 0
 * until setAppMainScreenModel supplies a model, so no row is bound before then. onFragmentStop
 * cancels outstanding tasks and forgets them.
 */
package cz.quatano.android.oneapp.poi.adapter;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.Application;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.AppMapPointModel;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.service.FourSquareService;
import cz.quatano.android.oneapp.poi.service.RetrofitServiceProvider;
import cz.quatano.android.oneapp.poi.task.RatingVenueTask;
import cz.quatano.android.oneapp.poi.util.FourSquareUtils;
import cz.quatano.android.oneapp.poi.viewholder.AppVenueViewHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppVenueAdapter extends RecyclerView.Adapter<AppVenueViewHolder> {

    LayoutInflater layoutInflater;
    protected Context context;
    protected AppMainScreenModel appMainScreenModel;
    OnVenueClickListener onVenueClickListener;
    /**
     * Keyed by venue id; holds the latest task for each venue so repeated binds do not start
     * parallel fetches.
     */
    HashMap<String, RatingVenueTask> tasksMap = new HashMap<>();
    /**
     * Ids whose fetch finished without a rating; these are never fetched again, and onFragmentStop
     * leaves this set intact.
     */
    Set<String> venuesIdsWithoutRating = new HashSet<>();
    FourSquareService fourSquareService;

    public AppVenueAdapter(Context context, OnVenueClickListener onVenueClickListener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.onVenueClickListener = onVenueClickListener;
        this.fourSquareService = RetrofitServiceProvider.getFourSquareServiceInstance();
    }

    /**
     * Returns the three Spanned values produced by DistanceUnit.format, and onBindViewHolder shows
     * element 2.
     */
    public static Spanned[] getDistanceString(AppMapPointModel appMapPointModel,
            AppMainScreenModel appMainScreenModel) {
        if (appMainScreenModel.actualPosition != null) {
            Venue.Location location = appMapPointModel.venue.getLocation();
            // Location.distanceBetween writes the distance in metres into element 0 of this array.
            float[] distanceVector = new float[1];
            distanceVector[0] = 0;
            Location.distanceBetween(appMainScreenModel.actualPosition.latitude,
                    appMainScreenModel.actualPosition.longitude, location.getLat(), location.getLng(),
                    distanceVector);
            Application application = Application.getInstance();
            // Metres are divided by 1000 and passed as kilometres together with the app's unit
            // setting; for example, 2500 m is passed as 2.5 km.
            return DistanceUnit
                    .format(application.getApplicationContext(), distanceVector[0] / 1000,
                            DistanceUnit.km, application.getUnits());
        }
        // Without a current position, three empty strings are returned, so index 2 still exists
        // for callers.
        return new Spanned[]{SpannedString.valueOf(""), SpannedString.valueOf(""),
                SpannedString.valueOf("")};
    }

    @Override
    public AppVenueViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = layoutInflater.inflate(R.layout.poi_app_venue_item, parent, false);
        return new AppVenueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppVenueViewHolder holder, final int position) {
        final AppMapPointModel model = appMainScreenModel.appMapPointModelList.get(position);
        // Numbering is 1-based: position 0 shows as "1. " followed by the name.
        String name = (position + 1) + ". " + model.venue.getName();
        holder.titleTxtView.setText(name);
        final Spanned[] spanned = getDistanceString(model, appMainScreenModel);
        holder.distanceTxtView.setText(spanned[2]);
        // The rating view is hidden while no rating is known, and a fetch is attempted below.
        if (model.venue.getRating() == null) {
            holder.ratingView.setVisibility(View.GONE);
        }
        else {
            holder.ratingView.setVisibility(View.VISIBLE);
            int rating = FourSquareUtils.convertFoursquareratingIntoCountOfStars(model.venue.getRating());
            holder.ratingView.showStars(rating);
        }
        // The listener receives the position from bind time.
        holder.itemView.setOnClickListener(v -> {
            onVenueClickListener.onVenueClick(position, model);
        });
        // This runs on every bind of an unrated venue; tryToDownloadRating filters out duplicate
        // and hopeless requests.
        if (model.venue.getRating() == null) {
            tryToDownloadRating(model);
        }
    }

    @Override
    public int getItemCount() {
        // A null model means an empty list.
        return appMainScreenModel != null ? appMainScreenModel.appMapPointModelList.size() : 0;
    }

    public void setAppMainScreenModel(final AppMainScreenModel appMainScreenModel) {
        this.appMainScreenModel = appMainScreenModel;
        // Every row is rebound against the new model.
        notifyDataSetChanged();
    }

    public interface OnVenueClickListener {

        void onVenueClick(int position, AppMapPointModel appMapPointModel);
    }

    /**
     * Download information about venue rating from internet
     *
     * @param model point on map
     */
    private void tryToDownloadRating(final AppMapPointModel model) {
        RatingVenueTask task = tasksMap.get(model.venue.getId());
        // A new task starts only if the venue has no task or its last one finished, and the id is
        // not already known to lack a rating.
        if ((task == null || task.getStatus() == AsyncTask.Status.FINISHED)
                && !venuesIdsWithoutRating.contains(model.venue.getId())) {
            final RatingVenueTask ratingVenueTask = new RatingVenueTask(model.venue,
                    fourSquareService, this::onVenueRefreshed);
            tasksMap.put(model.venue.getId(), ratingVenueTask);
            ratingVenueTask.execute();
        }
    }

    /**
     * Callback after venue is refreshed.
     *
     * @param venue {@link Venue}
     */
    private void onVenueRefreshed(final Venue venue) {
        // If a rating arrived, all rows are rebound. Otherwise the id is recorded so that later
        // binds skip the fetch.
        if (venue.getRating() != null) {
            notifyDataSetChanged();
        }
        else {
            venuesIdsWithoutRating.add(venue.getId());
        }
    }

    /**
     * Cancel all tasks and clear tasks map when fragment is stopped
     */
    public void onFragmentStop() {
        for (Map.Entry<String, RatingVenueTask> entry : tasksMap.entrySet()) {
            // cancel(false) does not interrupt a task that is already running.
            entry.getValue().cancel(false);
        }
        // Clearing the map lets later binds start fresh tasks for the same venues.
        tasksMap.clear();
    }
}
