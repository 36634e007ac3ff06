/*
 * Shows the POI category list and opens a MapScreen for the category tapped. onCreateView builds
 * the models with createModelList, wires them and onItemClickListener into an AppMainScreenAdapter
 * on the RecyclerView, and stores the toolbar. onResume then installs that toolbar as the support
 * action bar, titles it and enables the navigation drawer. A tap replaces the contents of
 * tab_container in the parent screen with a MapScreen carrying the tapped model and pushes that
 * onto the back stack.
 */
package cz.quatano.android.oneapp.poi.screen.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.adapter.AppMainScreenAdapter;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.entity.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class AppMainScreen extends AppModeAddonScreen {
    List<AppMainScreenModel> mModelList;
    RecyclerView  mRecyclerView;
    Toolbar       toolbar;
    AppBarLayout  appBarLayout;
    /**
     * Returns a new 15-element list on each call: the eight categories at even indices 0 to 14, a
     * null between each neighbouring pair at 1 to 13, and none after the last. Categories and
     * order match PoiProvider, but the fifth and seventh arguments use ic_square_* and ic_pin_*
     * drawables where PoiProvider uses *_pin and *_marker ones, so the two lists are not
     * interchangeable.
     */
    public static List<AppMainScreenModel> createModelList() {
        List<AppMainScreenModel> list = new ArrayList<>();
        list.add(new AppMainScreenModel(R.string.poi_item_gas_stations,
                                        R.drawable.ic_gas,
                                        "4bf58dd8d48988d113951735",
                                        PoiItem.Type.GAS_STATION, R.drawable.ic_square_red, R.drawable.ic_start_red,
                                        R.drawable.ic_pin_red,
                                        R.color.poi_venue_color_red,
                                        R.string.poi_empty_gas_stations));
        // Positions in this list count these slots, so category k (from 0) sits at index 2k, for
        // example monuments at 4.
        list.add(null); // for divider
        
        list.add(new AppMainScreenModel(R.string.poi_item_restaurants,
                                        R.drawable.ic_restaurants,
                                        "4d4b7105d754a06374d81259",
                                        PoiItem.Type.RESTAURANT, R.drawable.ic_square_brown, R.drawable.ic_start_brown,
                                        R.drawable.ic_pin_brown,
                                        R.color.poi_venue_color_brown,
                                        R.string.poi_empty_restaurants));
        list.add(null); // for divider
        
        list.add(new AppMainScreenModel(R.string.poi_item_monuments,
                                        R.drawable.ic_monuments,
                                        "4bf58dd8d48988d12d941735",
                                        PoiItem.Type.MONUMENT, R.drawable.ic_square_yellow, R.drawable.ic_start_yellow,
                                        R.drawable.ic_pin_yellow,
                                        R.color.poi_venue_color_yellow,
                                        R.string.poi_empty_monuments));
        list.add(null); // for divider
        
        list.add(new AppMainScreenModel(R.string.poi_item_atms,
                                        R.drawable.ic_atm,
                                        "52f2ab2ebcbc57f1066b8b56",
                                        PoiItem.Type.ATM, R.drawable.ic_square_pink, R.drawable.ic_start_pink,
                                        R.drawable.ic_pin_pink,
                                        R.color.poi_venue_color_pink,
                                        R.string.poi_empty_atms));
        list.add(null); // for divider
        
        list.add(new AppMainScreenModel(R.string.poi_item_parkings,
                                        R.drawable.ic_parkings,
                                        "4c38df4de52ce0d596b336e1",
                                        PoiItem.Type.PARKING, R.drawable.ic_square_purple, R.drawable.ic_start_purple,
                                        R.drawable.ic_pin_purple,
                                        R.color.poi_venue_color_purple,
                                        R.string.poi_empty_parkings));
        list.add(null); // for divider
        
        list.add(new AppMainScreenModel(R.string.poi_item_hotels,
                                        R.drawable.ic_hotels,
                                        "4bf58dd8d48988d1fa931735",
                                        PoiItem.Type.HOTEL, R.drawable.ic_square_blue, R.drawable.ic_start_blue,
                                        R.drawable.ic_pin_blue,
                                        R.color.poi_venue_color_blue,
                                        R.string.poi_empty_hotels));
        list.add(null); // for divider
        
        list.add(new AppMainScreenModel(R.string.poi_item_nature,
                                        R.drawable.ic_parks,
                                        "52e81612bcbc57f1066b7a13",
                                        PoiItem.Type.NATURE, R.drawable.ic_square_azure, R.drawable.ic_start_azure,
                                        R.drawable.ic_pin_azure,
                                        R.color.poi_venue_color_azure,
                                        R.string.poi_empty_nature));
        list.add(null); // for divider
        
    
        // Last category at index 14, with no divider after it.
        list.add(new AppMainScreenModel(R.string.poi_item_skoda_services,
                                        R.drawable.ic_services,
                                        "",
                                        PoiItem.Type.SKODA_SERVICE, R.drawable.ic_square_green, R.drawable.ic_start_green,
                                        R.drawable.ic_pin_green,
                                        R.color.poi_venue_color_green,
                                        R.string.poi_empty_skoda_services));
        
        return list;
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // app_recycler_view and toolbar are dereferenced later, here and in onResume, so this
        // layout must contain both.
        View view = inflater.inflate(R.layout.poi_app_screen_main, container, false);
        mRecyclerView = view.findViewById(R.id.app_recycler_view);
        appBarLayout = view.findViewById(R.id.appBar);
        
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mModelList = createModelList();
        // The adapter gets the same list object held in mModelList; onItemClickListener is already
        // set because field initialisers run at construction, before any lifecycle call.
        AppMainScreenAdapter appMainScreenAdapter = new AppMainScreenAdapter(getContext(), onItemClickListener,
                                                                             mModelList);
        mRecyclerView.setAdapter(appMainScreenAdapter);
        
        // Kept for onResume, which runs after onCreateView and uses it without a null check.
        toolbar = view.findViewById(R.id.toolbar);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(int position, AppMainScreenModel item) {
            // Uses the parent screen's child fragment manager, so tab_container is looked up among
            // the parent's fragments, the same container id AppMainActivity fills with this
            // screen, not inside this screen's own view.
            final FragmentTransaction transaction = getParentScreen().getChildFragmentManager().beginTransaction();
            final Bundle bundle = new Bundle();
            // putParcelable requires AppMainScreenModel to be Parcelable; the key constant is the
            // one MapScreen defines.
            bundle.putParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL, item);
            transaction.replace(R.id.tab_container, MapScreen.instantiate(getContext(), MapScreen.class.getName(), bundle
                    ));
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Named with MapScreen's class name, so this entry can be found or popped by that
            // name.
            transaction.addToBackStack(MapScreen.class.getName());
            transaction.commit();
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // initToolBar must run first: it calls setSupportActionBar, and initActionBar enables the
        // drawer only when getSupportActionBar is then non-null. All of this repeats on every
        // resume, not only the first.
        initToolBar();
        setHasOptionsMenu(true);
        toolbar.setTitle(R.string.poi_tab_title_poi);
        initActionBar();
    }
    
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            setNavigationDrawerEnabled(true, AppMainActivity.class);
        }
    }
    
    private void initToolBar() {
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.poi_app_background_light));
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // The cast requires the toolbar's parent to be an AppBarLayout; with these flags the
        // toolbar scrolls away with the list and comes back as soon as scrolling reverses.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
    }
    
    /**
     * Callback type handed to AppMainScreenAdapter; onItemClickListener is the one implementation
     * in this class.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position, AppMainScreenModel item);
    }
    
    @Override
    @Nullable
    protected String getGtmValue() {
        return "appmode_poi_categories";
    }
}
