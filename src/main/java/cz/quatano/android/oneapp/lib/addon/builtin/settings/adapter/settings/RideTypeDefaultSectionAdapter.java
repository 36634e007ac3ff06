/*
 * Supplies an untitled one-row settings section that shows the current default drive type and
 * passes clicks to a caller-supplied action. Each bind reads the DefaultDriveType from the app
 * settings and turns it into text through SettingsModel, so any later rebind shows whatever value
 * is stored at that moment.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.TwoRowsViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;

import rx.functions.Action0;

/**
 * {@link cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter}
 * for Settings screen. Section for default drive type configuration.
 */
public class RideTypeDefaultSectionAdapter extends SectionAdapter {

    /**
     * Runs when the row is clicked. What it opens or changes is decided by whoever builds the
     * section.
     */
    private final Action0 mChangeDefaultType;

    public RideTypeDefaultSectionAdapter(Action0 changeDefaultType) {
        mChangeDefaultType = changeDefaultType;
    }

    @Override
    public String getSectionTitle() {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoRowsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TwoRowsViewHolder)) {
            return;
        }
        // Strings are resolved from the holder's view context because this section keeps no
        // Context of its own. Position is not checked because there is only one row.
        Context context = holder.itemView.getContext();
        final DefaultDriveType defaultType = App.getInstance().getAuthorizationManager().getAppSettings().getDefaultDriveType();
        ((TwoRowsViewHolder) holder).bind(context.getString(R.string.settings_drive_type_title),
                SettingsModel.convertDefaultDriveTypeIntoString(defaultType, context),
                view -> mChangeDefaultType.call());
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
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
