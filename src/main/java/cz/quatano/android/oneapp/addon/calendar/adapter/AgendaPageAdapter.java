package cz.quatano.android.oneapp.addon.calendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.addon.calendar.car.screen.AgendaPage;
import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;

import java.util.List;

/**
 * {@link android.support.v4.app.FragmentPagerAdapter} for a
 * {@link cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle} which is used as container of the
 * {@link cz.quatano.android.oneapp.addon.calendar.car.screen.AgendaScreen} in this module.
 */
public class AgendaPageAdapter extends RefreshableFragmentPagerAdapter<CalendarEvent[]> {

    /**
     * Number of items per a {@link android.support.v4.app.Fragment}.
     */
    public static final int PAGE_ITEMS = 3;


    /**
     * Calendar's {@link CalendarEvent List}.
     */
    private List<CalendarEvent> mData;

    /**
     * Constructor.
     *
     * @param fm {@link FragmentManager}.
     */
    public AgendaPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Create new {@link AgendaPage Fragment} for a given position.
     *
     * @param position position in pager.
     * @return {@link AgendaPage Fragment} or null.
     */
    @Override
    protected Fragment createItem(int position) {
        // getPageData never returns null here, so a page is always created, even when it holds
        // only null slots.
        CalendarEvent[] pageData = getPageData(position);
        if (pageData != null) {
            return AgendaPage.createPage(pageData);
        }
        return null;
    }

    /**
     * Get unique ID of a created {@link Fragment} item, which is based on the IDs of its
     * {@link CalendarEvent CalendarEvents}.
     *
     * @param position item's position in pager.
     * @return unique id.
     */
    @Override
    public long getItemId(int position) {
        CalendarEvent[] pageData = getPageData(position);
        if (pageData != null) {
            // The ID is the concatenation of the page's event IDs, with "null" for empty slots.
            // For example, events 5 and 12 plus an empty slot give "512null", and that string's
            // hashCode becomes the ID. A page whose events change therefore gets a new ID.
            String id = "";
            for (CalendarEvent event : pageData) {
                if (event != null) {
                    id = id.concat(Long.toString(event.mID));
                } else {
                    id = id.concat("null");
                }
            }
            return id.hashCode();
        }
        return 0;
    }

    /**
     * Get {@link CalendarEvent CalendarEvents} for {@link AgendaPage} on a given position.
     *
     * @param position {@link AgendaPage} position in pager.
     * @return array of {@link CalendarEvent}.
     */
    @Override
    protected CalendarEvent[] getPageData(int position) {
        // Always returns PAGE_ITEMS slots, and slots past the end of mData stay null. For example,
        // with 7 events, page 2 holds index 6 followed by two nulls. swapData must have been
        // called first.
        CalendarEvent[] array = new CalendarEvent[PAGE_ITEMS];
        int idx = position * PAGE_ITEMS;
        for (int i = 0; i < array.length; i++) {
            int arrayIndex = idx + i;
            if (arrayIndex < mData.size()) {
                array[i] = mData.get(arrayIndex);
            }
        }

        return array;
    }

    /**
     * Get number of {@link AgendaPage AgendaPages} which have to be displayed
     *
     * @return number of pages.
     */
    @Override
    public int getCount() {
        // Rounds up so that a partly filled last page still counts, e.g. 7 events / 3 = 2.33
        // becomes 3 pages. With no data, the count is 0.
        return mData != null ? (int) Math.ceil(mData.size() / ((double) PAGE_ITEMS)) : 0;
    }

    /**
     * Ask adapter to update list of {@link CalendarEvent CalendarEvents}.
     *
     * @param data new {@link CalendarEvent CalendarEvents}
     */
    public void swapData(List<CalendarEvent> data) {
        mData = data;
        // The new list is read lazily by getCount and getPageData, so the pager must be told to
        // re-query.
        notifyDataSetChanged();
    }

}
