/*
 * Splits a flat list of weather location wrappers into pager pages of a fixed size, which the
 * subclass chooses through getPageItemsCount, and asks the subclass to build each page's fragment
 * through createPage. getCount, getPageData and getItemId all work from the same list and page
 * size, so a page's slots, the page count and the page ids stay consistent with each other.
 * setData swaps in a new list and tells the pager to refresh.
 */
package cz.quatano.oneapp.weather.car.screen.common.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple pager adapter that represents {@link WeatherCacheWrapper}
 * objects, in sequence
 */
public abstract class BaseWeatherLocationAdapter extends RefreshableFragmentPagerAdapter<WeatherCacheWrapper[]>
{
    /**
     * Backing list that is paged in order. It stays null until the second constructor, setData or
     * getData assigns it.
     */
    private List<WeatherCacheWrapper> data;


    public BaseWeatherLocationAdapter( FragmentManager fm )
    {
        super( fm );
    }

    public BaseWeatherLocationAdapter( FragmentManager fm, @NonNull List<WeatherCacheWrapper> data )
    {
        super( fm );
        this.data = data;
    }

    @Override
    protected Fragment createItem( int position )
    {
        Fragment fragment = null;
        WeatherCacheWrapper[] pageData = getPageData( position );
        if( pageData != null )
        {
            fragment = createPage( pageData );
        }
        return fragment;
    }

    @Override
    public long getItemId( int position )
    {
        WeatherCacheWrapper[] pageData = getPageData( position );
        // A page without data keeps id 0.
        long id = 0;
        if( pageData != null )
        {
            String ids = "";
            for( WeatherCacheWrapper weatherCache : pageData )
            {
                if( weatherCache != null )
                {
                    ids = ids.concat( Integer.toString( weatherCache.getCache().getId() ) ).concat( "," );
                }
                else
                {
                    ids = ids.concat( "_," );
                }
            }
            // The id is built from the cache ids of the page's slots joined into one string, each
            // followed by ",", with "_" standing for each empty slot. For example, ids 12 and 5 plus
            // one empty slot give "12,5,_,".hashCode().
            id = ids.hashCode();
        }
        return id;
    }

    @Override
    protected WeatherCacheWrapper[] getPageData( int position )
    {
        int pageItemsCount = getPageItemsCount();
        int fromIndex = position * pageItemsCount;
        // The last page may be short. With 7 items and 3 per page, position 2 covers indices 6 to
        // 7, so it holds one real item.
        int toIndex = Math.min( fromIndex + pageItemsCount, data.size() );
        List<WeatherCacheWrapper> weatherCaches = data.subList( fromIndex, toIndex );
        // toArray with a typed array yields WeatherCacheWrapper[] sized to a full page (missing slots stay null)
        return weatherCaches.toArray( new WeatherCacheWrapper[pageItemsCount] );
    }

    @Override
    protected void updatePageData( Fragment fragment, int position )
    {
        super.updatePageData( fragment, position );
    }

    @Override
    public int getCount()
    {
        if( data == null || data.isEmpty() )
        {
            return 0;
        }
        // Rounds up so a partial last page still counts. For example, 7 items at 3 per page give
        // ceil(2.33) = 3 pages.
        return (int) Math.ceil( (double) data.size() / (double) getPageItemsCount() );
    }

    /**
     * Replaces a null list with an empty one and returns the adapter's own list, so edits made
     * through it change the pages. The pager is not told about them until notifyDataSetChanged
     * runs.
     */
    public List<WeatherCacheWrapper> getData()
    {
        if( data == null )
        {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData( List<WeatherCacheWrapper> data )
    {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * @return WeatherCacheWrapper for current location if exist.
     */
    public WeatherCacheWrapper getCurrentLocationWeatherWrapper()
    {
        // Returns the first wrapper flagged as the current location, or null when the list is
        // null, empty or holds none.
        if( data != null && !data.isEmpty() )
        {
            for( WeatherCacheWrapper weatherWrapper : data )
            {
                if( weatherWrapper.isCurrentLocation() )
                {
                    return weatherWrapper;
                }
            }
        }
        return null;
    }

    protected abstract Fragment createPage( WeatherCacheWrapper... data );

    protected abstract int getPageItemsCount();

}
