/*
 * Favourites-only version of the station list tab. It keeps TankstellenTab's layout, toolbar and
 * click handling and changes only the fragment placed in the content container: a
 * TankstellenFragment whose arguments set "extra.favorites.only" to true. Its tag and Gtm value
 * also differ.
 */
package cz.beldavik.oneapp.clevertanken.screen.car.tab;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.fragments.TankstellenFragment;

/**
 * Fragment Tab for displaying only Favorite Fuel Stations. This only shows a FuelStation Fragment.
 */
public class FavoritesTab extends TankstellenTab {

    public static final String TAG = "FavoritesTab";

    private TankstellenFragment fragment;

    public FavoritesTab() {
        super();
    }

    @Override
    public void insertFragment() {
        // The fragment is created and committed synchronously only once. Without arguments it
        // would show every station, as the base tab does.
        if (fragment == null) {
            fragment = new TankstellenFragment();
            Bundle args = new Bundle();
            args.putBoolean("extra.favorites.only", true);
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commitNow();
        }
    }

    @Override
    protected String getStringTag() {
        return TAG;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_clevertanken_favorites";
    }
}
