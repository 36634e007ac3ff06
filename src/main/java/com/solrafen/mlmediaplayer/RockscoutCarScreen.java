package com.solrafen.mlmediaplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.mlmediaplayer.mediabrowser.events.DisableEventsEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.NowPlayingProviderChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderBrowseCancelEvent;
import com.solrafen.mlmediaplayer.mediabrowser.service.RockScoutService;
import com.solrafen.mlmediaplayer.ui.launcher.LauncherFragment;
import com.solrafen.mlmediaplayer.ui.navigator.NavigatorFragment;
import com.solrafen.mlmediaplayer.ui.player.MediaPlayerFragment;
import com.solrafen.mlmediaplayer.utils.RsEventBus;

import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Car-mode screen with three tabs: player, navigator and launcher. Each tab replaces the child
 * fragment in tab_container. Creating the screen also starts RockScoutService.
 */
public class RockscoutCarScreen extends CarModeAddonScreen {
    // Tab constants
    private final int TAB_MEDIA_PLAYER_ID = 0;
    /**
     * These ids are positions in the list built by onCreateTabs. Reordering the tabs there
     * requires changing these values.
     */
    private final int TAB_NAVIGATOR_ID = 1;
    private final int TAB_LAUNCHER_ID = 2;

    private String TAG = "RockscoutCarScreen";

    // Fragments hosted by this screen
    private LauncherFragment mLauncherFragment;
    private NavigatorFragment mNavigatorFragment;
    private MediaPlayerFragment mPlayerFragment;

    private boolean mApplyTransition = true;
    private boolean mTerminateReceived = false;
    private boolean mHeadUnitIsConnected = false;
    private boolean mInstanceStateSaved = false;

    // Set when playing or browsing is cancelled, so that the launcher gets shown.
    private boolean mOpenLauncherAfterCancelPlaying = false;
    private boolean mOpenLauncherAfterCancelBrowsing = false;

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create the fragments which are references of this screen
        String topLevel = getResources().getString(R.string.top_level);
        mLauncherFragment = LauncherFragment.newInstance(this); // launcher as the main fragment
        mNavigatorFragment = NavigatorFragment.newInstance(this, topLevel);
        mPlayerFragment = MediaPlayerFragment.newInstance(this);
        // Unregistered only when a DisableEventsEvent arrives, not in any lifecycle callback.
        RsEventBus.registerSticky(this);

