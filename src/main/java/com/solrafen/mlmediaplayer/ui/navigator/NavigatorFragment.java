/*
 * Walks the MediaBrowser tree of the browsed provider and lists the children of the current level.
 * mCrumbIds and mCrumbTitles are parallel stacks: their last entries give the subscribed parent
 * and the header, and when they are empty the browser root and the top-level title are used.
 * loadCurrentLevel is the one path that turns provider and crumbs into a subscription; onStart,
 * clicks, clearCrumbs and CurrentlyBrowsedProviderChanged all call it. It keeps at most one live
 * subscription, recorded in mSubscribedBrowser and mSubscribedParentId, and unsubscribe releases
 * it in onStop. saveState and loadState carry the provider id and crumbs through a Bundle.
 */
package com.solrafen.mlmediaplayer.ui.navigator;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.RockscoutCarScreen;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.CurrentlyBrowsedProviderChanged;
import com.solrafen.mlmediaplayer.mediabrowser.events.PlayMediaItemEvent;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.BackButtonItemView;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.MediaItemViewInterface;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.NavigatorListAdapter;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.NavigatorPagerAdapter;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.VanillaRootMediaItemView;
import com.solrafen.mlmediaplayer.utils.RsEventBus;

import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigator tab: walks the tree of the browsed provider. Each opened folder is a crumb; the top
 * level is the provider's root. A playable item is played and the player shown.
 */
public class NavigatorFragment extends CarModeTabContent implements NavigatorPagerAdapter.OnMediaItemClickListener {

    /**
     * Bundle keys shared by saveState and loadState; changing them loses state that was kept under
     * the old keys.
     */
    private static final String STATE_PROVIDER_ID = "navigator.providerId";
    private static final String STATE_CRUMB_IDS = "navigator.crumbIds";
    private static final String STATE_CRUMB_TITLES = "navigator.crumbTitles";

    private RockscoutCarScreen mScreen;
    private String mTopLevelTitle;

    /**
     * Set only by CurrentlyBrowsedProviderChanged, so after loadState it is null until that event
     * arrives and the list stays empty.
     */
    private ProviderViewActive mProvider;
    /**
     * Kept apart from mProvider so that restored crumbs survive when a provider with the same id
     * is announced again.
     */
    private String mProviderId;
    /**
     * Index i of both lists describes the same opened folder; every push and pop touches both so
     * their sizes stay equal.
     */
    private ArrayList<String> mCrumbIds = new ArrayList<>();
    private ArrayList<String> mCrumbTitles = new ArrayList<>();

    /**
     * The browser and parent id of the live subscription, used to skip a repeated subscribe and to
     * know what unsubscribe must release.
     */
    private MediaBrowser mSubscribedBrowser;
    private String mSubscribedParentId;

    private NavigatorListAdapter mListAdapter;
    private TextView mTitle;
    private TextView mEmptyText;

