/*
 * Shows a player profile as one list with an optional profile row first, then one row per earned
 * achievement, then one row per locked achievement. Each position is mapped to a row type and list
 * index by subtracting the sizes of the sections before it, so getItemViewType, onBindViewHolder
 * and getItemCount must keep the same section order. Every setter replaces its data and calls
 * notifyDataSetChanged, and the header methods give each badge section its title.
 */
package cz.quatano.android.oneapp.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<ProfileHeaderViewHolder> {

    private static final int TYPE_PROFILE = 0;
    private static final int TYPE_EARNED_BADGE = 1;
    private static final int TYPE_LOCKED_BADGE = 2;

    private LeaderboardPageItem mLeaderboardItem;

    private HashMap<String, Long> mAchievements;

    /**
     * Snapshot of the map's keys taken in setAchievements, which gives earned rows a fixed index
     * order that a HashMap cannot be indexed by.
     */
    private List<String> mAchievementsKeyOrder;

    private List<GameAchievement> mLockedAchievements;

    private double mDistance;


    private Runnable mChangeAvatar;
    private Runnable mChangeName;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EARNED_BADGE:
                return new EarnedBadgeViewHolder(parent);
            case TYPE_LOCKED_BADGE:
                return new LockedBadgeViewHolder(parent);
            case TYPE_PROFILE:
            default:
                return new ProfileViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The listeners read mChangeName and mChangeAvatar at click time, so callbacks set after
        // binding still apply, and a null callback makes the click do nothing.
        if (viewHolder instanceof ProfileViewHolder) {
            ((ProfileViewHolder) viewHolder).bind(mLeaderboardItem, mAchievements, mDistance, v -> {
                if (mChangeName != null) {
                    mChangeName.run();
                }
            }, (v) -> {
                if (mChangeAvatar != null) {
                    mChangeAvatar.run();
                }
            });
        } else if (viewHolder instanceof EarnedBadgeViewHolder) {
            // Shift past the profile row: with a profile and three earned badges, positions 1 to 3
            // become indexes 0 to 2 of mAchievementsKeyOrder.
            if (mLeaderboardItem != null) {
                position -= 1;
            }
            if (mAchievements != null) {
                if (position >= 0 && position < mAchievements.size()) {
                    GameAchievement achievement = GameAchievement.getAchievement(mAchievementsKeyOrder.get(position));
                    if (achievement != null) {
                        ((EarnedBadgeViewHolder) viewHolder).bind(achievement);
                    }
                }
            }
        } else if (viewHolder instanceof LockedBadgeViewHolder) {
            // Subtract the profile row and the earned section: with a profile, three earned and
            // two locked badges, positions 4 and 5 become locked indexes 0 and 1.
            if (mLeaderboardItem != null) {
                position -= 1;
            }
            if (mAchievements != null) {
                position -= mAchievements.size();
            }
            if (mLockedAchievements != null) {
                if (position >= 0 && position < mLockedAchievements.size()) {
                    ((LockedBadgeViewHolder) viewHolder).bind(mLockedAchievements.get(position));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Sections are tested in display order by subtracting each section's size and checking for
        // a negative remainder; a position past every section falls back to TYPE_PROFILE.
        if (mLeaderboardItem != null) {
            position -= 1;
        }
        if (position < 0)
            return TYPE_PROFILE;
        if (mAchievements != null) {
            position -= mAchievements.size();
        }
        if (position < 0)
            return TYPE_EARNED_BADGE;
        if (mLockedAchievements != null) {
            position -= mLockedAchievements.size();
        }
        if (position < 0)
            return TYPE_LOCKED_BADGE;

        return TYPE_PROFILE;
    }

    @Override
    public int getItemCount() {
        // Must match the section sizes used in getItemViewType; a null list counts as empty, so
        // with no data at all the count is zero.
        return (mLeaderboardItem != null ? 1 : 0) +
                (mAchievements != null ? mAchievements.size() : 0) +
                (mLockedAchievements != null ? mLockedAchievements.size() : 0);
    }

    public void setLeaderboardItem(LeaderboardPageItem leaderboardItem) {
        mLeaderboardItem = leaderboardItem;
        notifyDataSetChanged();
    }

    public void setAchievements(HashMap<String, Long> achievements) {
        mAchievements = achievements;
        // A null map gives an empty key list, so the key list is never null after this call.
        mAchievementsKeyOrder = mAchievements != null ? new ArrayList<>(mAchievements.keySet()) : new ArrayList<>();
        // Locked rows are recomputed from the earned map on every call, so both sections come from
        // the same data.
        mLockedAchievements = GameAchievement.filterAchivements(mAchievements);
        notifyDataSetChanged();
    }

    public void setDistance(double distance) {
        mDistance = distance;
        notifyDataSetChanged();
    }

    //<editor-fold desc="STICKY HEADER">

    @Override
    public long getHeaderId(int position) {
        // Rows of one badge section share their view type as header id (1 earned, 2 locked), and
        // the profile row reports -1 instead of its type 0.
        int viewType = getItemViewType(position);
        if(viewType == TYPE_PROFILE) {
            return -1;
        }
        return viewType;
    }

    @Override
    public ProfileHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ProfileHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(ProfileHeaderViewHolder viewholder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_EARNED_BADGE:
                viewholder.bind(R.string.game_earned_badges_header);
                break;
            case TYPE_LOCKED_BADGE:
                viewholder.bind(R.string.game_locked_badges_header);
                break;
        }
    }

    //</editor-fold>

    public void setChangeAvatar(Runnable changeAvatar) {
        mChangeAvatar = changeAvatar;
    }

    public void setChangeName(Runnable changeName) {
        mChangeName = changeName;
    }
}
