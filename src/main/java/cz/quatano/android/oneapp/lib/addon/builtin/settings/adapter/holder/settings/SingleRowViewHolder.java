/*
 * Row holder with one TextView that shows the text and handles taps; bind rewrites both on every
 * call, because a recycled holder still carries the text and listener of the row it last showed.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * {@link RecyclerView.ViewHolder} with single TextView.
 */

public class SingleRowViewHolder extends RecyclerView.ViewHolder {


    private final TextView mText;

    public SingleRowViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_app_single_row_item, parent, false));
        mText = itemView.findViewById(R.id.text);
    }

    public void bind(@NonNull String text, @Nullable View.OnClickListener listener) {
        mText.setText(text);
        // A null listener removes the previous row's click handler.
        mText.setOnClickListener(listener);
    }
}
