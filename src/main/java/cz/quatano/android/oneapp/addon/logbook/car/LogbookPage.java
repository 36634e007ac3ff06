/*
 * Fragment that shows one pager page holding up to three rides. The rides are kept as a parcelable
 * array in the fragment arguments, so they survive recreation. update() replaces them and
 * refresh() rebinds the views. onViewCreated wraps the container's children in PageItem holders,
 * each an item view plus the divider before it, and refresh fills distance, trip type, date and
 * time, hiding slots that have no ride.
 */
package cz.quatano.android.oneapp.addon.logbook.car;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.util.Date;

public class LogbookPage extends CarBaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {

    private static final String ARG_ITEMS = "items";

    /**
     * One holder per slot. onDestroyView replaces it with an empty array so holders of a destroyed
     * view are never reused.
     */
    private PageItem[] mPageItems = new PageItem[LogbookAdapter.PAGE_ITEMS];

    private LinearLayout mContainer;

    public static LogbookPage createPage(RideEntry[] items) {
        LogbookPage page = new LogbookPage();
        // A freshly constructed fragment has no arguments, so a Bundle is created before storing
        // the rides.
        if (page.getArguments() == null) {
            page.setArguments(new Bundle());
        }

        page.getArguments().putParcelableArray(ARG_ITEMS, items);

        return page;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.logbook_car_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContainer = null;

        mPageItems = new PageItem[LogbookAdapter.PAGE_ITEMS];
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContainer = view.findViewById(R.id.container);

        // The container's children must alternate item, divider, item, divider, item. Slot i sits
        // at child 2i with its divider at 2i-1, so slot 2 uses child 4 and divider 3, and slot 0
        // has no divider.
        for (int i = 0; i < mPageItems.length; i++) {
            if (i == 0) {
                mPageItems[i] = new PageItem(mContainer.getChildAt(i), null);
            }
            else {
                // items and dividers alternate in the container
                int j = i * 2;
                mPageItems[i] = new PageItem(mContainer.getChildAt(j), mContainer.getChildAt(j - 1));
            }
        }

        refresh();
    }

    @Override
    public <D> void update(D data) {
        // data must be a RideEntry[]; any other type throws ClassCastException. The arguments are
        // updated even without a view, and refresh then skips binding until onViewCreated runs.
        getArguments().putParcelableArray(ARG_ITEMS, (RideEntry[]) data);
        refresh();
    }

    private void refresh() {
        RideEntry[] items = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS), RideEntry[].class);

        // Nothing is bound before the view exists; onViewCreated calls refresh again once it does.
        if (items != null && mContainer != null) {
            // items is indexed into mPageItems, so it may hold at most PAGE_ITEMS entries, which
            // the arrays built by LogbookAdapter never exceed.
            for (int i = 0; i < items.length; i++) {
                RideEntry item = items[i];
                PageItem pageItem = mPageItems[i];

                if (item == null) {
                    // INVISIBLE rather than GONE keeps the slot's space, so the remaining rides
                    // stay in their positions.
                    pageItem.setVisibility(View.INVISIBLE);
                } else {
                    pageItem.setVisibility(View.VISIBLE);
                    // The stored distance is divided by 1000 and passed as kilometres to be
                    // formatted in the user's units; element 2 of the returned array is shown.
                    pageItem.mDistance.setText(DistanceUnit.format(
                            getContext(),
                            (item.mTotalDistance / 1000d),
                            DistanceUnit.km,
                            Application.getInstance().getUnits())[2]);
                    pageItem.mRideType.setText(item.isBusinessRide()
                            ? getString(R.string.logbook_log_bunsiness_trip)
                            : getString(R.string.logbook_personal_trip));

                    String day = FormatUtils.getPastDateDay(getContext(), new Date(item.getStartTime()));
                    String date = FormatUtils.formatDate(getContext(), new Date(item.getStartTime()));

                    // When a day label exists the text reads day, comma, date; otherwise it is the
                    // date alone.
                    pageItem.mDate.setText(TextUtils.concat(day != null ? day : "", day != null ? ", " : "", date));
                    pageItem.mTime.setText(FormatUtils.formatTime(new Date(item.getStartTime())));
                }
            }
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    /**
     * Holds the views of one slot, so the item and the divider before it are shown or hidden
     * together.
     */
    private class PageItem {

        TextView mDistance;
        TextView mRideType;
        TextView mDate;
        TextView mTime;

        View mDivider;
        View mItemView;

        PageItem(View itemView, @Nullable View dividerView) {
            mDistance = itemView.findViewById(R.id.distance);
            mRideType = itemView.findViewById(R.id.ride_type);

            mDate = itemView.findViewById(R.id.date);
            mTime = itemView.findViewById(R.id.time);

            mItemView = itemView;
            mDivider = dividerView;
        }


        void setVisibility(int visibility) {
            mItemView.setVisibility(visibility);

            // Slot 0 has no divider.
            if (mDivider != null) {
                mDivider.setVisibility(visibility);
            }
        }
    }
}
