/*
 * Shows the current location and the saved weather locations as pages of a vertical pager,
 * switching to the empty-state or no-connection layout as needed. Two sources feed it: a cursor
 * loader over the weather table and Weather updates from the MIB data client. A Weather update is
 * geocoded on the background handler when its coordinates change, then turned into a
 * current-location wrapper on the UI handler and shown at once while the loader restarts. Each
 * load result rebuilds the adapter with that wrapper first and the saved rows after it.
 */
package cz.quatano.oneapp.weather.car.screen.overview;

import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.addonlib.tools.utils.SyncLoaderHelper;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.BaseWeatherScreen;
import cz.quatano.oneapp.weather.car.screen.edit.WeatherEditLocationsDialog;
import cz.quatano.oneapp.weather.car.screen.overview.adapter.LocationAdapter;
import cz.quatano.oneapp.weather.car.util.TimeZoneMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenOverview extends BaseWeatherScreen implements LoaderManager.LoaderCallbacks<Cursor>,
        DataListener<DataObject> {

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces this fragment's
     * single weather query.
     */
    private static final int LOADER_ID = 2;
    private static final String MODEL_ARRAY_LIST = "array_list";
    public static final String ARG_POSITION = "position";
    public static final String ARG_RELOAD = "removeItem";
    public static final int POSITION_NONE = Integer.MIN_VALUE;

    private LocationAdapter adapter;

    private VerticalPagerBundle pager;
    private BottomNavigationButton editButton;

    private RelativeLayout noWeatherPlacesLayout;
    private LinearLayout noConnectionDataLayout;
    private RelativeLayout mDataLayout;
    private RelativeLayout rootDataLayout;

    /**
     * The Weather behind the current-location page, compared with the next update to decide
     * whether geocoding must run again.
     */
    private Weather lastWeather;

    /**
     * Built from the latest Weather update and null until the first one arrives. When set, it is
     * placed first in every adapter list.
     */
    private WeatherCacheWrapper currentWeatherWrapper;

    /**
     * Geocoder results for the last coordinates. The first entry supplies the country of the
     * current-location entry.
     */
    private ArrayList<Address> addresses;
    private Button buttonAddNewLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_screen_location, container, false);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_weather_location";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With pager null, refreshAdapter does nothing for UI posts that run after the view is
        // gone.
        pager = null;
        adapter = null;
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            // Releases the listener added in onViewCreated so that updates stop reaching a
            // fragment without views.
            mibDataClient.releaseDataListener(this);
        }
    }

    @Override
    protected void onConnectivityChanged(boolean isAvailable) {
        // Acts only after onViewCreated has bound both layouts; earlier calls have no effect.
        if (rootDataLayout != null && noConnectionDataLayout != null) {
            rootDataLayout.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
            noConnectionDataLayout.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
            if (isAvailable) {
                // Reloads the saved locations when the connection returns.
                getLoaderManager().restartLoader(LOADER_ID, null,this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SyncLoaderHelper.synchronize(Application.getInstance());
    }

    @Override
    public int getTabContentContainerResId() {
        return 0;
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        return null;
    }

    @Override
    public void onEditAvailabilityChanged(boolean available){
        if (editButton != null){
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            editButton.setVisibility(available ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootDataLayout = (RelativeLayout) view.findViewById(R.id.rootDataLayout);

        editButton = (BottomNavigationButton) view.findViewById(R.id.location_add);
        noConnectionDataLayout = (LinearLayout) view.findViewById(R.id.weather_no_connection);
        mDataLayout = (RelativeLayout) view.findViewById(R.id.weather_data);
        noWeatherPlacesLayout = (RelativeLayout) view.findViewById(R.id.noWeatherDataLayout);

        editButton.setOnClickListener(view1 -> onEditButtonClick());

        buttonAddNewLocation = (Button) view.findViewById(R.id.buttonAddNewLocation);
        buttonAddNewLocation.setOnClickListener(view1 -> onAddFavoriteLocationButtonClick());

        pager = (VerticalPagerBundle) view.findViewById(R.id.location_pager);
        pager.setPageTransformer(true, new CarHomeScreenPageTransformer());

        adapter = new LocationAdapter(getChildFragmentManager());

        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if(mibDataClient != null){
            // Registers for Weather objects only, though onDataUpdate still checks the type.
            mibDataClient.addDataListener(this, Weather.class);
        }
        // initLoader reuses an existing loader with this id, or creates one through
        // onCreateLoader.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(MODEL_ARRAY_LIST, addresses);
    }

    @Override
    public void onDataUpdate(@NonNull DataObject updated) {
        if (updated instanceof Weather) {
            final Weather weather = (Weather) updated;
            // Updates that arrive while the fragment is not attached are ignored.
            if (isAdded()) {
                // Geocoder lookups are synchronous and may block, so they run on mAsync and only
                // the view work is posted to mUi.
                mAsync.post(() -> {
                    if (shouldReloadAddresses(weather)){
                        Geocoder geocoder = new Geocoder(Application.getInstance(), Locale.getDefault());
                        try {
                            addresses = (ArrayList)
                                    geocoder.getFromLocation(weather.getLatitude(), weather.getLongitude(), 1);
                        } catch (IOException e) {
                            // On failure, addresses keeps its previous value, so the country may
                            // be missing or come from an earlier lookup.
                            e.printStackTrace();
                        }
                    }

                    mUi.post(() -> {
                        // The fragment may have been detached while geocoding ran, so the UI step
                        // checks again.
                        if (!isAdded()) {
                            return;
                        }
                        currentWeatherWrapper = getWeatherCacheByCurrentLocation(weather);

                        if (null != currentWeatherWrapper){
                            // Restarting the query makes onLoadFinished rebuild the pager with the
                            // saved locations after the new current-location entry.
                            getLoaderManager().restartLoader(LOADER_ID,null,ScreenOverview.this);
                            List<WeatherCacheWrapper> caches = new ArrayList<>();
                            caches.add(currentWeatherWrapper);
                            // Shows the current location alone right away, before the query result
                            // arrives.
                            refreshAdapter(new LocationAdapter(getChildFragmentManager(), caches));
                            // Stored after the pager update so that a later update at the same
                            // coordinates skips geocoding.
                            lastWeather = weather;
                        }
                    });
                });
            }
        }
    }

    private void onWeatherLoaded(List<WeatherCache> cache) {
        // Pager work runs on the UI handler and is skipped if the fragment is no longer attached.
        mUi.post(() -> {
            if (isAdded()) {
                refreshAdapter(new LocationAdapter(getChildFragmentManager(), getWeatherLocations(cache)));
            }
        });
    }

    private List<WeatherCacheWrapper> getWeatherLocations(List<WeatherCache> addresses) {
        List<WeatherCacheWrapper> list = new ArrayList<>();
        // The current location always comes first. With it set and two saved rows the list is
        // [current, row1, row2]; with neither, the list is empty.
        if (currentWeatherWrapper != null){
            list.add(currentWeatherWrapper);
        }
        if (addresses != null && !addresses.isEmpty()) {
            for (WeatherCache cache : addresses) {
                list.add(new WeatherCacheWrapper(cache));
            }
        }
        return list;
    }

    private void onEditButtonClick() {
        Bundle args = null;
        // The dialog gets the current-location entry when one is known; otherwise it opens with no
        // arguments.
        if (currentWeatherWrapper != null){
            args = new Bundle();
            args.putParcelable(WeatherEditLocationsDialog.ARG_WEATHER_CACHES, currentWeatherWrapper);
        }
        Application.getInstance().showFullscreenDialog(WeatherEditLocationsDialog.class, args, null);
    }

    private void refreshAdapter(LocationAdapter adapter) {
        if (pager != null) {
            // The page index is read before the swap so the pager returns to the same index after
            // rebuilding.
            int position = pager.getCurrentItem();
            pager.setAdapter(new LocationAdapter(getChildFragmentManager(), new ArrayList<>()));
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);
            this.adapter = adapter;
            pager.getAdapter().notifyDataSetChanged();
            // The scroll bar appears only when there is more than one page.
            pager.showScrollBar(this.adapter.getCount() > 1);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects weather rows whose route column is not "1", ordered by the position column, so
        // the pages follow the saved order.
        return new CursorLoader(getContext(),
                DbProvider.WEATHER_URI,
                null,
                "route <> ? ",
                new String[]{"1"},
                "position");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mUi.post(() -> {
            // A null or empty cursor counts as no saved locations.
            boolean isLocations = (data != null) && (data.getCount() != 0);
            List<WeatherCache> addresses = new ArrayList<>();
            if (isLocations) {
                showNoWeatherPlacesLayout(false);
                // Each row becomes a WeatherCache in cursor order, that is, by position.
                if (data.moveToFirst()) {
                    do {
                        WeatherCache address = WeatherCache.from(data);
                        addresses.add(address);
                    } while (data.moveToNext());
                }
                onWeatherLoaded(addresses);
            } else {
                // With no saved rows but a known current location, the pager still shows that
                // single page instead of the empty state.
                if (currentWeatherWrapper != null) {
                    showNoWeatherPlacesLayout(false);
                    onWeatherLoaded(addresses);
                } else {
                    // With neither saved rows nor a current location, only the empty-state layout
                    // is shown.
                    showNoWeatherPlacesLayout(true);
                }
            }
        });
    }

    /**
     * Shows the empty-state layout instead of the data layout, or the other way round.
     *
     * @param isVisible whether the empty-state layout is shown
     */
    private void showNoWeatherPlacesLayout(boolean isVisible) {
        noWeatherPlacesLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mDataLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private boolean shouldReloadAddresses(Weather weather){
        // Geocodes again when nothing is cached, no Weather has been shown yet, or either
        // coordinate differs exactly from the last one. An update at the same latitude and
        // longitude returns false and reuses addresses.
        return this.addresses == null ||
                this.addresses.isEmpty() ||
                this.lastWeather == null ||
                weather.getLatitude() != this.lastWeather.getLatitude() ||
                weather.getLongitude() != this.lastWeather.getLongitude();
    }
    public WeatherCacheWrapper getWeatherCacheByCurrentLocation(Weather weather){
        // The time zone comes from the coordinates, not the geocoder, so it is set even when
        // geocoding failed.
        String timeZone = TimeZoneMapper.latLngToTimezoneString(weather.getLatitude(), weather.getLongitude());
        // The country comes from the first geocoded address when one exists.
        String country = addresses == null || addresses.isEmpty() ? "" : addresses.get(0).getCountryName();
        WeatherCache weatherCache = new WeatherCache(weather.getLatitude(),
                weather.getLongitude(),
                weather.getLocation(),
                country,
                false,
                weather,
                0,
                timeZone);

        return new WeatherCacheWrapper(true, weatherCache);
    }
    private void onAddFavoriteLocationButtonClick() {
        // Opens the same dialog as the edit button, but without the current-location entry.
        Application.getInstance().showFullscreenDialog(WeatherEditLocationsDialog.class, null, null);
    }
}
