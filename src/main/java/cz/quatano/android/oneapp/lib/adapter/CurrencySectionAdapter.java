/*
 * Shows one settings row with a "currency" label above the full name of the currently selected
 * currency, and runs the callback given at construction when the row is clicked. The section has
 * no title and holds a single item of view type 0, created as a two-row holder. The selected
 * currency is read from the application settings each time the row is bound.
 */
package cz.quatano.android.oneapp.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.SectionAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings.TwoRowsViewHolder;

import rx.functions.Action0;

public class CurrencySectionAdapter extends SectionAdapter {

    private final Context mContext;
    private final Action0 mChangeCurrency;

    public CurrencySectionAdapter(Context context, Action0 changeCurrency) {
        mContext = context;
        mChangeCurrency = changeCurrency;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypes()[0];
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
        // Position 0 is the only row because getItemCount returns 1; the instanceof check skips
        // holders of any other type.
        if (holder instanceof TwoRowsViewHolder && position == 0) {
            bindCurrencies((TwoRowsViewHolder) holder);
        }
    }

    @Override
    public int[] getItemViewTypes() {
        return new int[]{0};
    }

    private void bindCurrencies(TwoRowsViewHolder holder) {
        Currency selected = Application.getInstance().getCurrency();
        // The click only calls the supplied callback, so the caller decides how the currency
        // changes; the shown name updates only when the row is bound again.
        holder.bind(mContext.getString(R.string.currency), selected.getFullName(mContext),
                view -> mChangeCurrency.call());
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
