/*
 * A pager fragment that shows weather for the locations stored in its arguments and, for the
 * current location, the car's outside temperature. The arguments are the shared state: createPage
 * writes the caches and a precomputed current-location flag, update overwrites them, and refresh,
 * onDataUpdate and getCurrentLocationWeatherWrapper read them back. The page is inflated in two
 * steps: a synchronous shell holding the progress bar, then the real layout asynchronously, after
 * which onViewAsyncCreated builds the item wrappers and calls refresh. MibClient listeners are
 * registered from update only when the new data has a current location, released otherwise and in
 * onDestroyView, and their callbacks post refresh to the UI handler.
 */
package cz.quatano.oneapp.weather.car.screen.overview.adapter.page;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.BaseTabContent;
import cz.quatano.oneapp.weather.car.screen.overview.adapter.LocationAdapter;
import cz.quatano.oneapp.weather.car.util.WeatherProvider;

public class WeatherPage extends BaseTabContent implements RefreshableFragmentPagerAdapter.UpdatablePage, DataListener<DataObject>, ClientStateListener {

    private static final String ARG_ITEMS = "items";
    /**
     * Cached so onDataUpdate can check for a current location without scanning the items on every
     * reading.
     */
    private static final String ARG_CONTAINS_CURRENT_LOC = "withCurrentLocation";

    /**
     * Comes from the shell layout but is assigned only in onViewAsyncCreated, so it is null until
     * async inflation finishes.
     */
    ProgressBar progressBar;

    private LinearLayout container;
    /**
     * Slots stay null until onViewAsyncCreated fills them from the inflated container.
     */
    private WeatherPageItem[] pageItems = new WeatherPageItem[LocationAdapter.PAGE_ITEMS];

    /**
     * Last valid reading, cleared on disconnect; refresh hands it to every item, but only a
     * current-location item shows it.
     */
    private OutsideTemperature outsideTemperature;

    /**
     * Only stores the data; no listener is registered here, so temperature readings start only
     * after a later update call that includes a current location.
     */
    public static Fragment createPage(WeatherCacheWrapper[] caches) {
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_ITEMS, caches);
        args.putBoolean(ARG_CONTAINS_CURRENT_LOC, containsCurrentLocation(caches));

        Fragment result = new WeatherPage();
        result.setArguments(args);

