/*
 * Inflates the title layout and keeps its title TextView, so bind only has to set the heading
 * text.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * {@link RecyclerView.ViewHolder} with simple title.
 */

public class TitleViewHolder extends RecyclerView.ViewHolder {


    private TextView mTitleView;

    public TitleViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_settings_title, parent, false));
        // The lookup runs once per holder, so each later bind reuses the same view instead of
        // searching the hierarchy again.
        mTitleView = itemView.findViewById(R.id.title);
    }

    public void bind(@NonNull String title) {
        mTitleView.setText(title);
    }
}
