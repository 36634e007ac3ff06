/*
 * Inflates the divider layout into a holder with nothing to bind, giving a plain separator row;
 * attach is false because RecyclerView adds the view itself.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;

/**
 * {@link RecyclerView.ViewHolder} displaying divider.
 */

public class DividerViewHolder extends RecyclerView.ViewHolder {

    public DividerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_settings_divider, parent, false));
    }
}
