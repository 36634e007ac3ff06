/*
 * Supplies the shared weather pager base with pages that each show one location. createPage wraps
 * the given caches in a WeatherPage, and getPageItemsCount reports PAGE_ITEMS; both constructors
 * defer to the base class.
 */
package cz.quatano.oneapp.weather.car.screen.overview.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.common.adapter.BaseWeatherLocationAdapter;
import cz.quatano.oneapp.weather.car.screen.overview.adapter.page.WeatherPage;

import java.util.List;

public class LocationAdapter extends BaseWeatherLocationAdapter {

    /**
     * WeatherPage also sizes its pageItems array with this, so changing it changes how many item
     * views a page looks up and binds.
     */
    public static final int PAGE_ITEMS = 1;

    public LocationAdapter(FragmentManager fm) {
        super(fm);
    }

    public LocationAdapter(FragmentManager fm, @NonNull List<WeatherCacheWrapper> data) {
        super(fm, data);
    }

    @Override
    protected Fragment createPage(WeatherCacheWrapper... caches) {
        return WeatherPage.createPage(caches);
    }

    @Override
    protected int getPageItemsCount() {
        return PAGE_ITEMS;
    }
}
