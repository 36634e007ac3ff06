/*
 * Supplies the shared acceleration tab with a leaderboard tracking value and turns reaction
 * measuring off, so only records without reaction are loaded and measured.
 */
package cz.quatano.android.oneapp.addon.acceleration.car.tab;

import android.support.annotation.Nullable;

/**
 * Class representing tab with acceleration results
 *
 */

public class CarTabAcceleration extends CarTabAccelerationBase {

    @Override
    @Nullable
    protected String getGtmValue() {
        return "carmode_acc_leaderboard";
    }

    @Override
    protected boolean isReactionMeasuring() {
        return false;
    }
}
