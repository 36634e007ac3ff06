/*
 * Builds a fixed list of eight AppMainScreenModel entries, one for each PoiItem.Type, and hands it
 * out through getPoiItemList. The constructor does all the work, and nothing in this class adds,
 * removes or reorders entries afterwards, so list order is the order of the add calls. Each entry
 * bundles resource ids (title, icon, three further drawables, a colour and a poi_empty_* string)
 * with a string argument and its type. AppMainScreen.createModelList builds a similar list itself
 * instead of reading this one.
 */
package cz.quatano.android.oneapp.poi.model.data;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.entity.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the list of POI categories
 *
 */

public class PoiProvider {
    /**
     * Filled once in the constructor; final fixes only the reference, so the list stays mutable
     * and is the very object getPoiItemList returns.
     */
    private final List<AppMainScreenModel> mPoiItemList = new ArrayList<>();
    
    /**
     * Entry order differs from PoiItem.Type declaration order, so a list index must never be used
     * as a Type ordinal or the reverse: MONUMENT sits at index 2 but has ordinal 5, while ATM sits
     * at index 3 with ordinal 2.
     */
    public PoiProvider() {
        // Index 0; only indices 0 and 1 match their type's ordinal. In this and every later entry
        // the ic_start_* drawable and the poi_venue_color_* colour share a colour name (here red),
        // so keep them paired when adding a category.
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_gas_stations,
                                                R.drawable.ic_gas,
                                                "4bf58dd8d48988d113951735",
                                                PoiItem.Type.GAS_STATION,
                                                R.drawable.ic_gas_pin,
                                                R.drawable.ic_start_red,
                                                R.drawable.ic_gas_marker,
                                                R.color.poi_venue_color_red,
                                                R.string.poi_empty_gas_stations));
    
    
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_restaurants,
                                                R.drawable.ic_restaurants,
                                                "4d4b7105d754a06374d81259",
                                                PoiItem.Type.RESTAURANT,
                                                R.drawable.ic_restaurant_pin,
                                                R.drawable.ic_start_brown,
                                                R.drawable.ic_restaurant_marker,
                                                R.color.poi_venue_color_brown,
                                                R.string.poi_empty_restaurants));
    
    
        // Index 2, placed ahead of ATM, PARKING and HOTEL although MONUMENT is declared after them
        // in PoiItem.Type.
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_monuments,
                                                R.drawable.ic_monuments,
                                                "4bf58dd8d48988d12d941735",
                                                PoiItem.Type.MONUMENT,
                                                R.drawable.ic_monuments_pin,
                                                R.drawable.ic_start_yellow,
                                                R.drawable.ic_monuments_marker,
                                                R.color.poi_venue_color_yellow,
                                                R.string.poi_empty_monuments));
    
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_atms,
                                                R.drawable.ic_atm,
                                                "52f2ab2ebcbc57f1066b8b56",
                                                PoiItem.Type.ATM,
                                                R.drawable.ic_atms_pin,
                                                R.drawable.ic_start_pink,
                                                R.drawable.ic_atms_marker,
                                                R.color.poi_venue_color_pink,
                                                R.string.poi_empty_atms));
    
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_parkings,
                                                R.drawable.ic_parkings,
                                                "4c38df4de52ce0d596b336e1",
                                                PoiItem.Type.PARKING,
                                                R.drawable.ic_parkings_pin,
                                                R.drawable.ic_start_purple,
                                                R.drawable.ic_parkings_marker,
                                                R.color.poi_venue_color_purple,
                                                R.string.poi_empty_parkings));
    
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_hotels,
                                                R.drawable.ic_hotels,
                                                "4bf58dd8d48988d1fa931735",
                                                PoiItem.Type.HOTEL,
                                                R.drawable.ic_hotels_pin,
                                                R.drawable.ic_start_blue,
                                                R.drawable.ic_hotels_marker,
                                                R.color.poi_venue_color_blue,
                                                R.string.poi_empty_hotels));
    
        // Index 6 holds NATURE (ordinal 7) and index 7 holds the next entry (ordinal 6), the
        // reverse of their declaration order.
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_nature,
                                                R.drawable.ic_parks,
                                                "52e81612bcbc57f1066b7a13",
                                                PoiItem.Type.NATURE,
                                                R.drawable.ic_nature_pin,
                                                R.drawable.ic_start_azure,
                                                R.drawable.ic_nature_marker,
                                                R.color.poi_venue_color_azure,
                                                R.string.poi_empty_nature));
    
        // Last entry, index 7; a new category goes after it and needs a matching entry in
        // AppMainScreen.createModelList, which keeps its own list.
        mPoiItemList.add(new AppMainScreenModel(R.string.poi_item_skoda_services,
                                                R.drawable.ic_services,
                                                "",
                                                PoiItem.Type.SKODA_SERVICE,
                                                R.drawable.ic_services_pin,
                                                R.drawable.ic_start_green,
                                                R.drawable.ic_services_marker,
                                                R.color.poi_venue_color_green,
                                                R.string.poi_empty_skoda_services));
    }
    
    /**
     * Returns the internal list itself rather than a copy, so a caller that adds, removes or
     * reorders entries changes what every later caller of this provider sees.
     */
    public List<AppMainScreenModel> getPoiItemList() {
        return mPoiItemList;
    }
    
}
