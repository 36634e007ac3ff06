/*
 * Supplies a one-row settings section whose row is a two-line switch bound to the MIB background
 * flag kept by MibBackgroundUtils. Every view type gets a SwitchTwoRowsViewHolder, and only
 * position 0 is filled. Flipping the switch writes the flag back and then refreshes the section,
 * so the row is redrawn from the stored value.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.SwitchTwoRowsViewHolder;
import cz.quatano.android.oneapp.lib.service.mib.MibBackgroundUtils;

/**
 * {@link SectionAdapter} for Settings screen. Section for MIB background configuration
 */
public class MibSectionAdapter extends SectionAdapter {

    private final Context mContext;

    public MibSectionAdapter(Context context) {
        mContext = context;
    }

    @Override
    public String getSectionTitle() {
        return mContext.getString(R.string.settings_mib_background_section);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwitchTwoRowsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of another class are left unbound rather than cast.
        if (!(holder instanceof SwitchTwoRowsViewHolder)) {
            return;
        }
        switch (position) {
            case 0:
                bindMibData((SwitchTwoRowsViewHolder) holder);
                break;
        }
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    /**
     * The switch starts from the stored flag. The listener's boolean is the new checked state, and
     * it is saved before the refresh so the rebind reads the new value.
     */
    private void bindMibData(SwitchTwoRowsViewHolder holder) {
        holder.bind(mContext.getString(R.string.settings_mib_background_title),
                mContext.getString(R.string.settings_mib_background_message),
                MibBackgroundUtils.isMibBackgroundAllowed(), true, (compoundButton, b) -> {
                    MibBackgroundUtils.setMibBackground(b);
                    MibSectionAdapter.this.notifyDatasetChanged();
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
