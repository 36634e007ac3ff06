/*
 * Fills the profile summary row with avatar, name, earned badge count against the total, points,
 * distance and the bonus points derived from that distance. The adapter passes its current data to
 * bind, and a null item or null achievements fall back to empty text or zero.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.text.emoji.EmojiCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;

import java.util.HashMap;

public class ProfileViewHolder extends RecyclerView.ViewHolder {

    private final TextView mAvatar;
    private final TextView mUserName;
    private final TextView mBadgesValue;
    private final TextView mBadgesCount;
    private final TextView mPointsValue;
    private final TextView mDistanceValue;
    private final TextView mDistanceUnit;
    private final TextView mDistanceBonusValue;

    public ProfileViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_profile_item, parent, false));
        mAvatar = itemView.findViewById(R.id.txt_avatar);
        mUserName = itemView.findViewById(R.id.txt_user_name);
        mBadgesValue = itemView.findViewById(R.id.badges_value);
        mBadgesCount = itemView.findViewById(R.id.badges_count);
        mPointsValue = itemView.findViewById(R.id.points_value);
        mDistanceValue = itemView.findViewById(R.id.distance_value);
        mDistanceUnit = itemView.findViewById(R.id.distance_units);
        mDistanceBonusValue = itemView.findViewById(R.id.distance_bonus_value);
    }

    public void bind(LeaderboardPageItem leaderboardPageItem, HashMap<String, Long> achievements, double distance, View.OnClickListener nameClickListener, View.OnClickListener avatarClickListener) {
        // The avatar string goes through EmojiCompat so emoji can render where the system font
        // lacks them; a null item clears the text.
        mAvatar.setText(leaderboardPageItem != null ? EmojiCompat.get().process(leaderboardPageItem.mAvatar) : null);
        mAvatar.setOnClickListener(avatarClickListener);
        mUserName.setText(leaderboardPageItem != null ? leaderboardPageItem.mUsername : null);
        mUserName.setOnClickListener(nameClickListener);
        // The earned count is the map size, shown against the number of all GameAchievement
        // constants on the next line.
        mBadgesValue.setText(DataFormatUtils.formatDoubleZeroDecimal(achievements != null ? achievements.size() : 0));
        mBadgesCount.setText(DataFormatUtils.formatDoubleZeroDecimal(GameAchievement.values().length));
        mPointsValue.setText(DataFormatUtils.formatDoubleZeroDecimal(leaderboardPageItem != null ? leaderboardPageItem.mPoints : 0));

        // Format distance (meters to km) in the user's units
        Spanned[] distanceNice = DistanceUnit.format(itemView.getContext(),
                distance / 1000d,
                DistanceUnit.km,
                Application.getInstance().getUnits());

        // format returns the number and its unit separately: 2500 m is passed as 2.5 in km
        // together with the user's unit setting, the first element fills the value view and the
        // second the unit view.
        mDistanceValue.setText(distanceNice[0]);
        mDistanceUnit.setText(distanceNice[1]);
        // Bonus points are computed from the raw distance, not from the kilometre value passed to
        // format.
        mDistanceBonusValue.setText(DataFormatUtils.formatDoubleZeroDecimal(GameClientImpl.getInstance().convertDistanceToPoints(distance)));
    }

}
