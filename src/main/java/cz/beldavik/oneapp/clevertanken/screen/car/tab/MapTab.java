/*
 * Hosts a MapFragment in the content container and adds a toolbar listener for re-centring the map
 * and switching to the list. onCreate reads from the tab's own arguments whether only favourites
 * are shown and which station to go to. onCreate runs before onCreateView, so insertFragment can
 * copy both into the map fragment's arguments. Later onNewArgs calls update only the favourites
 * flag, writing it into the arguments of the map fragment that already exists.
 */
package cz.beldavik.oneapp.clevertanken.screen.car.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.fragments.MapFragment;
import cz.beldavik.oneapp.clevertanken.screen.car.CarScreen;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

/**
 * Fragment Tab for displaying Map. This is a Fragment that can be inserted into a Fragment Manager.
 */
public class MapTab extends TankstellenTab {

    /**
     * Tag for Component.
     */
    public static final String TAG = "MapTab";

    /**
     * Map Fragment shown in this Tab.
     */
    private MapFragment fragment = null;

    private final android.view.View.OnClickListener mToolbarClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Runs alongside the base class listener. Re-centring needs the map fragment to exist.
            // The list button casts the parent, so the parent must be a CarScreen.
            int id = v.getId();
            if (id == R.id.ib_toolbar_gps_locator && fragment != null) {
                fragment.reCenter();
            } else if (id == R.id.ib_toolbar_list) {
                ((CarScreen) getParentFragment()).openList();
            }
        }
    };

    /**
     * Flag to decide whether only favorites are shown or not.
     */
    private boolean onlyFavorites = false;

    /**
     * Tankstelle passed on to the map, if not null.
     */
    private Tankstelle goToTankstelle = null;

    public MapTab() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_map, container, false);
        mViews = new TankstellenTab.ViewHolder(v);
        // The layout is inflated here rather than in super, so the toolbar is set up with MapTab's
        // tag.
        mViews.toolbar.setupForFragment(getStringTag());
        insertFragment();
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated already adds TankstellenTab's listener for sorting, favourite and
        // deal buttons. This adds the map-only one next to it.
        mViews.toolbar.addOnClickListener(mToolbarClickListener);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        // This reads the tab's arguments rather than the onlyFavorites field. For example,
        // arguments with true give the favourites map value; null arguments or a missing key give
        // the general map value.
        if (getArguments() != null && getArguments().getBoolean("extra.favorites.only", false)) {
            return "carmode_clevertanken_favorites_map";
        } else {
            return "carmode_clevertanken_tankstellen_map";
        }
    }

    /**
     * Creates a Fragment and immediately adds it into Fragment Hierarchy.
     */
    @Override
    public void insertFragment() {
        if (fragment == null) {
            Bundle args = new Bundle();
            // The flag is always written. The station is added only when onCreate found one.
            args.putBoolean("extra.favorites.only", onlyFavorites);
            if (goToTankstelle != null) {
                if(goToTankstelle.hasCampaign()) {
                    // The cached campaign HTML is cleared in place before parcelling, as in
                    // DetailTab.
                    goToTankstelle.getCampaign().setCachedHtml(null);
                }
                args.putParcelable("extra.tankstelle", goToTankstelle);
            }
            fragment = new MapFragment();
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commitNow();
        }
    }

    @Override
    public void onNewArgs(@NonNull final Bundle args) {
        super.onNewArgs(args);
        // The flag changes only when the key is present, so args holding only other keys leave it
        // as it is.
        if (args.containsKey("extra.favorites.only")) {
            onlyFavorites = args.getBoolean("extra.favorites.only", false);
            if (fragment != null) {
                // This changes the map fragment's argument Bundle but calls nothing on the
                // fragment, so the value counts only where the fragment reads its arguments
                // afterwards.
                fragment.getArguments().putBoolean("extra.favorites.only", onlyFavorites);
            }
        }
    }

    @Override
    protected String getStringTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two keys are checked separately, so a missing key keeps its default of false or
        // null.
        if (getArguments() != null && getArguments().containsKey("extra.favorites.only")) {
            onlyFavorites = getArguments().getBoolean("extra.favorites.only", false);
        }

        if (getArguments() != null && getArguments().containsKey("extra.tankstelle")) {
            goToTankstelle = getArguments().getParcelable("extra.tankstelle");
        }
    }
}
