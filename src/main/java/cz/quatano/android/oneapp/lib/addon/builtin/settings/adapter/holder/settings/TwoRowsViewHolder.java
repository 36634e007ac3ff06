/*
 * Row holder with a title and a text line. The click listener goes on the item_container view
 * rather than on the TextViews, so taps anywhere in that container trigger it.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.holder.settings;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * {@link RecyclerView.ViewHolder} with title and text.
 */

public class TwoRowsViewHolder extends RecyclerView.ViewHolder {


    @NonNull
    private final TextView mTitle;
    @NonNull
    private final TextView mText;
    @NonNull
    private final View mContainer;

    public TwoRowsViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_app_two_rows_item, parent, false));
        mTitle = itemView.findViewById(R.id.title);
        mText = itemView.findViewById(R.id.text);
        mContainer = itemView.findViewById(R.id.item_container);
    }

    public void bind(String title, String text, View.OnClickListener clickListener) {
        mTitle.setText(title);
        mText.setText(text);
        // Set on every bind, so a recycled holder does not keep the action of the row it showed
        // before.
        mContainer.setOnClickListener(clickListener);
    }
}
