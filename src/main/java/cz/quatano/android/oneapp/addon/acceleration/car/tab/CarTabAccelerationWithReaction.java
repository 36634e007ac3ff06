/*
 * Supplies the shared acceleration tab with the reaction leaderboard tracking value and turns
 * reaction measuring on, so the tab lists and measures records with reaction times.
 */
package cz.quatano.android.oneapp.addon.acceleration.car.tab;

import android.support.annotation.Nullable;

/**
 * Class representing reaction tab with acceleration results
 *
 */

public class CarTabAccelerationWithReaction extends CarTabAccelerationBase {

    @Override
    @Nullable
    protected String getGtmValue() {
        return "carmode_acc_leaderboard_reaction";
    }

    @Override
    protected boolean isReactionMeasuring() {
        return true;
    }

}
