/*
 * Renders one leaderboard entry: display position, emoji avatar, user name, points and a medal
 * icon chosen by rank; it serves both list rows and the user's header.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.annotation.LayoutRes;
import android.support.text.emoji.EmojiCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.lib.R;

public class LeaderboardViewHolder extends RecyclerView.ViewHolder {

    final TextView mPosition;
    final TextView mAvatar;
    final TextView mUsername;
    final TextView mPoints;
    final ImageView mMedal;

    public LeaderboardViewHolder(ViewGroup parent) {
        this(parent, R.layout.game_leaderboard_item);
    }

    /**
     * Another layout can be supplied as long as it has the same view ids.
     */
    protected LeaderboardViewHolder(ViewGroup parent, @LayoutRes int layout) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false));

        mPosition = itemView.findViewById(R.id.position);
        mAvatar = itemView.findViewById(R.id.avatar);
        mUsername = itemView.findViewById(R.id.username);
        mPoints = itemView.findViewById(R.id.points);
        mMedal = itemView.findViewById(R.id.medal);
    }

    public void bind(LeaderboardPageItem item) {
        // mCorrectedPosition is zero-based, so 0 shows as 1, and tied players share the same
        // number.
        mPosition.setText(DataFormatUtils.formatDoubleZeroDecimal(item.mCorrectedPosition + 1));
        // EmojiCompat must be initialized before binding.
        mAvatar.setText(EmojiCompat.get().process(item.mAvatar));
        mUsername.setText(item.mUsername);
        mPoints.setText(DataFormatUtils.formatDoubleZeroDecimal(item.mPoints));

        // Corrected positions 0, 1 and 2 get gold, silver and bronze, so ties at the top share a
        // medal; every other position gets the plain point icon.
        switch (item.mCorrectedPosition) {
            case 0:
                mMedal.setImageResource(R.drawable.ic_point_gold);
                break;
            case 1:
                mMedal.setImageResource(R.drawable.ic_point_silver);
                break;
            case 2:
                mMedal.setImageResource(R.drawable.ic_point_bronze);
                break;
            default:
                mMedal.setImageResource(R.drawable.ic_point);
        }
    }
}
