/*
 * Supplies a one-row settings section with a switch for syncing over cellular data, backed by the
 * AppSettings object taken from the app's authorization manager. Only position 0 is bound.
 * Toggling writes the choice into that same AppSettings instance and refreshes the section, so the
 * second line switches between the on and off texts.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.SwitchTwoRowsViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;

/**
 * {@link SectionAdapter} for Settings screen. Section for sync data configuration
 */
public class MobileDataSectionAdapter extends SectionAdapter {

    private final Context mContext;

    public MobileDataSectionAdapter(Context context) {
        mContext = context;
    }

    @Override
    public String getSectionTitle() {
        return mContext.getString(R.string.settings_mobile_data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwitchTwoRowsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof SwitchTwoRowsViewHolder)) {
            return;
        }
        // Positions other than 0 leave the holder unchanged, and getItemCount keeps 0 as the only
        // position.
        switch (position) {
            case 0:
                bindSyncData((SwitchTwoRowsViewHolder) holder);
                break;
        }
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    private void bindSyncData(SwitchTwoRowsViewHolder holder) {
        // AppSettings is fetched on each bind, and the listener captures this instance, so the
        // change lands in the same object that is read here.
        final AppSettings appSettings = App.getInstance().getAuthorizationManager().getAppSettings();
        // The message follows the current state: true shows settings_cellular_on and false shows
        // settings_cellular_off.
        holder.bind(mContext.getString(R.string.settings_cellular_title),
                mContext.getString(appSettings.isCellularOn() ? R.string.settings_cellular_on : R.string.settings_cellular_off),
                appSettings.isCellularOn(), true, (compoundButton, b) -> {
                    appSettings.setCellularOn(b);
                    MobileDataSectionAdapter.this.notifyDatasetChanged();
                });
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
