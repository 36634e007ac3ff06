package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * {@link RecyclerView.ViewHolder} which takes care of creating layout static inflation by {@link LayoutRes}.
 */

public class StaticViewHolder extends RecyclerView.ViewHolder {

    /**
     * This holder is for rows without bound data, such as the loading and empty placeholders. The
     * layout comes entirely from layoutResId.
     */
    public StaticViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }
}
