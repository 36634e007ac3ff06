/*
 * Fullscreen dialog that shows the saved weather locations in a vertical pager and lets the user
 * search for new ones and add them. A cursor loader reads the saved rows from
 * DbProvider.WEATHER_URI, and onWeatherLoaded puts the current-location entry from the arguments
 * first, then builds a fresh EditLocationsAdapter on the main thread. Typing into the search field
 * geocodes the text on a background HandlerThread and posts clickable result rows back through a
 * main-looper Handler. Picking a row fetches weather for it and inserts a row at pagerPosition,
 * while delete removes a row and shifts later positions down; both write the position column that
 * the loader sorts by.
 */
package cz.quatano.oneapp.weather.car.screen.edit;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.utils.CarHomeScreenPageTransformer;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.edit.adapter.EditLocationsAdapter;
import cz.quatano.oneapp.weather.car.util.TimeZoneMapper;
import cz.quatano.oneapp.weather.car.util.WeatherProvider;
import cz.quatano.oneapp.weather.sync.WeatherSyncUtils;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings for a prefered places for which you want to get weather forecasts.
 */
public class WeatherEditLocationsDialog
        extends AddonFullscreenDialog
        implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>
{
    public static final String ARG_WEATHER_CACHES = "weatherCaches";


    /**
     * Size passed, together with the last GPS position, to WhateverUtils.toBounds to build the box
     * for the nearby geocoder search in loadHints.
     */
    private static final int LOCAL_SEARCH_AREA_M = 1000000;
    /**
     * Max. results count to display.
     */
    private static final int MAX_RESULTS = 5;
    /**
     * Identifies the cursor loader for saved locations within this fragment's LoaderManager.
     */
    private static final int LOADER_ID = 268;
    /**
     * Current-location entry taken from the arguments. When present, it is always placed first in
     * the pager list, ahead of the saved rows.
     */
    private WeatherCacheWrapper currentWeatherWrapper;
    /**
     * Registered in onResume and unregistered in onPause, so it only reports while the dialog is
     * resumed. Each broadcast is forwarded to onConnectivityChanged.
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            boolean connected = isConnectedToInternet( context );
            onConnectivityChanged( connected );
        }
    };
    /**
     * mUi runs on the main looper and handles view updates; mAsync runs on mAsyncThread and
     * handles geocoding and weather requests. Both are created in onCreate.
     */
    protected Handler mUi;
    protected Handler mAsync;
    protected HandlerThread mAsyncThread;
    /**
     * Position stored on a newly added row. onWeatherLoaded sets it to the number of entries
     * shown, current location included, so new rows go after the existing ones.
     */
    int pagerPosition;
    EditText      locationEditText;
    /**
     * When true, a new row is written without shifting other positions and without touching the
     * last-update time. The flag is also passed to the WeatherCache constructor.
     */
    boolean mAddingTarget = false;
    private VerticalPagerBundle   pager;
    private LinearLayout          searchResultLayout;
    private Button                addLocationButton;
    private BottomNavigationButton closeButton;
    private View editLocationsView;
    private View addNewLocationView;
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.weather_car_edit_locations_dialog, container, false );
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // Runs after onViewCreated, so pager and the layout views are already bound. If there are
        // arguments but no current-location wrapper, the dialog opens straight into the search
        // panel.
        if( getArguments() != null )
        {
            currentWeatherWrapper = getArguments().getParcelable(ARG_WEATHER_CACHES);
            if( currentWeatherWrapper != null )
            {
                pager.setVisibility( View.VISIBLE );

            }
            else
            {
                showAddNewLocationView( true );
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        pager = null;
        // quitSafely lets messages that are already due on the thread finish before its looper
        // stops.
        if (mAsyncThread != null) {
            mAsyncThread.quitSafely();
            mAsyncThread = null;
        }

    }

    /**
     * Removes the row with the given id, then closes the gap in the ordering. With positions 0, 1,
     * 2, 3 and position 1 deleted, the rows at 2 and 3 become 1 and 2. It then stamps the
     * last-update time and tags the action for analytics.
     */
    protected void delete( int idToDelete, int position )
    {
        if( getContext() == null )
        {
            return;
        }
        getContext().getContentResolver().delete( DbProvider.WEATHER_URI, BaseColumns._ID + " = ?", new String[]{ String.valueOf(
                idToDelete ) } );
        rawQuery("UPDATE weather_cache SET position = position - 1 WHERE position >= " +  position,null);
        WeatherSyncUtils.setLastUpdate( getContext(), System.currentTimeMillis(), true );
        CtaNames.tagCta( getContext(), "weather", "delete" );

    }

    private void onAddButtonClick()
    {
        showAddNewLocationView( true );
    }

    /**
     * Switches between the saved-locations list and the search panel and shows or hides the
     * keyboard to match. clearResults also empties the search field, which fires afterTextChanged
     * with empty text.
     */
    private void showAddNewLocationView( boolean show )
    {
        editLocationsView.setVisibility( show ? View.GONE : View.VISIBLE );
        addNewLocationView.setVisibility( show ? View.VISIBLE : View.GONE );

        if( !show )
        {
            hideKeyboard();
        }
        else
        {
            showKeyabord();
        }

        clearResults();


    }

    @Override
    public boolean onBackPressed()
    {
        // Back first closes an open search panel instead of dismissing the whole dialog.
        if( addNewLocationView != null && addNewLocationView.getVisibility() == View.VISIBLE )
        {
            showAddNewLocationView( false );
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The worker thread and both handlers are created once and then reused by every later
        // background post.
        if( mAsync == null )
        {
            mAsyncThread = new HandlerThread( "weatherThread" );
            mAsyncThread.start();
            mAsync = new Handler( mAsyncThread.getLooper() );
        }
        if( mUi == null )
        {
            mUi = new Handler( Looper.getMainLooper() );
        }
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        editLocationsView = view.findViewById(R.id.editLocationsLayout);
        addNewLocationView = view.findViewById(R.id.addNewLocationLayout);
        pager = view.findViewById( R.id.pagerBundle );
        pager.setPageTransformer( true, new CarHomeScreenPageTransformer() );
        closeButton = view.findViewById( R.id.closeButton );
        closeButton.setOnClickListener( event -> dismiss( Application.getInstance() ) );
        addLocationButton = view.findViewById( R.id.addLocationButton );
        addLocationButton.setOnClickListener( event -> onAddButtonClick() );

        locationEditText = view.findViewById( R.id.city_name );
        locationEditText.addTextChangedListener( this );

        searchResultLayout = view.findViewById( R.id.results_layout );

        View closeView = view.findViewById( R.id.close );
        closeView.setOnClickListener( v -> onCloseClick( true ) );
        // Started only after all views are bound, because onLoadFinished checks editLocationsView
        // and its result updates pager.
        getLoaderManager().initLoader( LOADER_ID, null, this );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getContext().registerReceiver( mConnectionReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getContext().unregisterReceiver( mConnectionReceiver );
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {

    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {

    }

    public void clearResults()
    {
        if( searchResultLayout != null )
        {
            // Clearing the text triggers afterTextChanged, whose empty-text branch removes the
            // result views as well.
            locationEditText.setText( "" );
            searchResultLayout.removeAllViews();
        }
    }

    private void hideKeyboard()
    {
        if( getActivity() != null )
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService( Context.INPUT_METHOD_SERVICE );
            inputManager.hideSoftInputFromWindow( locationEditText.getWindowToken(), 0 );
        }

    }

    private void showKeyabord()
    {
        if( getActivity() != null )
        {
            locationEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.showSoftInput( locationEditText, InputMethodManager.SHOW_IMPLICIT );
        }
    }

    private void onLocationLoaded( final Address value, final String selectedName )
    {
        // The time zone is worked out up front from the address coordinates and stored with the
        // new row.
        String timeZoneCode = TimeZoneMapper.latLngToTimezoneString( value.getLatitude(), value.getLongitude() );

        WeatherProvider.getWeather( mAsync, null, value.getLatitude(), value.getLongitude(), new WeatherProvider.Listener()
        {
            @Override
            public void onWeatherObtained( final Weather weather )
            {
                if( getContext() == null )
                {
                    return;
                }

                if( ! mAddingTarget )
                {
                    // Shift the following positions to make room for the new location
                    rawQuery("UPDATE weather_cache SET position = position + 1 WHERE position >= " + pagerPosition, null);
                }

                // The new row takes pagerPosition, which the shift above has just freed when no
                // target is being added. For example, with pagerPosition 3 a row at position 3
                // moves to 4 and the new row takes 3.
                WeatherCache cache = new WeatherCache( value.getLatitude(), value.getLongitude(),
                        selectedName,
                        value.getCountryName(),
                        mAddingTarget,
                        weather,
                        pagerPosition, timeZoneCode
                );

                ContentValues values = cache.toContentValues();
                Uri inserted = getContext().getContentResolver().insert( DbProvider.WEATHER_URI, values );
                // A null URI from insert is treated as failure (id -1), which skips the analytics
                // tag and the last-update stamp. The search panel is still closed below.
                long id = inserted != null ? ContentUris.parseId( inserted ) : -1;

                if( id != -1 )
                {
                    CtaNames.tagCta( App.getInstance(), "weather", "edit" );

                    if( ! mAddingTarget )
                    {

                        WeatherSyncUtils.setLastUpdate( getContext(), System.currentTimeMillis(), true );
                    }
                }
                // View changes go through mUi so that they run on the main thread.
                mUi.post( () -> {
                    locationEditText.setText( "" );
                    onCloseClick( true );
                } );
            }

            @Override
            public void onFailure( WeatherProvider.Error error )
            {
                // The no-place message is shown only while the fragment is still attached.
                if( isAdded() )
                {
                    mUi.post( () -> onLocationInvalid() );
                }
            }
        } );
    }

    /**
     * Passing true hides the search panel and shows the list again; passing false opens the panel.
     */
    final void onCloseClick( boolean closed )
    {
        showAddNewLocationView( !closed );
    }

    @Override
    public void afterTextChanged( Editable s )
    {
        // Leading and trailing spaces are ignored, so a blank field clears the results without a
        // lookup.
        String text = s.toString().trim();
        if( TextUtils.isEmpty( text ) )
        {
            searchResultLayout.removeAllViews();
            return;
        }
        if( isAdded() )
        {
            // Each change posts its own lookup. The single worker thread runs them in order and
            // each posts its own results, so the screen ends up showing the latest finished query.
            loadHints( text );
        }
    }

    private void loadHints( final String expr )
    {
        // Geocoder calls block on the network, so they run on mAsync and only their outcome is
        // posted to mUi.
        mAsync.post( () -> {
            Geocoder coder = new Geocoder( Application.getInstance() );
            try
            {
                List<Address> nearbyAddress = null;
                GpsInformation gpsInformation = (GpsInformation) MibDataBus.getInstance().getLastSignalData( GpsInformation.class );
                // When a GPS position is known, a search limited to the area around it runs first.
                // The global search below always runs afterwards.
                if (gpsInformation != null)
                {
                    LatLngBounds bounds = WhateverUtils.toBounds( new LatLng( gpsInformation.getLatitude(), gpsInformation.getLongitude() ), LOCAL_SEARCH_AREA_M );
                    nearbyAddress = coder.getFromLocationName(
                            expr,
                            MAX_RESULTS,
                            bounds.southwest.latitude,
                            bounds.southwest.longitude,
                            bounds.northeast.latitude,
                            bounds.northeast.longitude
                    );
                }
                List<Address> otherAddresses = coder.getFromLocationName( expr, MAX_RESULTS );
                List<Address> finalAddresses = new ArrayList<>();
                // Nearby results go first. Each global result is then added only if its text
                // before the first comma differs from that of every nearby result. For example, a
                // global entry reading "Newtown, Region" is dropped if any nearby entry also
                // starts with "Newtown".
                if( nearbyAddress != null )
                {
                    finalAddresses.addAll( nearbyAddress );
                    if( otherAddresses != null )
                    {
                        for( Address other : otherAddresses )
                        {
                            boolean unique = true;
                            for( Address nearby : nearbyAddress )
                            {
                                String otherCity = getLocalityName( other ).split( "," )[0];
                                String nearbyCity = getLocalityName( nearby ).split( "," )[0];
                                if( WhateverUtils.objEquals( otherCity, nearbyCity ) )
                                {
                                    unique = false;
                                    break;
                                }
                            }
                            if( unique )
                            {
                                finalAddresses.add( other );
                            }
                        }
                    }

                }
                else if( otherAddresses != null )
                {
                    // Without a GPS position, the global results are used as they are.
                    finalAddresses.addAll( otherAddresses );
                }

                // An empty merge and an IOException both end in the no-place message, each shown
                // only while the fragment is attached.
                if( finalAddresses.isEmpty() )
                {
                    if( isAdded() )
                    {
                        mUi.post( () -> onLocationInvalid() );
                    }
                }
                else
                {
                    if( isAdded() )
                    {
                        mUi.post( () -> showResults( finalAddresses ) );
                    }
                }
            }
            catch( IOException e )
            {
                e.printStackTrace();
                if( isAdded() )
                {
                    mUi.post( () -> onLocationInvalid() );
                }
            }
        } );
    }

    private void showResults( List<Address> results )
    {
        if( getContext() == null )
        {
            return;
        }
        searchResultLayout.removeAllViews();
        for( final Address address : results )
        {
            // Each row shows all address lines joined together, but a click stores only the part
            // before the first comma as the location name.
            final String name = getLocalityName( address );
            final TextView textView = (TextView) LayoutInflater.from( getContext() ).inflate(
                    R.layout.weather_ui_text_result, null);

            textView.setOnClickListener( v -> {
                if( v instanceof TextView )
                {
                    // Prevent multiple clicks on the same item.
                    v.setClickable( false );
                }
                onLocationLoaded( address, name.split( "," )[0] );
            } );

            textView.setText( highlightText( name ) );
            searchResultLayout.addView( textView );

            // Converts one density-independent pixel to pixels; at density 2.0 the divider is 2 px
            // tall.
            int h = (int) ( getResources().getDisplayMetrics().density * 1 );
            View divider = new View( getContext() );
            divider.setBackgroundColor( ContextCompat.getColor( getContext(), R.color.dividers ) );
            divider.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, h ) );
            searchResultLayout.addView( divider );
        }
    }

    private void onLocationInvalid()
    {
        if( getContext() == null )
        {
            return;
        }
        // Replaces any earlier results with a single message row.
        searchResultLayout.removeAllViews();

        final TextView textView = (TextView) LayoutInflater.from( getContext() ).inflate(
                R.layout.weather_ui_text_result, null);
        textView.setText( getResources().getString( R.string.weather_no_place ) );
        textView.setTextColor( ContextCompat.getColor( getContext(), R.color.white ) );
        searchResultLayout.addView( textView );
    }

    private CharSequence highlightText( final String full )
    {
        // The search runs against the full text with diacritics stripped, so plain typed letters
        // match accented ones. Spans are still applied to the unchanged full text at the same
        // indices.
        final String input = locationEditText.getText().toString().toLowerCase();
        if( input == null || input.equalsIgnoreCase( "" ) )
        {
            return full;
        }
        // Flatten and make case insensitive
        String flatFull = Normalizer.normalize( full, Normalizer.Form.NFD )
                .replaceAll( "\\p{InCombiningDiacriticalMarks}+", "" ).toLowerCase();
        int index = flatFull.indexOf( input );
        if( index < 0 )
        {
            return full;
        }
        Spannable spanned = new SpannableString( full );
        // Matches are highlighted without overlapping. Input "an" in "Banana" colors 1–3 and 3–5,
        // and the next search from 5 finds nothing.
        while( index >= 0 )
        {
            int start = Math.min( index, full.length() );
            int end = Math.min( index + input.length(), full.length() );
            spanned.setSpan( new ForegroundColorSpan( ContextCompat.getColor( getContext(), R.color.grass ) ), start,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            index = flatFull.indexOf( input, end );
        }

        return spanned;
    }

    @NonNull
    private String getLocalityName( Address address )
    {
        String name = "";
        // Assemble address lines
        boolean first = true;
        for( int i = 0; i <= address.getMaxAddressLineIndex(); i++ )
        {
            if( !first )
            {
                name += ", ";
            }
            name += address.getAddressLine( i );
            first = false;
        }
        return name;
    }

    /**
     * SQLite runs a rawQuery statement only when its cursor is first stepped, so moveToNext is
     * what applies the UPDATE. The cursor is closed afterwards.
     */
    protected void rawQuery( String query, String[] selectionArgs )
    {
        final SQLiteDatabase db = Application.getInstance().getDbHelper().getWritableDatabase();
        Cursor c = db.rawQuery( query, selectionArgs );
        if( c != null)
        {
            c.moveToNext();
            c.close();
        }
    }

    private boolean isConnectedToInternet( Context context )
    {
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        if( connectivity != null )
        {
            // Returns true as soon as any network reports CONNECTED. It returns false when there
            // are no networks or no connectivity service.
            final NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if( info != null )
            {
                for( int i = 0; i < info.length; i++ )
                {
                    if( info[i].getState() == NetworkInfo.State.CONNECTED )
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hook called on each connectivity broadcast with the current state; it does nothing here.
     */
    protected void onConnectivityChanged( boolean connected )
    {
    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle args )
    {
        // Loads saved rows whose route column is not "1", sorted by ascending position, which is
        // the order the pager shows.
        return new CursorLoader( getContext(), DbProvider.WEATHER_URI, null,
                "route <> ? ", new String[]{ "1" }, "position" );
    }

    @Override
    public void onLoadFinished( Loader<Cursor> loader, Cursor data )
    {
        // Reloads whether or not the edit list is showing. Cursor rows are read here, while the
        // loader still keeps the cursor open.
        if( editLocationsView != null )
        {
            // Both branches call onWeatherLoaded. With no rows it gets an empty list, so the pager
            // shows only the current-location entry, if there is one.
            final boolean hasData = data != null && data.getCount() != 0;
            List<WeatherCache> caches = new ArrayList<>();
            if( hasData )
            {
                if( data.moveToFirst() )
                {
                    do
                    {
                        WeatherCache weatherCache = WeatherCache.from( data );
                        caches.add( weatherCache );
                    }
                    while( data.moveToNext() );
                }
                onWeatherLoaded( caches );
            }
            else
            {
                onWeatherLoaded( caches );
            }
        }

    }

    private void onWeatherLoaded( List<WeatherCache> caches )
    {
        // Posted to the main thread and skipped once the fragment is detached or destroyed, since
        // onDestroy clears pager.
        mUi.post( () -> {
            if( !isAdded() || pager == null )
            {
                return;
            }
            List<WeatherCacheWrapper> locations = getWeatherLocations( caches );
            pager.setVisibility( View.VISIBLE );
            // A new adapter is built on every load instead of updating the old one.
            EditLocationsAdapter adapter = new EditLocationsAdapter( getChildFragmentManager(), locations );
            pager.setAdapter( adapter );
            // The scroll bar is shown only when there is more than one page.
            pager.showScrollBar( pager.getAdapter().getCount() > 1 );
            pagerPosition = locations.size();

        } );
    }

    private List<WeatherCacheWrapper> getWeatherLocations( List<WeatherCache> caches )
    {
        List<WeatherCacheWrapper> locations = new ArrayList<>();

        // The current-location entry comes first, followed by one wrapper per saved row in cursor
        // order.
        if( currentWeatherWrapper != null )
        {
            locations.add( currentWeatherWrapper );
        }
        if(( caches != null ) && !caches.isEmpty())
        {
            for(WeatherCache wc :caches)
            {
                locations.add( new WeatherCacheWrapper(wc) );
            }
        }

        return locations;
    }

    @Override
    public void onLoaderReset( Loader<Cursor> loader )
    {

    }

    @Nullable
    @Override
    protected String getGtmValue()
    {
        // Screen name reported for analytics.
        return "carmode_weather_edit_locations";
    }

}
