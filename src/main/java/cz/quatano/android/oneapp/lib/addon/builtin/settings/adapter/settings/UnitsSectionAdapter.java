/*
 * Supplies a two-row settings section for measurement units: row 0 shows the app unit and row 1
 * the temperature unit. Both values are read from the settings Application singleton on each bind
 * and turned into text by SettingsModel. Tapping a row runs the matching caller action, so
 * changing the value is left to the section's creator, and a later rebind shows whatever is then
 * stored.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.TwoRowsViewHolder;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;

import rx.functions.Action0;

/**
 * {@link SectionAdapter} for Settings screen. Section for unit configuration.
 */
public class UnitsSectionAdapter extends SectionAdapter {

    private final Context mContext;
    /**
     * Runs on a click of row 0, the units row. mChangeTemperature runs on a click of row 1.
     */
    private final Action0 mChangeUnits;
    private final Action0 mChangeTemperature;

    public UnitsSectionAdapter(Context context, Action0 changeUnits, Action0 changeTemperature) {
        mContext = context;
        mChangeUnits = changeUnits;
        mChangeTemperature = changeTemperature;
    }

    @Override
    public String getSectionTitle() {
        return mContext.getString(R.string.settings_units);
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
        // The cases must stay in step with getItemCount's value of 2. Any position without a case
        // leaves the holder as it was.
        switch (position) {
            case 0:
                bindAppUnits((TwoRowsViewHolder) holder);
                break;
            case 1:
                bindTemperatureUnits((TwoRowsViewHolder) holder);
                break;
        }
    }

    @Override
    public int[] getItemViewTypes() {
        // Both rows share view type 0, so one holder class, TwoRowsViewHolder, serves the whole
        // section.
        return new int[]{0};
    }

    private void bindAppUnits(TwoRowsViewHolder holder) {
        final AppUnitEnum unit = Application.getInstance().getUnits();
        // Row 0 reuses the section title string as its own label.
        holder.bind(mContext.getString(R.string.settings_units),
                SettingsModel.convertAppUnitToCharSequence(unit, mContext),
                view -> mChangeUnits.call());
    }

    private void bindTemperatureUnits(TwoRowsViewHolder holder) {
        final AppTemperatureUnit unit = Application.getInstance().getTemperatureUnits();
        holder.bind(mContext.getString(R.string.temperature_units),
                SettingsModel.convertAppTemperatureToString(unit, mContext),
                view -> mChangeTemperature.call());
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
