/*
 * Shows up to PAGE_ITEMS saved locations as rows, each with an address and either a delete button
 * or a current-location marker. The wrappers live in the fragment arguments, so createPage and
 * update only write the array there, and refresh redraws from it once the view exists.
 * onViewCreated binds the row helpers to the layout children and runs the first refresh. A delete
 * click calls the inherited delete and then reports the entry's position to the listener set by
 * setOnDeleteAction.
 */
package cz.quatano.oneapp.weather.car.screen.edit.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.BaseTabContent;
import cz.quatano.oneapp.weather.car.screen.edit.adapter.EditLocationsAdapter;

import rx.functions.Action1;

public class EditLocationPage extends BaseTabContent
        implements RefreshableFragmentPagerAdapter.UpdatablePage {

    private static final String ARG_ITEMS = "items";

    /**
     * One row helper per slot, sized by the adapter's items-per-page constant so both agree on the
     * page size.
     */
    private EditLocationPageItem[] pageItems = new EditLocationPageItem[EditLocationsAdapter.PAGE_ITEMS];

    private LinearLayout container;

    private Action1<Integer> onDeleteAction;

    public static EditLocationPage createPage(WeatherCacheWrapper[] wrappers){
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_ITEMS, wrappers);
        EditLocationPage fragment = new EditLocationPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_car_edit_locations_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container = (LinearLayout) view.findViewById(R.id.container);

        // Rows and dividers alternate in the container: row i is child 2i and its divider is child
        // 2i-1, so for i = 2 the row is child 4 and the divider child 3. The first row has no
        // divider.
        for (int i = 0; i < pageItems.length; i++) {
            if (i == 0){
                pageItems[0] = new EditLocationPageItem(container.getChildAt(0), null);
            } else {
                pageItems[i] = new EditLocationPageItem(container.getChildAt(i * 2),
                        container.getChildAt((i * 2) - 1));
            }
        }

        refresh();
    }

    @Override
    public <D> void update(D data) {
        // The array is stored first so that a page without a view yet gets it from onViewCreated.
        // The cast throws if data is not a WeatherCacheWrapper array.
        getArguments().putParcelableArray(ARG_ITEMS, (WeatherCacheWrapper[]) data);
        if (container != null){
            refresh();
        }
    }

    private void refresh() {
        WeatherCacheWrapper[] wrappers = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS),
                WeatherCacheWrapper[].class);

        if (wrappers != null){
            // Walks the wrapper array, not the rows, so it expects at most PAGE_ITEMS entries.
            // Rows past the array's length keep their previous state.
            for (int i = 0; i < wrappers.length; i++) {
                WeatherCacheWrapper wrapper = wrappers[i];
                EditLocationPageItem item = pageItems[i];
                if (item != null && wrapper != null){
                    WeatherCache cache = wrapper.getCache();
                    item.setCurrentLocation(wrapper.isCurrentLocation());
                    item.setAddress(cache.getLocation(), cache.getCountry());
                    item.setVisibility(View.VISIBLE);
                    // Current-location rows get no delete listener, and setCurrentLocation has
                    // already hidden their button.
                    if (!wrapper.isCurrentLocation()){
                        item.setOnDeleteLocationAction(view -> {
                            // The entry's stored position, not the row index, goes to the
                            // listener, which the adapter uses as its list index.
                            delete(cache.getId(), cache.getPosition());
                            if (onDeleteAction != null){
                                onDeleteAction.call(cache.getPosition());
                            }
                        });
                    }
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onNewArgs(@NonNull Bundle args) {

    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }

    public void setOnDeleteAction(Action1<Integer> action){
        this.onDeleteAction = action;
    }

}
