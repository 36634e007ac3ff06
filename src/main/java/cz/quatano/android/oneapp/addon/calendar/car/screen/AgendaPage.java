package cz.quatano.android.oneapp.addon.calendar.car.screen;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.calendar.CalApp;
import cz.quatano.android.oneapp.addon.calendar.Utils;
import cz.quatano.android.oneapp.addon.calendar.adapter.AgendaPageAdapter;
import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.util.Date;

/**
 * {@link android.support.v4.app.Fragment} which displays up to 3 {@link CalendarEvent CalendarEvents}.
 */
public class AgendaPage extends BaseFragment implements RefreshableFragmentPagerAdapter.UpdatablePage {

    /**
     * ID for arguments.
     */
    private static final String ARG_PAGE_ITEMS = "pageItems";

    /**
     * Create new {@link AgendaPage} fragment instance with given data.
     *
     * @param data array of {@link CalendarEvent Events}.
     * @return new instance of {@link AgendaPage}.
     */
    public static AgendaPage createPage(CalendarEvent[] data) {
        // The events live in the arguments Bundle rather than a field, so a recreated fragment can
        // still read them.
        AgendaPage instance = new AgendaPage();

        // Set arguments
        if (instance.getArguments() == null) {
            instance.setArguments(new Bundle());
        }
        instance.getArguments().putParcelableArray(ARG_PAGE_ITEMS, data);

        return instance;
    }

    /**
     * Container for all Items.
     */
    private LinearLayout mContainer;

    /**
     * Array of {@link PageItem Page Items}.
     */
    private PageItem mPageItems[] = new PageItem[AgendaPageAdapter.PAGE_ITEMS];

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_agenda_page, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear views
        mContainer = null;
        // Fresh holders keep refresh from touching views of a destroyed layout. With mContainer
        // null, refresh does nothing until the next onViewCreated.
        mPageItems = new PageItem[AgendaPageAdapter.PAGE_ITEMS];
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer  = (LinearLayout) view.findViewById(R.id.container);

        // Children alternate between item views and their dividers
        for (int i = 0; i < mPageItems.length; i++) {
            // Item i sits at child 2i and its divider at 2i+1, so items are 0, 2, 4 and dividers
            // 1, 3, 5. getChildAt returns null for a missing last divider, which is why PageItem
            // accepts a null divider.
            mPageItems[i] = new PageItem(
                    mContainer.getChildAt(i * 2),
                    mContainer.getChildAt(i * 2 + 1));
        }

        // Runs only after the holders are bound, because refresh indexes mPageItems.
        refresh();
    }

    /**
     * Updates {@link CalendarEvent Events} of each {@link PageItem}.
     *
     * @param data {@link CalendarEvent Events}
     * @param <D>  Type of data.
     */
    @Override
    public <D> void update(D data) {
        // Stored in the arguments first, so data that arrives while no view exists is still shown
        // once onViewCreated calls refresh.
        getArguments().putParcelableArray(ARG_PAGE_ITEMS, (CalendarEvent[]) data);

        refresh();
    }

    /**
     * Refresh views' content with current {@link CalendarEvent Events}.
     */
    private void refresh() {
        CalendarEvent[] data = MiscUtils.castArray(getArguments().getParcelableArray(ARG_PAGE_ITEMS),
                CalendarEvent[].class);

        // The data or the views may not exist yet, for example when update comes before
        // onCreateView.
        if (data == null || mContainer == null) {
            return;
        }

        // The epoch serves as the starting "previous day", so normally the first visible event
        // shows its date.
        Date monthDate = new Date(0);

        // The data length must not exceed mPageItems.length (PAGE_ITEMS), since slots are matched
        // by index.
        for (int i = 0; i < data.length; i++) {
            CalendarEvent header = data[i];
            PageItem headerItem = mPageItems[i];

            if (header == null) {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining items
                // stay in place.
                headerItem.setVisibility(View.INVISIBLE);
                continue;
            } else {
                headerItem.setVisibility(View.VISIBLE);
            }

            // Date is shown only for the first event of each day
            if (FormatUtils.isSameDay(monthDate, new Date(header.mStartDate))){
                headerItem.mDate.setVisibility(View.INVISIBLE);
            } else {
                monthDate = new Date(header.mStartDate);
                headerItem.mDate.setVisibility(View.VISIBLE);
                headerItem.mDay.setText(FormatUtils.formatDayOfMonthOrder(getContext(), monthDate));
                headerItem.mMonth.setText(FormatUtils.formatMonthShort(monthDate));
            }
            // SRC_ATOP tints only the drawable's opaque pixels with the event colour.
            headerItem.mImgEvent.getDrawable().mutate().setColorFilter(header.mDisplayColor, PorterDuff.Mode.SRC_ATOP);
            headerItem.mTitle.setText(header.mTitle);
            headerItem.mDescription.setText(Utils.composeDescription(getContext(), header));

            // Each refresh replaces the listener, so the click always opens the event currently
            // shown in this slot.
            headerItem.mItemView.setOnClickListener(v -> CalApp.getInstance().showFullscreenDialog(
                    EventDetailFullScreen.class,
                    EventDetailFullScreen.createArguments(header),
                    null));
        }

    }

    /**
     * Class encompassing views for displaying of one {@link AgendaPage AgendaPages'}
     * {@link CalendarEvent} item.
     */
    private class PageItem {

        /**
         * {@link CalendarEvent} item view.
         */
        View mItemView;

        /**
         * Divider which should be hidden with view.
         */
        View mDivider;

        /**
         * Container for {@link CalendarEvent} date.
         */
        View mDate;

        /**
         * TextView for {@link CalendarEvent}'s date's day.
         */
        TextView mDay;

        /**
         * TextView for {@link CalendarEvent}'s date's month.
         */
        TextView mMonth;

        /**
         * ImageView for icon.
         */
        ImageView mImgEvent;

        /**
         * TextView for {@link CalendarEvent} title.
         */
        TextView mTitle;

        /**
         * TextView for {@link CalendarEvent} description.
         */
        TextView mDescription;


        /**
         * Constructor.
         *
         * @param header    {@link View} representing whole item.
         * @param divider   {@link View} representing divider following the item or null.
         */
        PageItem(View header, @Nullable View divider) {
            mItemView = header;
            mDivider = divider;
            mDate = header.findViewById(R.id.date);
            mDay = (TextView) header.findViewById(R.id.day);
            mMonth = (TextView) header.findViewById(R.id.month);
            mImgEvent = (ImageView) header.findViewById(R.id.img_event);
            mTitle = (TextView) header.findViewById(R.id.title);
            mDescription =(TextView)  header.findViewById(R.id.description);
        }

        /**
         * Sets visibility of the whole item.
         */
        void setVisibility(int visibility) {
            mItemView.setVisibility(visibility);
            if (mDivider != null) {
                mDivider.setVisibility(visibility);
            }
        }
    }

    /**
     * Get value for GTM screen tracking.
     *
     * @return null
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
