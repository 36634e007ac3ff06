/*
 * Plain acceleration variant of BaseAccelerationScreen: it titles itself by the app's unit system,
 * reports its own getGtmValue string and tells the base class it does not measure reaction time.
 */
package cz.quatano.android.oneapp.addon.acceleration.auto.screen;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

public class AccelerationScreen extends BaseAccelerationScreen {

    @StringRes
    @Override
    public int getScreenTitle() {
        // Any unit setting other than METRIC, including null, gives the mph title.
        return App.getInstance().getAddonManager().getUnits() == AppUnitEnum.METRIC
                ? R.string.acceleration_auto_menu_title_acceleration_kmh : R.string.acceleration_auto_menu_title_acceleration_mph;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_acc_leaderboard";
    }

    @Override
    protected boolean isReactionMeasuring() {
        return false;
    }
}
