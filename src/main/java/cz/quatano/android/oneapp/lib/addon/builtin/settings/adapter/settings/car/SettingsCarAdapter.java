/*
 * Splits a list of check settings into pages of up to PAGE_ITEMS models, each shown by a
 * SettingsPage fragment. setModels keeps only the CheckSettingsModel entries. The page count is
 * their number divided by four and rounded up, and each page's data is sliced from the list
 * starting at position times four.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.overview.page.SettingsPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter, that creates {@link SettingsPage} page view.
 */
public class SettingsCarAdapter extends RefreshableFragmentPagerAdapter<CheckSettingsModel[]> {

    public static final int PAGE_ITEMS = 4;
    private List<CheckSettingsModel> models = new ArrayList<>();


    public SettingsCarAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Other ASettingsModel subclasses are dropped, so they never shift the paging, and a null or
     * empty list simply leaves no pages. The old list is cleared first and the adapter is
     * refreshed afterwards.
     */
    public void setModels(List<ASettingsModel> models) {
        this.models.clear();
        if (models != null && !models.isEmpty()) {
            for (ASettingsModel model : models) {
                if (model instanceof CheckSettingsModel) {
                    this.models.add((CheckSettingsModel) model);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected Fragment createItem(int position) {
        CheckSettingsModel[] pageData = getPageData(position);
        if (pageData != null) {
            return SettingsPage.createPage(pageData);
        }
        return null;
    }

    @Override
    protected CheckSettingsModel[] getPageData(int position) {
        // Page 1 starts at index 4. For example, with 6 models page 1 gets the items at 4 and 5,
        // and the unused slots of the four-slot array stay null.
        return models.subList(position * PAGE_ITEMS, models.size()).toArray(new CheckSettingsModel[PAGE_ITEMS]);
    }

    @Override
    public int getCount() {
        if (models != null && !models.isEmpty()) {
            // For example, 9 models give ceil(9 / 4.0) = 3 pages.
            return (int) Math.ceil((double) models.size() / PAGE_ITEMS);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }
}
