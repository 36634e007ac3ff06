/*
 * Inflates the invisible easter egg layout into a holder with no data binding; the view is not
 * attached here, because RecyclerView adds it to the parent itself.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;

/**
 * Easter egg.
 */

public class InvisibleEasterEggViewHolder extends RecyclerView.ViewHolder {


    public InvisibleEasterEggViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_settings_invisible_easter_egg, parent, false));
    }
}
