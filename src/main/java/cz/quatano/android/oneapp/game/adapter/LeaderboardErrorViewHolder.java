/*
 * Row shown at the end of the leaderboard when loading fails, with a title and a secondary text.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class LeaderboardErrorViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;
    private final TextView mText;

    public LeaderboardErrorViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_leaderboard_error, parent, false));

        mTitle = itemView.findViewById(R.id.title);
        mText = itemView.findViewById(R.id.text);
    }

    /**
     * String variant; the leaderboard adapter passes null text, which leaves the second line
     * empty.
     */
    public void bind(String title, String text) {
        mTitle.setText(title);
        mText.setText(text);
    }

    /**
     * Resource-id variant resolves both strings through the text views.
     */
    public void bind(@StringRes int title, @StringRes int text) {
        mTitle.setText(title);
        mText.setText(text);
    }
}
