/*
 * Holds the single text view of a section header row and fills it from a string resource chosen by
 * the adapter.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class ProfileHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mText;

    public ProfileHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_profile_header_item, parent, false));
        mText = itemView.findViewById(R.id.text);
    }

    /**
     * textRes is a string resource id, which setText(int) resolves.
     */
    public void bind(int textRes) {
        mText.setText(textRes);
    }

}
