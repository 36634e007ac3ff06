/*
 * Row view for an achievement not yet earned, showing its name, description and progress toward
 * the goal.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.R;

public class LockedBadgeViewHolder extends RecyclerView.ViewHolder {

    private final TextView mName;
    private final ProgressBar mProgress;
    private final TextView mDescription;

    public LockedBadgeViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_locked_badge_item, parent, false));

        mName = itemView.findViewById(R.id.name);
        mProgress = itemView.findViewById(R.id.progress);
        // Starts empty; bind sets it again every time.
        mProgress.setProgress(0);
        mDescription = itemView.findViewById(R.id.description);
    }

    public void bind(GameAchievement achievement) {
        mName.setText(itemView.getContext().getString(achievement.mName));
        mDescription.setText(itemView.getContext().getString(achievement.mDescription));
        // mProgress is a fraction of the goal, scaled by 100 and truncated, e.g. 0.375 becomes 37;
        // null, meaning not computed or no computation defined, shows 0.
        mProgress.setProgress(achievement.mProgress != null
                ? (int) (100 * achievement.mProgress)
                : 0
        );
    }
}
