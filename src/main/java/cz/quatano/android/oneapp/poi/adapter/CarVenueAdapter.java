/*
 * Splits venue points into pager pages of four, each shown by a VenuePageFragment that receives
 * the model, the page's four slots, the page index and the selected item position. getPageData
 * slices the model's list, getCount derives the page total, and getItemId hashes the venue ids on
 * a page. createItem also starts rating fetches for unrated venues; a fetch that returns a rating
 * refreshes the pager, and one without a rating marks that id so it is skipped afterwards.
 * setModel and setSelectedItemPosition both call notifyDataSetChanged. updatePageData pushes the
 * current model and selection into an existing page.
 */
package cz.quatano.android.oneapp.poi.adapter;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.AppMapPointModel;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.screen.car.dialog.VenuePageFragment;
import cz.quatano.android.oneapp.poi.service.FourSquareService;
import cz.quatano.android.oneapp.poi.service.RetrofitServiceProvider;
import cz.quatano.android.oneapp.poi.task.RatingVenueTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CarVenueAdapter extends RefreshableFragmentPagerAdapter<AppMapPointModel[]> {

    private AppMainScreenModel mModel;

    private final OnVenueClickListener mListener;
    /**
     * Latest rating task for each venue id, used to avoid starting parallel fetches for the same
     * venue.
     */
    HashMap<String, RatingVenueTask> tasksMap = new HashMap<>();
    /**
     * Ids whose fetch ended without a rating; these are not requested again.
     */
    Set<String> venuesIdsWithoutRating = new HashSet<>();
    /**
     * Stays at -1 until setSelectedItemPosition is called; it is handed to pages as it stands.
     */
    private int mSelectedItemPosition = -1;
    private FourSquareService mFourSquareService;

    public CarVenueAdapter(final FragmentManager fm, final OnVenueClickListener listener) {
        super(fm);
        this.mListener = listener;
        this.mFourSquareService = RetrofitServiceProvider.getFourSquareServiceInstance();
    }

    public int getSelectedItemPosition() {
        return this.mSelectedItemPosition;
    }

    public void setSelectedItemPosition(final int position) {
        this.mSelectedItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected Fragment createItem(final int position) {
        // Empty slots on the last page are null and are skipped. Without page data no fragment is
        // created.
        AppMapPointModel[] pageData = getPageData(position);
        if (pageData != null) {
            for (AppMapPointModel model : pageData) {
                if (model != null && model.venue.getRating() == null) {
                    tryToDownloadRating(model);
                }
            }
            return VenuePageFragment.createPage(mModel, pageData, position, mSelectedItemPosition);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        AppMapPointModel[] pageData = getPageData(position);
        if (pageData != null) {
            // Concatenates the ids, writing "null" for empty slots; for example, ids a, b, c with
            // one empty slot give "abcnull". The hash of that string identifies the page by its
            // contents.
            String vals = "";
            for (AppMapPointModel model : pageData) {
                if (model != null) {
                    vals = vals.concat(model.venue.getId());
                } else {
                    vals = vals.concat("null");
                }
            }
            return vals.hashCode();
        }
        // Pages without data share id 0.
        return 0;
    }

    @Override
    protected AppMapPointModel[] getPageData(final int position) {
        // Always four slots; those past the end of the list stay null. For example, with 6 points,
        // page 1 starts at 4 and gets points 4 and 5 plus two nulls.
        AppMapPointModel[] result = new AppMapPointModel[4];
        int startPosition = position * 4;

        // No model, no list or a negative page gives null, which createItem and getItemId treat as
        // "no page".
        if (mModel == null || mModel.appMapPointModelList == null || startPosition < 0) {
            return null;
        }
        int i = startPosition;
        for (; i < mModel.appMapPointModelList.size() && i < startPosition + 4; i++) {
            result[i - startPosition] = mModel.appMapPointModelList.get(i);
        }
        return result;
    }

    @Override
    protected void updatePageData(final Fragment fragment, final int position) {
        super.updatePageData(fragment, position);
        // After the base update, an existing venue page is given the current model and selection.
        if (fragment != null && fragment instanceof VenuePageFragment) {
            ((VenuePageFragment) fragment).update(mModel, position, mSelectedItemPosition);
        }
    }

    @Override
    public int getCount() {
        // ceil(size / 4.0), using the double to avoid integer division: 6 points give 2 pages, 8
        // give 2, 9 give 3, 0 give 0.
        return mModel != null ? mModel.appMapPointModelList != null ? (int) Math
                .ceil(mModel.appMapPointModelList.size() / 4D) : 0 : 0;
    }

    public void setModel(final AppMainScreenModel model) {
        this.mModel = model;
        notifyDataSetChanged();
    }

    /**
     * Listener for onclick
     */
    public interface OnVenueClickListener {

        void onVenueClick(int position, AppMapPointModel model, boolean buttonBrowse);
    }

    /**
     * Download information about venue rating from internet
     *
     * @param model point on map
     */
    private void tryToDownloadRating(final AppMapPointModel model) {
        // A new fetch starts only when the venue has no task or its last one finished, and it is
        // not known to lack a rating.
        RatingVenueTask task = tasksMap.get(model.venue.getId());
        if ((task == null || task.getStatus() == AsyncTask.Status.FINISHED)
                && !venuesIdsWithoutRating.contains(model.venue.getId())) {
            final RatingVenueTask ratingVenueTask = new RatingVenueTask(model.venue,
                    mFourSquareService, this::onVenueRefreshed);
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
        // A returned rating refreshes the pages; otherwise the id is remembered so createItem
        // stops requesting it.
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
        // cancel(false) does not interrupt running tasks. Clearing the map allows new tasks for
        // the same venues later.
        for (Map.Entry<String, RatingVenueTask> entry : tasksMap.entrySet()) {
            entry.getValue().cancel(false);
        }
        tasksMap.clear();
    }
}