        return result;
    }

    /**
     * Returns false for a null or empty array, and true as soon as any wrapper reports the current
     * location.
     */
    private static boolean containsCurrentLocation(WeatherCacheWrapper[] items) {
        if (items != null && items.length > 0) {
            for (WeatherCacheWrapper w : items) {
                if (w.isCurrentLocation()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onNewArgs(@NonNull Bundle args) { /* NOOP */ }

    @Override
    public void onEditAvailabilityChanged(boolean editAvailable) { /* NOOP */ }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The shell is returned at once so the fragment has a view while the heavier page layout
        // inflates in the background.
        final FrameLayout result =  (FrameLayout) inflater.inflate(R.layout.weather_car_overview_page_async, container, false);

        AsyncLayoutInflater asyncInflater = new AsyncLayoutInflater(inflater.getContext());
        asyncInflater.inflate(R.layout.weather_car_overview_page, result, (view, resid, parent) -> {
            // Inserted at index 0 so the shell's own children, such as the progress bar, are drawn
            // above the page.
            parent.addView(view, 0);
            onViewAsyncCreated(savedInstanceState, view, parent);
        });

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, temperature and state callbacks would keep posting refreshes for a view
        // that no longer exists.
        unregisterDataListener();
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }

    public void onViewAsyncCreated(@Nullable final Bundle savedInstanceState, View view, View parent) {
        container = view.findViewById(R.id.container);

        // The progress bar lives in the shell, not in the asynchronously inflated page, hence the
        // lookup on parent.
        progressBar = parent.findViewById(R.id.progress);

        for (int i=0; i < pageItems.length; i++){
            // Item views are taken from every second child of the container: with PAGE_ITEMS = 1,
            // only child 0 is used.
            pageItems[i] = new WeatherPageItem(container.getChildAt(i*2));
        }

        // Picks up any data that update stored while the view was still inflating, since update
        // skips refresh until container is set.
        refresh();
    }

    @Override
    public <D> void update(D data) {
        // The data must be a WeatherCacheWrapper array; any other type throws ClassCastException
        // here.
        WeatherCacheWrapper[] result = (WeatherCacheWrapper[]) data;

        boolean withCurLoc = containsCurrentLocation(result);
        // Stored in the arguments rather than a field, so every reader, including refresh, sees
        // the new caches.
        getArguments().putParcelableArray(ARG_ITEMS, result);
        getArguments().putBoolean(ARG_CONTAINS_CURRENT_LOC, withCurLoc);

        if (withCurLoc) {
            registerDataListener();
        } else{
            unregisterDataListener();
        }

        /* view can be unprepared */
        if (container != null && progressBar != null) {
            refresh();
        }
    }

    /**
     * Per index: with no item only the progress bar is hidden; with a null wrapper the item is
     * hidden; an invalid cache is reloaded asynchronously with the progress bar left showing; a
     * valid cache is bound at once. A wrapper whose getCache() is null matches no branch and
     * leaves its item unchanged.
     */
    private void refresh() {
        /* view can be unprepared: a state or temperature posted before the async inflation */
        if (container == null || progressBar == null) {
            return;
        }
        WeatherCacheWrapper[] caches = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS), WeatherCacheWrapper[].class);

        if (caches != null) {
            for (int i=0; i < caches.length; i++) {
                WeatherCacheWrapper cache = caches[i];
                WeatherPageItem item = pageItems[i];
                if (item == null) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (cache == null) {
                        if (item != null) {item.setVisibility(View.INVISIBLE);}
                        progressBar.setVisibility(View.GONE);
                    } else if (cache != null && cache.getCache() != null && (!cache.getCache().isValid())) {
                        // Current-location flag first, because WeatherPageItem forwards the
                        // temperature only when the flag is already set.
                        item.setCurrentLocation(cache.isCurrentLocation());
                        item.setOutsideTemperature(outsideTemperature);
                        loadWeatherPageAsync(mAsync, mUi, cache.getCache(), item);
                    } else if (cache != null && cache.getCache() != null) {
                        item.setCurrentLocation(cache.isCurrentLocation());
                        item.setOutsideTemperature(outsideTemperature);
                        item.bindView(cache.getCache());
                        item.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Fetches fresh weather for an invalid cache, then binds and shows the item and hides the
     * progress bar.
     */
    private void loadWeatherPageAsync(final Handler async, final Handler ui, final WeatherCache cache, final WeatherPageItem item) {
        final WeatherProvider.Listener listener = new WeatherProvider.Listener() {
            @Override
            public void onWeatherObtained(Weather weather) {
                // The fetched weather is written into the cache object itself, so the bind below
                // and the later update both use it.
                cache.setWeather(weather);

                item.bindView(cache);
                item.setVisibility(View.VISIBLE);
                // cache.update runs on the async handler instead of on the thread that delivered
                // the result.
                async.post(() -> {
                    cache.update(getContext());
                });

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(WeatherProvider.Error error) {
                // On failure the old cache is still bound and shown, so the item does not stay
                // hidden behind the progress bar.
                ThreadUtils.runOnMainThread(() -> {
                    item.bindView(cache);
                    item.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }, null);
            }
        };

        WeatherProvider.getWeatherAsync(async, ui, cache, listener);
    }

    @Override
    public void onStateChanged(ClientState state) {
        // Only DISCONNECTED is handled; it drops the stale temperature so the current-location
        // item no longer shows it.
        switch (state.state) {
            case DISCONNECTED:
                mUi.post(() -> {
                    // The post may run after the fragment is detached, so the check is made when
                    // the post runs rather than when it is made.
                    if (isAdded()) {
                        outsideTemperature = null;
                        refresh();
                    }
                });
                break;
        }

    }

    @Override
    public void onDataUpdate(@NonNull DataObject data) {
        // Readings are ignored unless the stored items include a current location.
        if (getArguments().getBoolean(ARG_CONTAINS_CURRENT_LOC, false)) {
            WeatherCacheWrapper currentLocPage = getCurrentLocationWeatherWrapper();

            if (data instanceof OutsideTemperature) {
                OutsideTemperature temp = (OutsideTemperature) data;
                // A reading without state or unit, or with a state other than valid, is dropped
                // and the previous temperature stays shown.
                if (isAdded() && currentLocPage != null &&
                        temp.getState() != null && temp.getUnit() != null &&
                        temp.getState() == TemperatureState.valid) {
                    outsideTemperature = temp;
                    mUi.post(() -> refresh());
                }
            }
        }
    }

    /**
     * Returns the first wrapper flagged as current location, or null when there is none or the
     * stored array is null or empty.
     */
    public WeatherCacheWrapper getCurrentLocationWeatherWrapper() {
        WeatherCacheWrapper[] caches = MiscUtils.castArray(getArguments().getParcelableArray(ARG_ITEMS), WeatherCacheWrapper[].class);
        if (caches != null && caches.length > 0) {
            for (WeatherCacheWrapper cache : caches) {
                if (cache.isCurrentLocation()) {
                    return cache;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the application has no MIB client.
     */
    private void unregisterDataListener() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.releaseDataListener(this);
            mibDataClient.releaseClientStateListener(this);
        }
    }

    private void registerDataListener() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();

        if (mibDataClient != null) {
            // Subscribes only to OutsideTemperature, so onDataUpdate receives no other data types.
            mibDataClient.addDataListener(this, OutsideTemperature.class);
            mibDataClient.addClientStateListener(this);
        }
    }

}
