/*
 * Shows the media providers in a paged grid, turns a tap into a browsing request and turns a
 * connection result into a switch of the visible screen. onViewCreated builds the pager adapter
 * and routes item clicks to onProviderClicked, which posts StartBrowsingEvent only for a
 * connectable ProviderViewActive. Between onStart and onStop the fragment is registered on
 * RsEventBus, and registerSticky hands it the kept sticky events at once. ProviderListUpdatedEvent
 * rebuilds the pages, ProviderEmptyEvent fills a grid that has no pages, and
 * ProviderConnectedEvent asks the screen for the player or the navigator.
 */
package com.solrafen.mlmediaplayer.ui.launcher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.RockscoutCarScreen;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderView;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderEmptyEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderListUpdatedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.StartBrowsingEvent;
import com.solrafen.mlmediaplayer.utils.RsEventBus;

import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;

/**
 * Launcher tab: the grid of media providers, six a page. Choosing a provider connects it and
 * opens its items in the navigator (or the player, when it is the one playing).
 */
public class LauncherFragment extends CarModeTabContent {

    /**
     * Set only by newInstance; when the fragment was built another way it stays null until
     * getScreen finds a RockscoutCarScreen parent.
     */
    private RockscoutCarScreen mScreen;
    /**
     * Null until onViewCreated, which is why the list handlers check it before use.
     */
    private LauncherPagerAdapter mPagerAdapter;

    public static LauncherFragment newInstance(RockscoutCarScreen screen) {
        LauncherFragment fragment = new LauncherFragment();
        fragment.mScreen = screen;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launcher_media, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager ties the pages to this fragment's lifecycle instead of the
        // activity's.
        mPagerAdapter = new LauncherPagerAdapter(getChildFragmentManager(), getContext());
        mPagerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter must hold ProviderView entries; any other item type would throw
                // a ClassCastException here.
                onProviderClicked((ProviderView) parent.getItemAtPosition(position));
            }
        });
        ((ViewPager) view.findViewById(R.id.launcher_pager)).setAdapter(mPagerAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The provider list is sticky, so the grid fills at once.
        RsEventBus.registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering first also stops events already queued on the main handler, because
        // RsEventBus.invoke drops deliveries to subscribers that are no longer registered.
        RsEventBus.unregister(this);
        super.onStop();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onEditAvailabilityChanged(boolean isEditAvailable) {
    }

    @Override
    public void onNewArgs(@NonNull Bundle arguments) {
    }

    private void onProviderClicked(ProviderView provider) {
        // Only an installed app that has not refused a connection can be browsed.
        if (provider instanceof ProviderViewActive && ((ProviderViewActive) provider).canConnect()) {
            RsEventBus.post(new StartBrowsingEvent((ProviderViewActive) provider));
        }
    }

    ///#####################################///
    ///         Events                        ///
    ///#####################################///

    public void onEventMainThread(ProviderListUpdatedEvent event) {
        // Events that arrive before the view exists are dropped rather than kept.
        if (mPagerAdapter == null) {
            return;
        }
        // Pages keep their own copy of providers, so they are rebuilt rather than refreshed.
        mPagerAdapter.removeItems();
        // Providers are added in the order the event lists them.
        for (ProviderView provider : event.getProviders()) {
            mPagerAdapter.addItem(provider);
        }
    }

    public void onEventMainThread(ProviderEmptyEvent event) {
        // Shown only while the grid has no provider at all.
        if (mPagerAdapter != null && event.provider != null && mPagerAdapter.getCount() == 0) {
            mPagerAdapter.addItem(event.provider);
        }
    }

    public void onEventMainThread(ProviderConnectedEvent event) {
        // With no screen from newInstance and no RockscoutCarScreen parent, the connection result
        // is ignored.
        RockscoutCarScreen screen = getScreen();
        if (screen == null) {
            return;
        }
        if (event.showPlayer) {
            screen.showMediaPlayer();
        } else {
            screen.showNavigator(true);
        }
    }

    private RockscoutCarScreen getScreen() {
        // The parent is looked up once and then cached, so later calls return the same screen.
        if (mScreen == null && getParentFragment() instanceof RockscoutCarScreen) {
            mScreen = (RockscoutCarScreen) getParentFragment();
        }
        return mScreen;
    }
}
