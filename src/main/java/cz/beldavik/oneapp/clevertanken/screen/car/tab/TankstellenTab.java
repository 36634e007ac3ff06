/*
 * Base car-mode tab for the station list. It inflates a layout with a toolbar and a content
 * container, puts a TankstellenFragment in the container, and turns toolbar clicks into actions.
 * Sort buttons set the active Filter on the CleverTankenManager instance and broadcast the change.
 * Favourite and deal buttons act on the station selected in the parent CarScreen: they update
 * local storage, broadcast, and call the sync managers. onViewCreated must run after onCreateView,
 * because it uses mViews and supplies the mManager that the listener and onResume need. Navigation
 * buttons cast the parent, so the parent must be a CarScreen.
 */
package cz.beldavik.oneapp.clevertanken.screen.car.tab;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.beldavik.oneapp.clevertanken.CustomBuildConfig;
import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.SynchronizeDealManager;
import cz.beldavik.oneapp.clevertanken.SynchronizeFavoritesManager;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.DealBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.FavoritesBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.SortBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.fragments.TankstellenFragment;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views.ImageToggleButton;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views.Toolbar;
import cz.beldavik.oneapp.clevertanken.ct.tools.CouponStorage;
import cz.beldavik.oneapp.clevertanken.screen.car.CarScreen;
import cz.beldavik.oneapp.clevertanken.screen.car.MessageDialog;

import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Filter;
import de.lansavia.clevertankenlibrary.models.Tankstelle;

/**
 * Tab listing Fuel Stations, with a Toolbar for sorting, favorites and deals.
 */
public class TankstellenTab extends CarModeTabContent {

    /**
     * Tag for Component.
     */
    public static final String TAG = "TankstellenTab";

    /**
     * Private, so each subclass keeps its own fragment field and insertFragment override.
     */
    private TankstellenFragment fragment;
    /**
     * Clever Tanken Manager. To interchange Data.
     */
    protected CleverTankenManager mManager;
    /**
     * ViewHolder
     */
    protected ViewHolder mViews;

    /**
     * Click listener for the Toolbar Buttons.
     */
    private final android.view.View.OnClickListener mToolbarClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The three sort buttons follow one pattern. The checked state is read before
            // toggling. For example, with the name button unchecked, a click sets ALPHABET and
            // checks it; a second click sets MAGIC and unchecks it. Other buttons' states are not
            // touched here.
            final int id = v.getId();

