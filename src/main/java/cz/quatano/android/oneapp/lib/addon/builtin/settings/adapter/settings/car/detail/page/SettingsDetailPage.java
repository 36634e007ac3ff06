/*
 * Fragment showing up to three options of one single-choice setting. createPage stores the model
 * and the option array in the arguments bundle, which holds all of the page's data. onViewCreated
 * binds three row holders and calls refresh, and update replaces the options and refreshes again.
 * Tapping a row marks that option as the only checked one. Each option's checked flag is then
 * written through the settings content provider, and the enclosing fullscreen dialog is dismissed
 * if there is one.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.detail.page;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

public class SettingsDetailPage extends CarBaseFragment
        implements RefreshableFragmentPagerAdapter.UpdatablePage {

    private static final String ARG_ITEMS = "items";
    private static final String ARG_MODEL = "model";
    /**
     * Entries stay null until onViewCreated binds them, and refresh skips any null holder, so
     * calling update before the view exists does nothing visible.
     */
    private PageItemDetailSettings[] mPageItems = new PageItemDetailSettings[3];

    private LinearLayout container;

    public static Fragment createPage(CheckSettingsModel model,
                                      CheckItemSettings[] items) {
        SettingsDetailPage fragment = new SettingsDetailPage();
        // A newly built fragment has no arguments, so a fresh Bundle is attached before the items
        // and model are stored.
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }

        fragment.getArguments().putParcelableArray(ARG_ITEMS, items);
        fragment.getArguments().putParcelable(ARG_MODEL, model);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_car_detail_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);

        // items sit at even child positions, the dividers between them at odd ones
        for (int i = 0; i < mPageItems.length; i++) {
            if (i == 0) {
                mPageItems[0] = new PageItemDetailSettings(container.getChildAt(0), null);
            } else {
                // For example, i = 2 takes child 4 as the row and child 3 as the divider above it.
                mPageItems[i] = new PageItemDetailSettings(container.getChildAt(2 * i),
                        container.getChildAt(2 * i - 1));
            }
        }

        // Binds the rows from the items currently in the arguments, including any stored by an
        // earlier update call.
        refresh();
    }

    @Override
    public <D> void update(D data) {
        // The new array replaces the stored one, so a later view recreation also shows it.
        getArguments().putParcelableArray(ARG_ITEMS, (CheckItemSettings[]) data);
        refresh();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    private void refresh() {
        // The bundle returns a plain Parcelable array, and castArray turns it into the
        // CheckItemSettings array that indexing below needs.
        CheckItemSettings[] items = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS),
                CheckItemSettings[].class);
        CheckSettingsModel model = getArguments().getParcelable(ARG_MODEL);

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                CheckItemSettings item = items[i];
                PageItemDetailSettings pageItem = mPageItems[i];

                if (pageItem == null) {
                    continue;
                }
                // A null option hides its row and divider with INVISIBLE, which keeps their space
                // so the other rows do not shift.
                if (item == null) {
                    pageItem.setVisibility(View.INVISIBLE);
                } else {
                    pageItem.setVisibility(View.VISIBLE);
                    // The option is kept as the row's tag so the listener acts on the option of
                    // the row actually tapped, not on a loop variable.
                    pageItem.itemView.setTag(item);
                    pageItem.checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
                    pageItem.itemValue.setText(item.getValue());
                    pageItem.itemView.setOnClickListener((v) -> {
                        CheckItemSettings tag = (CheckItemSettings) v.getTag();

                        // Only the option whose id equals the tapped id stays checked; every other
                        // option in the model is cleared.
                        for (CheckItemSettings modelItem : model.getItems()) {
                            if(modelItem.getId() == tag.getId()){
                                modelItem.setChecked(true);
                            }else{
                                modelItem.setChecked(false);
                            }
                        }


                        handleOnClickAction(tag);
                    });
                }
            }
        }
    }

    private void handleOnClickAction(CheckItemSettings item) {
        CheckSettingsModel model = getArguments().getParcelable(ARG_MODEL);

        ContentResolver resolver = getContext().getContentResolver();

        // One update runs per option, with the model uid and option id as selection arguments. For
        // example, with three options and the second tapped, three rows are written: false, true,
        // false.
        for (CheckItemSettings modelItem : model.getItems()) {
            modelItem.setChecked(modelItem.getId() == item.getId());
            ContentValues values = new ContentValues();
            values.put("checked", modelItem.isChecked());
            resolver.update(SettingsMemoryEntity.CONTENT_URI, values, null,
                    new String[]{model.getUid(), String.valueOf(modelItem.getId())});
        }

        Fragment carFragment = getParentFragment();
        // Closing the parent dialog ends the selection; when the page is hosted elsewhere, nothing
        // is dismissed.
        if (carFragment != null && carFragment instanceof AddonFullscreenDialog) {
            ((AddonFullscreenDialog) carFragment).dismiss(Application.getInstance());
        }
    }
}
