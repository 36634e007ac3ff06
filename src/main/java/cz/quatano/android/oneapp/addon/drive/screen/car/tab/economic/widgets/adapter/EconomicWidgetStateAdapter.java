/*
 * Supplies the two pages of the efficiency widget pager, each an EconomicWidgetFragment built
 * through its init factory.
 */
package cz.quatano.android.oneapp.addon.drive.screen.car.tab.economic.widgets.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.quatano.android.oneapp.addon.drive.screen.car.tab.economic.widgets.EconomicWidgetFragment;

/**
 * <p>
 *     Economic Widget pager adapter. Provides fragments for efficiency widget screens.
 * </p>
 */
public class EconomicWidgetStateAdapter extends FragmentStatePagerAdapter {

    private static final int COUNT = 2;

    public EconomicWidgetStateAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gets widget id 0; every other position, in practice 1 because COUNT is 2,
        // gets id 1.
        switch (position) {
            case 0:
                return EconomicWidgetFragment.init(0);
            default:
                return EconomicWidgetFragment.init(1);
        }
    }

    @Override
    public int getCount() {
        return COUNT;
    }
}