            if (id == R.id.ib_toolbar_filter_name) {
                ImageToggleButton button = (ImageToggleButton)v;

                if (!button.isChecked()) {
                    mManager.setFilter(Filter.ALPHABET);
                    button.toggle();
                } else {
                    mManager.setFilter(Filter.MAGIC);
                    button.toggle();
                }
                // Broadcasts the filter the manager now reports, which is the one just set.
                SortBroadcast.sendSortingChanged(getContext(), mManager.getActiveFilter());
            } else if (id == R.id.ib_toolbar_filter_distance) {
                ImageToggleButton button = (ImageToggleButton)v;

                if (!button.isChecked()) {
                    mManager.setFilter(Filter.DISTANZ);
                    button.toggle();
                } else {
                    mManager.setFilter(Filter.MAGIC);
                    button.toggle();
                }
                SortBroadcast.sendSortingChanged(getContext(), mManager.getActiveFilter());
            } else if (id == R.id.ib_toolbar_filter_price) {
                ImageToggleButton button = (ImageToggleButton)v;

                if (!button.isChecked()) {
                    mManager.setFilter(Filter.PREIS);
                    button.toggle();
                } else {
                    mManager.setFilter(Filter.MAGIC);
                    button.toggle();
                }
                SortBroadcast.sendSortingChanged(getContext(), mManager.getActiveFilter());
            } else if (id == R.id.ib_toolbar_petrol_can || id == R.id.ib_toolbar_settings) {
                ((CarScreen)getParentFragment()).openSettings();
            } else if (id == R.id.ib_toolbar_map) {
                ((CarScreen)getParentFragment()).openMap();
            } else if (id == R.id.ib_toolbar_favorit_add) {
                // The add, remove and deal handlers all act on the parent CarScreen's selected
                // station and return quietly when none is selected.
                addFavorite();
            } else if (id == R.id.ib_toolbar_favorit_remove) {
                removeFavorite();
            } else if (id == R.id.ib_toolbar_back) {
                ((CarScreen)getParentFragment()).leaveDetail();
            } else if (id == R.id.ib_toolbar_deal_remove) {
                removeDeal();
            } else if (id == R.id.ib_toolbar_deal_save) {
                addDeal();
            }
        }
    };

    public TankstellenTab() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_tankstelle, container, false);
        mViews = new ViewHolder(v);
        // getStringTag is overridden by subclasses, so this base layout sets up the toolbar for
        // whichever tab is being created.
        mViews.toolbar.setupForFragment(getStringTag());
        insertFragment();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the toolbar to this tab's own type each time the tab starts. For DetailTab this
        // undoes any type set earlier through its broadcast.
        mViews.toolbar.setupForFragment(getStringTag());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mManager is null until this point. The toolbar listener and onResume both rely on it
        // being set here first.
        mManager = CleverTankenManager.getInstance(getContext());
        mManager.attach(this);
        mViews.toolbar.addOnClickListener(mToolbarClickListener);
    }

    public void insertFragment() {
        if (fragment == null) {
            fragment = new TankstellenFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commitNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the fuel-type label and the highlighted sort filter on every resume, so
        // changes made while the tab was hidden appear.
        mViews.toolbar.setSpritsorteText(mManager.getSearchFilter().getCurrentSpritsorte().getLabel(getContext()));
        mViews.toolbar.setActiveFilter(mManager.getActiveFilter());
    }

    private void addFavorite() {
        // getContext is null when the fragment is detached, in which case nothing happens.
        if (getContext() != null) {
            Favoriten favoriten = Favoriten.getInstance(getContext().getApplicationContext());
            Tankstelle tankstelle = ((CarScreen)getParentFragment()).getSelectedGasStation();

            if (tankstelle != null) {
                // A station that is already a favourite is skipped, so repeated clicks cause no
                // duplicate entry, broadcast or sync call. The order is local store, then
                // broadcast, then sync.
                if (!favoriten.istFavorit(tankstelle.getId())) {
                    favoriten.favoritHinzufuegen(tankstelle);
                    FavoritesBroadcast.sendFavoriteAdded(getContext(),tankstelle);

                    SynchronizeFavoritesManager.addFavoriteTankstelle(getContext(), tankstelle,
                            CustomBuildConfig.DEBUG);
                }
            }
        }
    }

    private void removeFavorite() {
        if (getContext() != null) {
            Favoriten favoriten = Favoriten.getInstance(getContext().getApplicationContext());
            Tankstelle tankstelle = ((CarScreen)getParentFragment()).getSelectedGasStation();

            if (tankstelle != null) {
                // Mirrors addFavorite: only an existing favourite is deleted, broadcast and
                // synced.
                if (favoriten.istFavorit(tankstelle.getId())) {
                    favoriten.favoritLoeschen(tankstelle);
                    FavoritesBroadcast.sendFavoriteRemoved(getContext(), tankstelle);

                    SynchronizeFavoritesManager.removeFavoriteTankstelle(getContext(), tankstelle,
                            CustomBuildConfig.DEBUG);
                }
            }
        }
    }

    private void addDeal() {
        Tankstelle tankstelle = ((CarScreen)getParentFragment()).getSelectedGasStation();

        // Deals apply only to stations whose campaign is marked MirrorLink-compliant. Any other
        // station makes the button do nothing.
        if (tankstelle != null && tankstelle.hasCampaign() && tankstelle.getCampaign().isMirrorLinkCompliant()) {
            // There are three outcomes, each shown in a message dialog: already saved, saved, or
            // failed when addDeal returns false. The deal broadcast goes out only on success.
            if (SynchronizeDealManager.getInstance().hasDeal(tankstelle.getCampaign())) {
                MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                builder.setText(getString(R.string.deal_already_saved));
                builder.addPositiveButton(getString(R.string.button_ok));
                builder.show(getActivity(), 0);
            } else if (SynchronizeDealManager.getInstance().addDeal(getContext(), tankstelle,
                    tankstelle.getCampaign(),
                    CleverTankenManager.getInstance(getContext()).getSearchFilter().getSpritsorte(),
                    CustomBuildConfig.DEBUG)) {
                MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                builder.setText(getString(R.string.deal_saved));
                builder.addPositiveButton(getString(R.string.button_ok));
                builder.show(getActivity(), 0);
                DealBroadcast.sendDealAdded(getContext(), tankstelle);
            } else {
                MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                builder.setText(getString(R.string.deal_error_saved));
                builder.addPositiveButton(getString(R.string.button_ok));
                builder.show(getActivity(), 0);
            }
        }
    }

    private void removeDeal() {
        CouponStorage.getInstance(getContext());
        Tankstelle tankstelle = ((CarScreen)getParentFragment()).getSelectedGasStation();

        if (tankstelle != null && tankstelle.hasCampaign() && tankstelle.getCampaign().isMirrorLinkCompliant()) {
            // Removal runs only for a deal that is already saved. No dialog is shown, and the
            // broadcast follows the removal call.
            if (SynchronizeDealManager.getInstance().hasDeal(tankstelle.getCampaign())) {
                SynchronizeDealManager.getInstance().removeDeal(getContext(), tankstelle,
                        tankstelle.getCampaign(),
                        CleverTankenManager.getInstance(getContext()).getSearchFilter().getSpritsorte(),
                        CustomBuildConfig.DEBUG);
                DealBroadcast.sendDealRemoved(getContext(), tankstelle);
            }
        }
    }

    /**
     * The base tab ignores new arguments. DetailTab and MapTab override this method and call super
     * first.
     */
    @Override
    public void onNewArgs(@NonNull final Bundle args) {}

    @Override
    public void onEditAvailabilityChanged(final boolean editAvailable) {}

    /**
     * Return tag of the Component.
     * @return tag for the fragment.
     */
    protected String getStringTag() {
        return TAG;
    }

    /**
     * ViewHolder.
     */
    public static class ViewHolder {

        /**
         * Toolbar.
         */
        Toolbar toolbar;

        /**
         * The layout must contain R.id.toolbar as a Toolbar. Both fragment_tab_tankstelle and
         * fragment_tab_map are read through this holder.
         */
        public ViewHolder(View v) {
            toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        // Used by the base and favourites tabs. MapTab and DetailTab return their own values.
        return "carmode_clevertanken_tankstellen";
    }
}
