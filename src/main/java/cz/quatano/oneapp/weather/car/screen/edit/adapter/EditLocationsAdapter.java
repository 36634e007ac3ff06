/*
 * Builds edit pages of three location wrappers each and links every page's delete callback back to
 * the adapter's list.
 */
package cz.quatano.oneapp.weather.car.screen.edit.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.common.adapter.BaseWeatherLocationAdapter;
import cz.quatano.oneapp.weather.car.screen.edit.page.EditLocationPage;

import java.util.List;

public class EditLocationsAdapter extends BaseWeatherLocationAdapter {

    /**
     * How many items will show on each {@link cz.quatano.oneapp.weather.car.screen.edit.page.EditLocationPage}
     */
    public static final int PAGE_ITEMS = 3;

    public EditLocationsAdapter(FragmentManager fm, @NonNull List<WeatherCacheWrapper> wrappers) {
        super(fm, wrappers);
    }

    @Override
    protected EditLocationPage createPage(WeatherCacheWrapper... wrappers) {
        EditLocationPage page = EditLocationPage.createPage(wrappers);
        page.setOnDeleteAction(position -> {
            List<WeatherCacheWrapper> data = EditLocationsAdapter.this.getData();
            // Guards the removal against an index outside the list: with 4 items, position 4 gives
            // 4 > 3, so the adapter only refreshes.
            if (data == null || data.isEmpty() || position > data.size() - 1){
                EditLocationsAdapter.this.notifyDataSetChanged();
            } else {
                // The int cast selects List.remove(int index); with the boxed Integer,
                // remove(Object) would be chosen and search for an equal element instead.
                data.remove((int)position);
                EditLocationsAdapter.this.setData(data);
            }
        });
        return page;
    }

    @Override
    protected int getPageItemsCount() {
        return PAGE_ITEMS;
    }

}