        Intent intent = new Intent(getActivity(), RockScoutService.class);
        getActivity().startService(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mInstanceStateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mInstanceStateSaved = false;
        openLauncherAfterChangeMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rockscout_screen_car, container, false);
    }

    /**
     * Define tabs of this screen.
     *
     * @return Tab configurations
     */
    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        List<SharedUiDefinition> tabs = new ArrayList<>();
        // Order must match the TAB_* ids: player 0, browser 1, launcher 2.
        tabs.add(new SharedUiDefinition(0, R.string.rs_player));
        tabs.add(new SharedUiDefinition(0, R.string.rs_browser));
        tabs.add(new SharedUiDefinition(0, R.string.rs_launcher));

        return tabs;
    }

    @Override
    public void onTabSelected(int position) {
        switch (position) {
            case TAB_MEDIA_PLAYER_ID:
                openMediaPlayer();
                break;
            case TAB_NAVIGATOR_ID:
                openNavigator();
                break;
            case TAB_LAUNCHER_ID:
                openLauncher();
                break;
        }
    }

    @Override
    public void onEditAvailabilityChanged(boolean editEnabled) {
    }

    @Override
    public int getTabContentContainerResId() {
        return R.id.tab_container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The starting tab is chosen only when the host shows no content yet, so an existing
        // selection is kept.
        if (getCurrentContent() == null) {
            if (App.getInstance().getNowPlayingProvider() != null) {
                // open player if any provider is playing music
                setSelectedTab(TAB_MEDIA_PLAYER_ID);
            } else {
                setSelectedTab(TAB_LAUNCHER_ID);
            }
        }
    }

    ///#####################################///
    ///         Events                        ///
    ///#####################################///

    /**
     * Now playing provider changed
     */
    public void onEventMainThread(@NonNull NowPlayingProviderChangedEvent event) {
        // A null provider means playback stopped. The launcher replaces the player or navigator if
        // either is on screen.
        if (event.provider == null) {
            // switch to launcher if no provider is selected to play.
            mOpenLauncherAfterCancelPlaying = true;
            openLauncherAfterChangeMode();
        }

        // Stored even when null, which clears the playing provider held by App.
        App.getInstance().setPlayingProvider(event.provider);
    }

    /**
     * Browsing cancelled
     */
    public void onEventMainThread(@NonNull ProviderBrowseCancelEvent event) {
        // switch to launcher when browsing is cancelled.
        mOpenLauncherAfterCancelBrowsing = true;
        openLauncherAfterChangeMode();
    }

    /**
     * Stop receiving events
     */
    public void onEventMainThread(DisableEventsEvent event){
        // Stops delivery of every event handled by this screen, including the two handlers above.
        RsEventBus.unregister(this);
    }

    ///#####################################///
    ///         Private Methods               ///
    ///#####################################///

    /**
     * Return the fragment if it is still attached, otherwise recreate it
     * with current contexts, keeping the navigator state.
     *
     * @param fragment obsolete fragment
     * @return refresh instance of the fragment
     */
    private Fragment reinstateFragment(Fragment fragment) {
        // A fragment that is not detached is reused as is. A detached one is replaced by a new
        // instance. For the navigator, its state is copied through a Bundle so the browse position
        // survives.
        if (!fragment.isDetached()) {
            return fragment;
        } else {
            if (fragment instanceof LauncherFragment) {
                return LauncherFragment.newInstance(this);
            } else if (fragment instanceof NavigatorFragment) {
                NavigatorFragment oldFragment = (NavigatorFragment) fragment;
                NavigatorFragment newFragment = NavigatorFragment.newInstance(this, getResources().getString(R.string.top_level));

                Bundle args = new Bundle();
                oldFragment.saveState(args);
                newFragment.loadState(args);

                return newFragment;
            } else if (fragment instanceof MediaPlayerFragment) {
                return MediaPlayerFragment.newInstance(this);
            }

            // Only the three fragment types hosted by this screen can be recreated.
            throw new IllegalArgumentException("Failed to create new instance. Unsupported fragment type.");
        }
    }

    private void switchFragment(final Fragment fragment) {
        // No transaction is made once instance state is saved, because committing after
        // onSaveInstanceState throws IllegalStateException. A null fragment is also ignored, and
        // both cases only log.
        if (!mInstanceStateSaved && fragment != null) {
            Fragment newFragment = null;
            if (fragment.isDetached()) {
                newFragment = reinstateFragment(fragment);
            } else {
                newFragment = fragment;
            }

            // Read before the replace, so the back-stack decision uses the fragment shown before
            // the switch.
            Fragment currentFragment = getCurrentFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.tab_container, newFragment);
            transaction.attach(newFragment);

            // Add the transaction to back stack if either Launcher or Navigator
            // get removed, but Player is added.
            boolean useBackStack = (newFragment instanceof MediaPlayerFragment) &&
                    (((currentFragment instanceof LauncherFragment) ||
                            (currentFragment instanceof NavigatorFragment)));

            // Example: going from launcher to player is added to the back stack, so back returns
            // to the launcher. Going from player to launcher is not added.
            if (useBackStack) {
                transaction.addToBackStack(null);
            }

            transaction.commit();
        } else {
            Log.e(TAG, "Cannot change fragment, onSavedInstanceState was called.");
        }
    }

    /**
     * Switch to launcher fragment and try to re-instance it if it has been detached.
     */
    private void openLauncher() {
        // The launcher is created lazily if the field is empty. It is reinstated inside
        // switchFragment if detached.
        if (mLauncherFragment == null) {
            mLauncherFragment = LauncherFragment.newInstance(this);
        }

        switchFragment(mLauncherFragment);
    }

    /*
     * Switch to navigator fragment and try to re-instance it if it has been detached
     */
    private void openNavigator() {
        if (mNavigatorFragment == null) {
            mNavigatorFragment = NavigatorFragment.newInstance(this, getResources().getString(R.string.top_level));
        }

        switchFragment(mNavigatorFragment);
    }

    /**
     * Switch to media player fragment and try to re-instance it if it has been detached
     */
    private void openMediaPlayer() {
        if (mPlayerFragment == null) {
            mPlayerFragment = MediaPlayerFragment.newInstance(this);
        }

        switchFragment(mPlayerFragment);
    }

    ///#####################################///
    ///         Public Methods               ///
    ///#####################################///

    /**
     * Switch to the media player tab
     */
    public void showMediaPlayer() {
        setSelectedTab(TAB_MEDIA_PLAYER_ID);
    }

    /**
     * Switch to the launcher tab
     */
    public void showLauncher() {
        setSelectedTab(TAB_LAUNCHER_ID);
    }

    /**
     * Switch to the navigator tab and switch to the right page based on parameter.
     *
     * @param isRoot if is root, showNavigator top level, else showNavigator recently added page
     * to the history stack.
     */
    public void showNavigator(boolean isRoot) {
        // With isRoot, crumbs are cleared before switching so the navigator opens at the top
        // level. If the navigator does not exist yet, the tab simply opens.
        if (isRoot) {
            //Browse to the top level by removing the whole stack
            // but only if navigator fragment is available.
            if (mNavigatorFragment != null) {
                mNavigatorFragment.clearCrumbs();
            }
        }

        setSelectedTab(TAB_NAVIGATOR_ID);
    }

    /**
     * Method that cycles through the launcher, navigator, and player fragments
     * and returns the visible fragment. The only fragment that can be
     * visible at a time is returned.
     *
     * @return currently visible fragment or null
     */
    private Fragment getCurrentFragment() {
        // Checks the launcher, navigator and player in that order, and returns the first one the
        // child fragment manager finds and that is visible.
        List<Integer> fragmentIds = new ArrayList<>();

        if (mLauncherFragment != null) {
            fragmentIds.add(mLauncherFragment.getId());
        }

        if (mNavigatorFragment != null) {
            fragmentIds.add(mNavigatorFragment.getId());
        }

        if (mPlayerFragment != null) {
            fragmentIds.add(mPlayerFragment.getId());
        }

        for (int id : fragmentIds) {
            Fragment fragment = getChildFragmentManager().findFragmentById(id);

            // A fragment can still be registered under its id while it is not visible, so both
            // checks are needed.
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }

        return null;
    }

    /**
     * Resolves enter animation resource id for given fragment.
     * Both navigator and launcher have special animations.
     *
     * @param fragment fragment for which current animation is needed
     * @return enter animation resource id
     */
    private int resolveEnterAnimation(Fragment fragment) {
        // Matching is by identity with the stored fields. A recreated instance that is not one of
        // them gets the fade animation.
        if (fragment == mLauncherFragment) {
            return R.xml.transition_slide_left_in;
        } else if (fragment == mNavigatorFragment) {
            return R.xml.transition_slide_right_in;
        } else {
            return R.xml.transition_fade_in;
        }
    }

    /**
     * Resolves exit animation resource id for given fragment.
     * Both navigator and launcher have special animations.
     *
     * @param fragment fragment for which current animation is needed
     * @return exit animation resource id
     */
    private int resolveExitAnimation(Fragment fragment) {
        if (fragment == mLauncherFragment) {
            return R.xml.transition_slide_left_out;
        } else if (fragment == mNavigatorFragment) {
            return R.xml.transition_slide_right_out;
        } else {
            return R.xml.transition_fade_out;
        }
    }

    /**
     * Show the launcher if playing or browsing was cancelled while the
     * player or navigator is visible.
     */
    private void openLauncherAfterChangeMode() {
        // No fragment switch is attempted after instance state is saved. The flags are kept for a
        // later call.
        if (mInstanceStateSaved) {
            return;
        }

        Fragment fragment = getCurrentFragment();

        // The event handlers set these flags just before calling. Both are cleared whether or not
        // the launcher was shown, so a repeat call does nothing until another cancel.
        if (mOpenLauncherAfterCancelPlaying || mOpenLauncherAfterCancelBrowsing) {
            // If the launcher is already showing, or no fragment is visible, the current content
            // stays.
            if ((fragment instanceof MediaPlayerFragment) || (fragment instanceof NavigatorFragment)) {
                showLauncher();
            }

            mOpenLauncherAfterCancelPlaying = false;
            mOpenLauncherAfterCancelBrowsing = false;
        }
    }
}
