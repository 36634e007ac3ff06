/*
 * Row view for an achievement the user has already earned: the constructor inflates the
 * earned-badge layout and fills its progress bar, and bind shows the points, name and description
 * of a GameAchievement.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.R;

public class EarnedBadgeViewHolder extends RecyclerView.ViewHolder {

    private final TextView mPoints;
    private final TextView mName;
    private final ProgressBar mProgress;
    private final TextView mDescription;

    public EarnedBadgeViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_earned_badge_item, parent, false));

        mPoints = itemView.findViewById(R.id.points);
        mName = itemView.findViewById(R.id.name);
        mProgress = itemView.findViewById(R.id.progress);
        // Earned badges always show a full bar, and bind never touches this view, so the value
        // holds for the holder's whole life.
        mProgress.setProgress(100);
        mDescription = itemView.findViewById(R.id.description);
    }

    public void bind(GameAchievement achievement) {
        // Points are formatted with no decimals, e.g. 240 shows as 240; name and description are
        // string resource ids resolved through the item view's context.
        mPoints.setText(DataFormatUtils.formatDoubleZeroDecimal(achievement.mPoints));
        mName.setText(itemView.getContext().getString(achievement.mName));
        mDescription.setText(itemView.getContext().getString(achievement.mDescription));
    }
}
