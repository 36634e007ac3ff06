package cz.quatano.android.oneapp.game;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func1;

/**
 * List of all achievements with localized name and description.<br>
 * Compute {@link #mProgress} by calling {@link #computeProgress(Context)} on background thread.<br>
 * Mark achievement as earned by calling {@link #markAsEarned(GameAchievement)}.
 */
public enum GameAchievement {

    /**
     * Entries with no progress check keep mProgress null, so the locked badge shows an empty bar.
     */
    MASTER("master", 240, R.string.game_achievement_master_title, R.string.game_achievement_master_description, null),
    /**
     * The progress check ignores the context and divides the game client's distance sum, e.g.
     * 2,500,000 gives 0.5. Results above 1.0 are not capped here.
     */
    MECCA("mecca", 160, R.string.game_achievement_mecca_title, R.string.game_achievement_mecca_description, context -> (float) getSumKm() / (5 * 1_000_000)),
    RUNNING_ON_FUMES("running_on_fumes", 160, R.string.game_achievement_running_on_fumes_title, R.string.game_achievement_running_on_fumes_description, null),
    /**
     * Ride count against 100 rides, e.g. 25 rides give 0.25.
     */
    ACHIEVEMENT_01("achievement_01", 160, R.string.game_achievement_01_title, R.string.game_achievement_01_description, context -> (float) getRidesCount(context) / 100),
    /**
     * Progress is the longest ride's drive time in hours.
     */
    ACHIEVEMENT_02("achievement_02", 160, R.string.game_achievement_02_title, R.string.game_achievement_02_description, context -> {
        // The aggregate query returns a single row. A null cursor or a missing row counts as 0.
        Cursor cursor = context.getContentResolver().query(RideEntry.CONTENT_URI, new String[]{"max(drive_time)"}, null, null, null);
        long maxDriveTime = cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        CursorUtils.closeCursor(cursor);
        // Divides by 3,600,000 milliseconds per hour, so a 7,200,000 ms ride gives 2.0.
        return (float) maxDriveTime / (60 * 60 * 1_000);
    }),
    /**
     * The divisor is the goal in the units returned by getSumKm, e.g. 25,000 against 50,000 gives
     * 0.5.
     */
    ACHIEVEMENT_03("achievement_03", 80, R.string.game_achievement_03_title, R.string.game_achievement_03_description, context -> (float) getSumKm() / 50_000),
    ACHIEVEMENT_04("achievement_04", 80, R.string.game_achievement_04_title, R.string.game_achievement_04_description, context -> (float) getSumKm() / 100_000),
    ACHIEVEMENT_05("achievement_05", 80, R.string.game_achievement_05_title, R.string.game_achievement_05_description, context -> (float) getSumKm() / 1_000_000),
    ACHIEVEMENT_06("achievement_06", 80, R.string.game_achievement_06_title, R.string.game_achievement_06_description, null),
    ACHIEVEMENT_07("achievement_07", 80, R.string.game_achievement_07_title, R.string.game_achievement_07_description, null),
    ACHIEVEMENT_08("achievement_08", 80, R.string.game_achievement_08_title, R.string.game_achievement_08_description, null),
    ACHIEVEMENT_09("achievement_09", 80, R.string.game_achievement_09_title, R.string.game_achievement_09_description, context -> (float) getRidesCount(context) / 50),
    /**
     * Progress is the longest ride's total distance against the goal.
     */
    ACHIEVEMENT_10("achievement_10", 80, R.string.game_achievement_10_title, R.string.game_achievement_10_description, context -> {
        Cursor cursor = context.getContentResolver().query(RideEntry.CONTENT_URI, new String[]{"max(total_distance)"}, null, null, null);
        double maxDistanceInMeter = cursor != null && cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        CursorUtils.closeCursor(cursor);
        // The longest distance in meters against 100,000 m, e.g. 50,000 m gives 0.5.
        return (float) maxDistanceInMeter / (100 * 1_000);
    }),
    ACHIEVEMENT_11("achievement_11", 40, R.string.game_achievement_11_title, R.string.game_achievement_11_description, context -> (float) getSumKm() / 5_000),
    ACHIEVEMENT_12("achievement_12", 40, R.string.game_achievement_12_title, R.string.game_achievement_12_description, context -> (float) getSumKm() / 20_000),
    ACHIEVEMENT_13("achievement_13", 40, R.string.game_achievement_13_title, R.string.game_achievement_13_description, null),
    ACHIEVEMENT_14("achievement_14", 40, R.string.game_achievement_14_title, R.string.game_achievement_14_description, null),
    ACHIEVEMENT_15("achievement_15", 40, R.string.game_achievement_15_title, R.string.game_achievement_15_description, null),
    ACHIEVEMENT_16("achievement_16", 40, R.string.game_achievement_16_title, R.string.game_achievement_16_description, null),
    ACHIEVEMENT_17("achievement_17", 40, R.string.game_achievement_17_title, R.string.game_achievement_17_description, null),
    ACHIEVEMENT_18("achievement_18", 40, R.string.game_achievement_18_title, R.string.game_achievement_18_description, null),
    ACHIEVEMENT_19("achievement_19", 40, R.string.game_achievement_19_title, R.string.game_achievement_19_description, null),
    /**
     * Ride count against 5 rides, e.g. 2 rides give 0.4.
     */
    ACHIEVEMENT_20("achievement_20", 40, R.string.game_achievement_20_title, R.string.game_achievement_20_description, context -> (float) getRidesCount(context) / 5),
    ACHIEVEMENT_21("achievement_21", 40, R.string.game_achievement_21_title, R.string.game_achievement_21_description, context -> (float) getRidesCount(context) / 20),
    ACHIEVEMENT_22("achievement_22", 40, R.string.game_achievement_22_title, R.string.game_achievement_22_description, null);

