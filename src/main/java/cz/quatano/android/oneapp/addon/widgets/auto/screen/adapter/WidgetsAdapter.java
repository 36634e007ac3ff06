/*
 * Supplies fragments to a pager, one per slice of the user's widget page list. A page fragment is
 * built from its slice, and edit mode plus the dashboard callback are pushed into it on creation
 * and again before each refresh. setPages and setEditMode change the state the pager reads, and
 * they rebuild the pages only when their notify flag is set.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.google.android.apps.auto.sdk.ui.PagedListView;

import cz.quatano.android.oneapp.addon.widgets.auto.screen.page.WidgetPage;
import cz.quatano.android.oneapp.addon.widgets.auto.views.IWidgetDashboardCallback;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

import java.util.ArrayList;
import java.util.List;

public class WidgetsAdapter extends RefreshableFragmentPagerAdapter<UserWidgetPageEntry[]> implements PagedListView.ItemCap {

    /**
     * Number of entries per pager position; WidgetPage also sizes its holder array from this
     * value.
     */
    public  static final int PAGE_ITEMS = 1;

    private boolean editMode;
    private List<UserWidgetPageEntry> mPages = new ArrayList<>();
    private IWidgetDashboardCallback callback;

    public WidgetsAdapter(FragmentManager fm, @NonNull IWidgetDashboardCallback callback) {
        super(fm);
        this.callback = callback;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    protected Fragment createItem(int position) {
        final UserWidgetPageEntry[] pageData = getPageData(position);
        if(pageData != null){
            WidgetPage fragment = WidgetPage.createPage(pageData);
            fragment.setEditMode(editMode);
            fragment.setCallback(callback);

            return fragment;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the id of the entry whose stored position matches the pager position, so the id
        // follows that entry; with no match the position itself serves as the id.
        for(UserWidgetPageEntry page : mPages){
            if(page.getPosition() == position){
                return page.getId();
            }
        }

        return position;
    }

    @Override
    protected UserWidgetPageEntry[] getPageData(int page) {
        // With PAGE_ITEMS of 1, page 2 gives offset 2 and the sub-list [2, 3), a single entry.
        final int offset = page * PAGE_ITEMS;
        final List<UserWidgetPageEntry> widgets = mPages.subList(offset, offset + PAGE_ITEMS);
        return widgets.toArray(new UserWidgetPageEntry[PAGE_ITEMS]);
    }

    @Override
    protected void updatePageData(Fragment pageToUpdate, int position) {
        // the editMode is updated here before the page receives the update call
        if(pageToUpdate instanceof WidgetPage) {
            ((WidgetPage) pageToUpdate).setEditMode(editMode);
        }
        super.updatePageData(pageToUpdate, position);
    }

    public void setEditMode(boolean editMode, boolean notify) {
        // An unchanged value returns early, so repeated calls cause no extra rebuild.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public void setPages(List<UserWidgetPageEntry> widgets, boolean notify) {
        // Keeps the given list by reference; null is accepted and counts as zero pages.
        mPages = widgets;

        if(notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Rounds up so a partly filled last slice still gets a page; with 1 per page, 5 entries
        // give 5 pages, and null or empty gives 0.
        return (mPages == null || mPages.isEmpty()) ? 0 : (int) Math.ceil(mPages.size() / (double) PAGE_ITEMS);
    }

    @Override
    public void setMaxItems(int max) {}
}
