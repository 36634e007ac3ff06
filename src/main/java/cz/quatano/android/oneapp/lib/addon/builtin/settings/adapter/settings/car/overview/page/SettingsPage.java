/*
 * Fragment listing up to four single-choice settings on one overview page. createPage stores the
 * settings array in the arguments. onViewCreated binds four row holders and calls refresh, and
 * update swaps the array and refreshes again. refresh shows each setting's title and checked
 * value, and tapping a row opens a SingleCheckDetailDialog built from that setting.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.overview.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.car.SingleCheckDetailDialog;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

public class SettingsPage extends CarBaseFragment
        implements RefreshableFragmentPagerAdapter.UpdatablePage {

    private static final String ARG_ITEMS = "items";
    /**
     * Entries stay null until onViewCreated binds them; refresh leaves a row alone while its
     * holder is null.
     */
    private PageItemSettings[] mPageItems = new PageItemSettings[4];

    private LinearLayout container;

    public static Fragment createPage(CheckSettingsModel[] items) {
        SettingsPage fragment = new SettingsPage();

        // A newly built fragment has no arguments yet, so a Bundle is attached before the array is
        // stored.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }

        fragment.getArguments().putParcelableArray(ARG_ITEMS, items);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_car_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);

        // items sit at even child positions, the dividers between them at odd ones
        for (int i = 0; i < mPageItems.length; i++) {
            if (i == 0) {
                mPageItems[0] = new PageItemSettings(container.getChildAt(0), null);
            } else {
                // For example, i = 1 uses child 2 as the row and child 1 as its divider, and i = 3
                // uses children 6 and 5.
                mPageItems[i] = new PageItemSettings(container.getChildAt(2 * i),
                        container.getChildAt(2 * i - 1));
            }
        }

        refresh();
    }

    @Override
    public <D> void update(D data) {
        // The new array replaces the stored one, so it survives view recreation, and refresh
        // redraws the rows at once.
        getArguments().putParcelableArray(ARG_ITEMS, (CheckSettingsModel[]) data);
        refresh();
    }



    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    private void refresh() {
        // The bundle returns a plain Parcelable array, and castArray turns it into the
        // CheckSettingsModel array indexed below.
        CheckSettingsModel[] items = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS),
                CheckSettingsModel[].class);

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                CheckSettingsModel item = items[i];
                PageItemSettings pageItem = mPageItems[i];

                // A null setting hides its row and divider with INVISIBLE, so the remaining rows
                // keep their positions.
                if (pageItem != null && item == null) {
                    pageItem.setVisibility(View.INVISIBLE);
                } else if (pageItem != null) {
                    pageItem.setVisibility(View.VISIBLE);
                    pageItem.settingsView.setTitle(item.getTitle());
                    // The value shown is the value of whichever option getCheckedItem returns for
                    // this setting.
                    pageItem.settingsView.setValue(item.getCheckedItem().getValue());
                    pageItem.settingsView.setTag(item);

                    // The lambda captures this setting, so the dialog opens for the model bound at
                    // this refresh; each later refresh sets a new listener.
                    pageItem.itemView.setOnClickListener((v) ->
                            Application.getInstance().showFullscreenDialog(
                                    SingleCheckDetailDialog.class,
                                    SingleCheckDetailDialog.createBundle(item), null));
                }
            }
        }
    }
}
