/*
 * Pages through car add-on launchers with the given screens excluded and no favorites page, and
 * builds each page as a ChooseFavoritePageFragment that gets that page's launcher names together
 * with the favorite id.
 */
package cz.quatano.android.oneapp.lib.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.lib.fragment.car.application.ChooseFavoritePageFragment;

/**
 * Extension of {@link CarAddonLaunchersPagerAdapter} whose pages are {@link ChooseFavoritePageFragment}s for the
 * given favorite.
 */
public class CarAddonFilteredLaunchersPagerAdapter extends CarAddonLaunchersPagerAdapter {

    private final long mFavoriteId;

    public CarAddonFilteredLaunchersPagerAdapter(Context context, FragmentManager mFragmentManager,
                                                 String[] filtered, long favoriteId) {
        super(context, mFragmentManager, filtered);
        mFavoriteId = favoriteId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFavoritesScreenCount() {
        // With no favorites pages, page 0 starts at launcher index 0.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment createItem(int position) {
        return ChooseFavoritePageFragment.newInstance(getPageData(position), mFavoriteId);
    }
}