    public static NavigatorFragment newInstance(RockscoutCarScreen screen, String topLevelTitle) {
        NavigatorFragment fragment = new NavigatorFragment();
        fragment.mScreen = screen;
        fragment.mTopLevelTitle = topLevelTitle;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigator_media, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitle = (TextView) view.findViewById(R.id.navigator_title);
        mEmptyText = (TextView) view.findViewById(R.id.navigator_empty);
        // One list adapter is shared with the pager; loadCurrentLevel and the subscription
        // callbacks fill it.
        mListAdapter = new NavigatorListAdapter(getContext());
        ((ViewPager) view.findViewById(R.id.navigator_pager)).setAdapter(
                new NavigatorPagerAdapter(getChildFragmentManager(), mListAdapter, this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The browsed provider is sticky, so the navigator knows it at once.
        RsEventBus.registerSticky(this);
        // On the main thread registerSticky delivers CurrentlyBrowsedProviderChanged before this
        // line, which already subscribes; this call then returns early on the same browser and
        // parent, and when no sticky event exists it still sets the header and the empty text.
        loadCurrentLevel();
    }

    @Override
    public void onStop() {
        RsEventBus.unregister(this);
        // Clearing the subscription fields here makes the next onStart subscribe again instead of
        // returning early.
        unsubscribe();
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

    /**
     * Keep the browsed provider and the opened folders.
     */
    public void saveState(Bundle outState) {
        // The lists are copied so later pushes and pops do not change what the Bundle holds.
        outState.putString(STATE_PROVIDER_ID, mProviderId);
        outState.putStringArrayList(STATE_CRUMB_IDS, new ArrayList<>(mCrumbIds));
        outState.putStringArrayList(STATE_CRUMB_TITLES, new ArrayList<>(mCrumbTitles));
    }

    /**
     * Take over the state kept by {@link #saveState(Bundle)}.
     */
    public void loadState(Bundle state) {
        // Only the fields are set; the level is shown on the next loadCurrentLevel, for example in
        // onStart, once the provider with this id has arrived.
        mProviderId = state.getString(STATE_PROVIDER_ID);
        ArrayList<String> ids = state.getStringArrayList(STATE_CRUMB_IDS);
        ArrayList<String> titles = state.getStringArrayList(STATE_CRUMB_TITLES);
        // A missing list becomes empty, which means the top level.
        mCrumbIds = ids != null ? ids : new ArrayList<String>();
        mCrumbTitles = titles != null ? titles : new ArrayList<String>();
    }

    /**
     * Go back to the top level of the provider.
     */
    public void clearCrumbs() {
        mCrumbIds.clear();
        mCrumbTitles.clear();
        loadCurrentLevel();
    }

    @Override
    public void onItemClick(MediaItemViewInterface item) {
        if (item instanceof BackButtonItemView) {
            // At the top level Back pops nothing and just reloads the root.
            if (!mCrumbIds.isEmpty()) {
                mCrumbIds.remove(mCrumbIds.size() - 1);
                mCrumbTitles.remove(mCrumbTitles.size() - 1);
            }
            loadCurrentLevel();
        } else if (item.isBrowsable()) {
            mCrumbIds.add(item.getId());
            mCrumbTitles.add(item.getDisplayLabel());
            loadCurrentLevel();
        } else if (item.isPlayable() && mProvider != null) {
            // Without mProvider a playable item does nothing, since the play request needs the
            // provider.
            RsEventBus.post(new PlayMediaItemEvent(mProvider, item.getId(), item.getExtras()));
            RockscoutCarScreen screen = getScreen();
            if (screen != null) {
                screen.showMediaPlayer();
            }
        }
    }

    ///#####################################///
    ///         Events                        ///
    ///#####################################///

    public void onEventMainThread(CurrentlyBrowsedProviderChanged event) {
        // A null provider gives a null id, and the crumbs are cleared even when the previous id
        // was also null.
        String newId = event.provider != null ? event.provider.getId() : null;
        mProvider = event.provider;
        // Another provider starts at its top level.
        if (newId == null || !newId.equals(mProviderId)) {
            mProviderId = newId;
            mCrumbIds.clear();
            mCrumbTitles.clear();
        }
        loadCurrentLevel();
    }

    ///#####################################///
    ///         Private Methods               ///
    ///#####################################///

    private void loadCurrentLevel() {
        if (mListAdapter == null) {
            return;
        }
        // Resolved lazily because getString needs an attached fragment, and it is null when the
        // fragment was not built by newInstance.
        if (mTopLevelTitle == null) {
            mTopLevelTitle = getString(R.string.top_level);
        }
        // With crumbs titled Music and Albums the header reads Albums.
        mTitle.setText(mCrumbTitles.isEmpty() ? mTopLevelTitle : mCrumbTitles.get(mCrumbTitles.size() - 1));

        MediaBrowser browser = mProvider != null ? mProvider.getMediaBrowser() : null;
        // A missing or disconnected browser drops the subscription, empties the list and shows the
        // empty text.
        if (browser == null || !browser.isConnected()) {
            unsubscribe();
            mListAdapter.setItems(new ArrayList<MediaItemViewInterface>());
            mEmptyText.setVisibility(View.VISIBLE);
            return;
        }
        mEmptyText.setVisibility(View.GONE);

        // The root comes from the browser, and deeper ids come from browsable items pushed in
        // onItemClick.
        final String parentId = mCrumbIds.isEmpty() ? browser.getRoot() : mCrumbIds.get(mCrumbIds.size() - 1);
        // The same browser and parent mean the subscription is already live; returning here avoids
        // a duplicate subscribe and keeps the current rows.
        if (browser == mSubscribedBrowser && parentId.equals(mSubscribedParentId)) {
            return;
        }
        // The old subscription is released before the new one is recorded, so unsubscribe never
        // releases the new one.
        unsubscribe();
        mSubscribedBrowser = browser;
        mSubscribedParentId = parentId;
        browser.subscribe(parentId, new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String loadedParentId, @NonNull List<MediaBrowser.MediaItem> children) {
                // Callbacks for a parent that is no longer current can still arrive and are
                // dropped by comparing with mSubscribedParentId.
                if (!loadedParentId.equals(mSubscribedParentId) || mListAdapter == null) {
                    return;
                }
                List<MediaItemViewInterface> items = new ArrayList<>();
                // The crumbs are read when the children arrive, so the Back row is the first entry
                // only below the top level.
                if (!mCrumbIds.isEmpty()) {
                    items.add(new BackButtonItemView(getContext()));
                }
                for (MediaBrowser.MediaItem child : children) {
                    items.add(new VanillaRootMediaItemView(child));
                }
                mListAdapter.setItems(items);
            }

            @Override
            public void onError(@NonNull String id) {
                // Errors for an older parent leave the list untouched.
                if (id.equals(mSubscribedParentId) && mListAdapter != null) {
                    mListAdapter.setItems(new ArrayList<MediaItemViewInterface>());
                    mEmptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void unsubscribe() {
        // The fields are cleared even when nothing was unsubscribed, so the next loadCurrentLevel
        // always subscribes anew.
        if (mSubscribedBrowser != null && mSubscribedBrowser.isConnected() && mSubscribedParentId != null) {
            mSubscribedBrowser.unsubscribe(mSubscribedParentId);
        }
        mSubscribedBrowser = null;
        mSubscribedParentId = null;
    }

    private RockscoutCarScreen getScreen() {
        // The parent is looked up once and then cached.
        if (mScreen == null && getParentFragment() instanceof RockscoutCarScreen) {
            mScreen = (RockscoutCarScreen) getParentFragment();
        }
        return mScreen;
    }
}
