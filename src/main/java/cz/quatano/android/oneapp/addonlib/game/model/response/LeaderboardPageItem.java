/*
 * One leaderboard row with position, avatar, username, points and user id, plus a corrected
 * position that starts equal to the position and can be changed later. Identity rests on the user
 * id alone, so two rows for the same user are equal and hash alike in sets and maps, whatever
 * their points or positions.
 */
package cz.quatano.android.oneapp.addonlib.game.model.response;

import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;

public class LeaderboardPageItem {
    public final int mPosition;
    public String mAvatar, mUsername;
    public int mPoints;
    public int mCorrectedPosition;
    public final String mUserId;

    public LeaderboardPageItem(int position, String avatar, String username, int points, String userId) {
        mPosition = position;
        mAvatar = avatar;
        mUsername = username;
        mPoints = points;
        mUserId = userId;
        mCorrectedPosition = position;
    }

    public LeaderboardPageItem(LeaderboardPageItem item) {
        mPosition = item.mPosition;
        mAvatar = item.mAvatar;
        mUsername = item.mUsername;
        mPoints = item.mPoints;
        mUserId = item.mUserId;
        mCorrectedPosition = item.mCorrectedPosition;
    }

    @Override
    public int hashCode() {
        // A null user id makes this throw.
        return mUserId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LeaderboardPageItem)) return false;

        LeaderboardPageItem other = (LeaderboardPageItem) obj;
        return WhateverUtils.objEquals(mUserId, other.mUserId);
    }
}
