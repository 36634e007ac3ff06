/*
 * Splits the check items of one CheckSettingsModel into pages of up to PAGE_ITEMS, each shown as a
 * SettingsDetailPage fragment that also receives the whole model. Page data is sliced from the
 * items of the model given to setModel, and getCount reports zero while no model with items is
 * set.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.detail.page.SettingsDetailPage;

/**
 * Adapter, that creates {@link SettingsDetailPage} pages view.
 */
public class SingleCheckDetailCarAdapter extends RefreshableFragmentPagerAdapter<CheckItemSettings[]> {

    @NonNull
    private CheckSettingsModel model;

    public static final int PAGE_ITEMS = 3;

    public SingleCheckDetailCarAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Get page as a {@link Fragment} from {@link SettingsDetailPage}.
     *
     * @param position Page index.
     * @return {@link Fragment} as a {@link SettingsDetailPage}.
     */
    @Override
    protected Fragment createItem(int position) {
        CheckItemSettings[] pageData = getPageData(position);
        if (pageData != null) {
            return SettingsDetailPage.createPage(model, pageData);
        }
        return null;
    }

    @Override
    protected CheckItemSettings[] getPageData(int position) {
        // Page 1 starts at item 3. For example, with 5 items page 1 gets items 3 and 4, and the
        // last slot of its three-slot array stays null.
        return model.getItems().subList(position * PAGE_ITEMS, model.getItems().size()).toArray(new CheckItemSettings[PAGE_ITEMS]);
    }

    @Override
    public int getCount() {
        if (model != null && model.getItems() != null && !model.getItems().isEmpty())
            return (int) Math.ceil((double) model.getItems().size() / PAGE_ITEMS);
        return 0;
    }

    public void setModel(@NonNull CheckSettingsModel model) {
        this.model = model;
        // Replacing the model refreshes the adapter, so the page count and page slices follow the
        // new item list.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

}