    /**
     * Achievement storage key.
     */
    public final String mKey;
    /**
     * Points award for this achievement.
     */
    public final int mPoints;
    /**
     * Localized achievement name.
     */
    public final int mName;
    /**
     * Localized achievement description.
     */
    public final int mDescription;
    /**
     * Optional achievement progress as a fraction of the goal.
     * Default `null`.
     * Compute with {@link #computeProgress(Context)}.
     */
    @Nullable
    public Float mProgress;
    /**
     * Computation method to set {@link #mProgress}.
     * Default `null`.
     */
    @Nullable
    private final Func1<Context, Float> mProgressCheck;

    /**
     * mProgress starts null. Enum constants are process-wide singletons, so mProgress is shared
     * mutable state for every caller.
     */
    GameAchievement(String key, int points, @StringRes int name, @StringRes int description, Func1<Context, Float> progressCheck) {
        mKey = key;
        mPoints = points;
        mName = name;
        mDescription = description;
        mProgress = null;
        mProgressCheck = progressCheck;
    }

    /**
     * Get list of game achievements whose {@link #mKey} is not contained in the given user achievements.
     *
     * @param userAchivements {@code HashMap<String, Long>} of user achievements or {@code null}
     * @return List of achievements not yet earned
     */
    public static List<GameAchievement> filterAchivements(HashMap<String, Long> userAchivements) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw.
        List<GameAchievement> achievements = new ArrayList<>(Arrays.asList(GameAchievement.values()));
        if (userAchivements != null) {
            for (String key : userAchivements.keySet()) {
                // Keys with no matching achievement are skipped. Duplicate matches only remove an
                // entry that is already gone.
                GameAchievement achievement = getAchievement(key);
                if (achievement != null) {
                    achievements.remove(achievement);
                }
            }
        }
        return achievements;
    }

    /**
     * Get {@link GameAchievement} associated with the specified achievement key {@link #mKey}.
     *
     * @param key Achievement key or {@code null}
     * @return {@link GameAchievement} or {@code null} if {@code key} is not defined in {@link GameAchievement}
     */
    @Nullable
    public static GameAchievement getAchievement(String key) {
        if (key != null) {

            for (GameAchievement achievement : GameAchievement.values()) {
                // Keys match case-insensitively, and the first matching constant wins.
                if (achievement.mKey.equalsIgnoreCase(key)) {
                    return achievement;
                }
            }
        }
        return null;
    }

    /**
     * Mark GameAchievement as earned by the logged user.
     * Sent only if {@link GameClientImpl#isEnabled()}.
     *
     * @param achievement GameAchievement earned by the user
     */
    public static void markAsEarned(GameAchievement achievement) {
        // If Game is enabled
        if (GameClientImpl.getInstance().isEnabled()) {
            // Send marked achievements
            new Thread(() -> GameClientImpl.getInstance().addUserAchivement(achievement)).start();
        }
    }

    /**
     * Get sum of driven distance read from the game distance cursor.
     *
     * @return Driven distance
     */
    private static double getSumKm() {
        // Distance comes from the game client, not from the ride content provider.
        Cursor cursor = GameClientImpl.getInstance().getDistanceCursor();
        double sum = GameClientImpl.getInstance().readDistanceCursor(cursor);
        CursorUtils.closeCursor(cursor);
        return sum;
    }

    /**
     * Get total count of stored rides.
     *
     * @param context Context to obtain database from
     * @return Count of stored rides
     */
    private static int getRidesCount(Context context) {
        Cursor cursor = context.getContentResolver().query(RideEntry.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
        int count = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        CursorUtils.closeCursor(cursor);
        return count;
    }

    /**
     * Runs content provider queries, so it must run off the main thread. Without a check it
     * returns the current mProgress, which is null unless it was set elsewhere.
     */
    @Nullable
    @WorkerThread
    public Float computeProgress(Context context) {
        if (mProgressCheck != null) {
            // Overwrites the shared value that LockedBadgeViewHolder reads when binding.
            mProgress = mProgressCheck.call(context);
        }
        return mProgress;
    }
}
