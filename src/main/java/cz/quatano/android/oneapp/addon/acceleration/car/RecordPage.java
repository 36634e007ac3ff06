/*
 * Pager page that shows up to three acceleration records, each as a row with an icon, a time and
 * an optional reaction time. The records and two flags live in the fragment arguments; createPage
 * sets them and update replaces the records. refresh always redraws from those arguments.
 * onViewCreated pairs the layout's children into three row and divider items and then refreshes,
 * while onDestroyView drops those views so that refresh does nothing until a new view exists.
 */
package cz.quatano.android.oneapp.addon.acceleration.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.util.SpeedUtil;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

/**
 * page for ViewPager for displaying acceleration records
 */
public class RecordPage extends CarBaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {
    private static final String ARG_PAGE_ITEMS = "pageItems";
    private static final String ARG_REACTION = "reaction";
    private static final String ARG_PAGE_FIRST = "firstPage";

    private LinearLayout mContainer;
    /**
     * One item per row; the fixed length of three limits how many records a page can show.
     */
    private PageItem[] mPageItems = new PageItem[3];
    /**
     * Icons by row position: the first page ranks its rows with stars, while other pages mark
     * every row with the same icon.
     */
    private int[] mFirstPageIcons = new int[]{R.drawable.ic_star_first, R.drawable.ic_star_second, R.drawable.ic_star_third};
    private int[] mOtherPagesIcons = new int[]{R.drawable.ic_finished, R.drawable.ic_finished, R.drawable.ic_finished};

    public static RecordPage createPage(AccelerationRecord[] records, boolean reaction, boolean isFirstPage) {
        RecordPage page = new RecordPage();
        // Makes sure a bundle exists before the three values are put into it.
        if (page.getArguments() == null) {
            page.setArguments(new Bundle());
        }
        // Values stored in the arguments outlive the view, so the page can redraw them after its
        // view is recreated.
        page.getArguments().putParcelableArray(ARG_PAGE_ITEMS, records);
        page.getArguments().putBoolean(ARG_REACTION, reaction);
        page.getArguments().putBoolean(ARG_PAGE_FIRST, isFirstPage);
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acceleration_car_record_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContainer = null;
        // clear page items
        mPageItems = new PageItem[3];
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = view.findViewById(R.id.container);

        // find all views for container
        for (int i = 0; i < mPageItems.length; i++) {
            mPageItems[i] = new PageItem(mContainer.getChildAt(i * 2),
                    mContainer.getChildAt(i * 2 + 1));
        }

        refresh();
    }

    @SuppressWarnings("Unchecked")
    @Override
    public <D> void update(final D updateObject) {
        // The new records are stored in the arguments first, so they are kept for the next view;
        // refresh shows them now only if a view exists.
        getArguments().putParcelableArray(ARG_PAGE_ITEMS, (AccelerationRecord[]) updateObject);
        refresh();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    /**
     * take arguments from bundle and refresh content
     */
    private void refresh() {
        final AccelerationRecord[] accelerationRecords = MiscUtils.castArray(getArguments().getParcelableArray(ARG_PAGE_ITEMS), AccelerationRecord[].class);
        final boolean reactionIsMeasured = getArguments().getBoolean(ARG_REACTION);
        final int[] icons = getArguments().getBoolean(ARG_PAGE_FIRST)
                ? mFirstPageIcons
                : mOtherPagesIcons;

        // do nothing if records are not set
        if (accelerationRecords == null
                || mContainer == null) {
            return;
        }

        // Record i goes to row i; a row with no array entry keeps its previous content. For
        // example, an array of length 2 leaves row 2 as it was last drawn.
        for (int i = 0; i < accelerationRecords.length; i++) {
            final AccelerationRecord accelerationRecord = accelerationRecords[i];
            final PageItem pageItem = mPageItems[i];

            if (accelerationRecord == null) {
                // A null entry hides the row and its divider but keeps their space, because it
                // uses INVISIBLE rather than GONE.
                pageItem.setVisibility(View.INVISIBLE);
                continue;
            }

            pageItem.setVisibility(View.VISIBLE);

            // icon
            pageItem.mImage.setImageDrawable(ContextCompat.getDrawable(getContext(), icons[i]));
            // time - translated here...
            pageItem.mTime.setText(getResources().getString(R.string.acceleration_record_time,
                    SpeedUtil.formatTimeToSecondsAndMillis(accelerationRecord.getTime())));

            // reaction - translated here...
            if (reactionIsMeasured) {
                pageItem.mReaction.setVisibility(View.VISIBLE);
                // A missing reaction value is shown as zero.
                final Long reaction = accelerationRecord.getReaction();
                pageItem.mReaction.setText(getResources().getString(R.string.acceleration_record_reaction_time,
                        SpeedUtil.formatTimeToSecondsAndMillis(reaction != null ? reaction : 0L)));
            } else {
                // GONE removes the reaction text from the row layout when reactions are not
                // measured.
                pageItem.mReaction.setVisibility(View.GONE);
            }
        }
    }

    // in fact just a wrapper for views - access views just via mView...
    private class PageItem {
        /**
         * The row view; setVisibility shows or hides it together with its divider.
         */
        View mItemView;
        @Nullable
        View mDivider;
        ImageView mImage;
        TextView mTime;
        TextView mReaction;

        PageItem(final View item, @Nullable final View divider) {
            mItemView = item;
            mDivider = divider;
            this.mImage = item.findViewById(R.id.img_icon);
            this.mTime = item.findViewById(R.id.txt_time);
            this.mReaction = item.findViewById(R.id.txt_reaction);
        }

        void setVisibility(final int visibility) {
            mItemView.setVisibility(visibility);
            // The divider may be null when the layout has no child after the last row, so only the
            // row is changed in that case.
            if (mDivider != null) {
                mDivider.setVisibility(visibility);
            }
        }
    }
}
