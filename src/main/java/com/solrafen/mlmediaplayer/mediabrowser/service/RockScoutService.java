/*
 * Keeps the list of media apps and their live connections. Each start command rediscovers the
 * services that answer the media browser intent, reuses known ProviderViewActive objects so their
 * connections survive, disconnects apps that are gone, and posts the new list as sticky events. A
 * StartBrowsingEvent connects a provider through a MediaBrowser; once connected, a MediaController
 * with a ControllerCallback relays metadata, playback state and session end as events. Two fields
 * track the browsed and the playing provider, and each change of either is announced by a sticky
 * event. disconnect undoes a connection and clears either field that points at the provider.
 */
package com.solrafen.mlmediaplayer.mediabrowser.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderPlaybackState;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderView;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewEmpty;
import com.solrafen.mlmediaplayer.mediabrowser.events.CurrentlyBrowsedProviderChanged;
import com.solrafen.mlmediaplayer.mediabrowser.events.DisableEventsEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaExtrasChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaMetadataChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.NowPlayingProviderChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.PlayMediaItemEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.PlaybackStateChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderBrowseCancelEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectErrorEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderDiscoveryFinished;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderEmptyEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderListUpdatedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.StartBrowsingEvent;
import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;
import com.solrafen.mlmediaplayer.utils.RsEventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the phone's media apps (the services that answer {@link MediaBrowserService#SERVICE_INTERFACE}),
 * connects to their media browser services on request and relays what their media sessions
 * report as add-on events.
 */
public class RockScoutService extends Service {
    private static final String TAG = "RockScoutService";

    // Discovered providers by id, in discovery order.
    private final Map<String, ProviderViewActive> mProviders = new LinkedHashMap<>();
    /**
     * Holds the callback registered on each provider's controller, keyed by provider id, so
     * disconnect can unregister that exact object. A reconnect overwrites the entry.
     */
    private final Map<String, MediaController.Callback> mControllerCallbacks = new LinkedHashMap<>();

    /**
     * The provider last made the browsed one by a connection or a browse request. It is null until
     * the first connection and again after that provider disconnects.
     */
    private ProviderViewActive mBrowsedProvider;
    /**
     * The provider last known to play. It is set by a play request or by a STATE_PLAYING report
     * and cleared when that provider disconnects.
     */
    private ProviderViewActive mPlayingProvider;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: the service is only started, and its results leave through RsEventBus.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the event handlers stay registered for
        // exactly the service's lifetime.
        RsEventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start looks for media apps again; known providers keep their connections.
        discoverProviders();
        // Not sticky: if the system kills the service, it is not recreated until something starts
        // it again, and that start reruns discovery.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Receivers stop first, so the screens are not switched while the connections close.
        RsEventBus.post(new DisableEventsEvent());
        RsEventBus.unregister(this);
        // Runs after unregistering, so no further browse or play request can start a new
        // connection during teardown.
        for (ProviderViewActive provider : mProviders.values()) {
            disconnect(provider);
        }
        super.onDestroy();
    }

    ///#####################################///
    ///         Discovery                     ///
    ///#####################################///

    private void discoverProviders() {
        PackageManager pm = getPackageManager();
        // Lists every service that declares the media browser intent filter; two music apps give
        // two entries. The flag 0 adds no extra filtering.
        List<ResolveInfo> services = pm.queryIntentServices(
                new Intent(MediaBrowserService.SERVICE_INTERFACE), 0);

        Map<String, ProviderViewActive> found = new LinkedHashMap<>();
        if (services != null) {
            for (ResolveInfo info : services) {
                if (info.serviceInfo == null) {
                    continue;
                }
                ComponentName componentName = new ComponentName(info.serviceInfo.packageName,
                        info.serviceInfo.name);
                // Known providers are reused by id, so their browser, controller and cached state
                // carry over into the new map.
                ProviderViewActive provider = mProviders.get(componentName.flattenToString());
                if (provider == null) {
                    // A missing label falls back to the package name.
                    CharSequence label = info.loadLabel(pm);
                    provider = new ProviderViewActive(componentName,
                            label != null ? label.toString() : info.serviceInfo.packageName,
                            info.loadIcon(pm),
                            ContextCompat.getColor(this, R.color.provider_background_media));
                }
                // Keyed by id, so a service that is listed twice ends up only once.
                found.put(provider.getId(), provider);
            }
        }

        // Media apps gone since the last discovery are disconnected.
        for (ProviderViewActive provider : mProviders.values()) {
            if (!found.containsKey(provider.getId())) {
                disconnect(provider);
            }
        }
        // The map is replaced rather than merged, so its order follows the latest query.
        mProviders.clear();
        mProviders.putAll(found);

        Log.d(TAG, "Discovered " + mProviders.size() + " media providers.");
        // The list and the count are posted after every discovery, even when nothing changed.
        publishProviders();
        RsEventBus.postSticky(new ProviderDiscoveryFinished(mProviders.size()));

        // With no media apps, a placeholder cell with the fixed id "empty" is posted as a sticky
        // event.
        if (mProviders.isEmpty()) {
            RsEventBus.postSticky(new ProviderEmptyEvent(new ProviderViewEmpty("empty",
                    getString(R.string.no_media_apps_media),
                    ContextCompat.getDrawable(this, R.drawable.ic_music_player),
                    ContextCompat.getColor(this, R.color.provider_background_media))));
        }
    }

    private void publishProviders() {
        // The values are copied into a new list, so later map changes do not alter the list
        // receivers were handed.
        RsEventBus.postSticky(new ProviderListUpdatedEvent(new ArrayList<ProviderView>(mProviders.values())));
    }

    ///#####################################///
    ///         Events                        ///
    ///#####################################///

    /**
     * Connect the provider (if it is not yet) and make it the browsed one.
     */
    public void onEventMainThread(StartBrowsingEvent event) {
        // The event's provider is used only for its id. The service's own instance is looked up
        // because only that one carries the connection state.
        final ProviderViewActive provider = event.provider != null ? mProviders.get(event.provider.getId()) : null;
        if (provider == null) {
            Log.w(TAG, "Unknown provider to browse: " + event);
            return;
        }

        // Already connected: the connected announcement is repeated, so the request still gets an
        // answer.
        if (provider.isConnected()) {
            onProviderConnected(provider);
        } else if (provider.getMediaBrowser() == null) {
            connect(provider);
        }
        // Otherwise the connection is under way and its result answers this request too.
    }

    public void onEventMainThread(PlayMediaItemEvent event) {
        // A play request for a provider that is not connected is dropped with a warning, not
        // queued.
        ProviderViewActive provider = mProviders.get(event.provider.getId());
        if (provider == null || !provider.isConnected()) {
            Log.w(TAG, "Cannot play, provider is not connected: " + event);
            return;
        }

        provider.getMediaController().getTransportControls().playFromMediaId(event.mediaId, event.bundle);
        // Marked as playing at once, without waiting for the session to report STATE_PLAYING.
        setPlayingProvider(provider);
    }

    ///#####################################///
    ///         Connection                    ///
    ///#####################################///

    private void connect(final ProviderViewActive provider) {
        // A one-element array, so the anonymous callback can refer to the browser built in the
        // same expression.
        final MediaBrowser[] browser = new MediaBrowser[1];
        browser[0] = new MediaBrowser(this, provider.getComponentName(), new MediaBrowser.ConnectionCallback() {
            @Override
            public void onConnected() {
                // A later connect attempt of the same provider replaced this browser.
                if (provider.getMediaBrowser() != browser[0]) {
                    return;
                }
                // The session token of the connected browser yields the controller used for
                // transport controls and callbacks.
                MediaController controller = new MediaController(RockScoutService.this, browser[0].getSessionToken());
                MediaController.Callback callback = new ControllerCallback(provider);
                controller.registerCallback(callback);
                mControllerCallbacks.put(provider.getId(), callback);

                // The controller is set before onProviderConnected runs, so isConnected is already
                // true both there and for the receivers of its events.
                provider.setMediaController(controller);
                provider.setCanConnect(true);
                // The current metadata and state are read once at connection, because the callback
                // reports only later changes.
                provider.setCurrentMetadata(TrackMetadata.fromMediaMetadata(controller.getMetadata()));
                provider.setCurrentPlaybackState(ProviderPlaybackState.fromPlaybackState(controller.getPlaybackState(), controller));

                onProviderConnected(provider);
            }

            @Override
            public void onConnectionFailed() {
                Log.w(TAG, "Connection refused by " + provider.getUniqueName());
                // Clearing the browser lets the next StartBrowsingEvent retry. canConnect false
                // records the refusal, and the list is republished so receivers see it.
                provider.setMediaBrowser(null);
                provider.setCanConnect(false);
                RsEventBus.post(new ProviderConnectErrorEvent(provider));
                publishProviders();
            }

            @Override
            public void onConnectionSuspended() {
                Log.w(TAG, "Connection suspended by " + provider.getUniqueName());
                // A suspended connection is dropped entirely; a later browse request connects
                // anew.
                disconnect(provider);
            }
        }, null);
        // Set before connect() for two reasons: the staleness check in onConnected then matches,
        // and a repeated StartBrowsingEvent sees the pending attempt instead of starting another
        // one.
        provider.setMediaBrowser(browser[0]);
        browser[0].connect();
    }

    private void onProviderConnected(ProviderViewActive provider) {
        // Compared by id, so the sticky notice goes out only when the browsed provider really
        // changes. The first connection always posts it, because hasSameIdAs(null) is false.
        if (!provider.hasSameIdAs(mBrowsedProvider)) {
            mBrowsedProvider = provider;
            RsEventBus.postSticky(new CurrentlyBrowsedProviderChanged(provider));
        }
        // The provider that is playing opens in the player, any other one in the navigator.
        RsEventBus.post(new ProviderConnectedEvent(provider.getComponentName(),
                provider.hasSameIdAs(mPlayingProvider), false));
    }

    private void disconnect(ProviderViewActive provider) {
        MediaController controller = provider.getMediaController();
        // The map entry is removed even when there is no controller, so no callback outlives the
        // connection.
        MediaController.Callback callback = mControllerCallbacks.remove(provider.getId());
        if (controller != null && callback != null) {
            controller.unregisterCallback(callback);
        }
        MediaBrowser browser = provider.getMediaBrowser();
        if (browser != null) {
            // The callback is detached before the browser connection closes.
            browser.disconnect();
        }
        // Cleared so that isConnected turns false and the next browse request starts a fresh
        // connection.
        provider.setMediaController(null);
        provider.setMediaBrowser(null);

        // When the browsed provider goes, the sticky notice is reset to null and a cancel event
        // tells receivers that browsing ended.
        if (provider.hasSameIdAs(mBrowsedProvider)) {
            mBrowsedProvider = null;
            RsEventBus.postSticky(new CurrentlyBrowsedProviderChanged(null));
            RsEventBus.post(new ProviderBrowseCancelEvent(provider));
        }
        if (provider.hasSameIdAs(mPlayingProvider)) {
            setPlayingProvider(null);
        }
    }

    private void setPlayingProvider(ProviderViewActive provider) {
        // Trace: null while nothing plays posts nothing; null while A plays posts null; A while A
        // plays posts nothing; B while A plays, or A while nothing plays, stores and posts the new
        // one. A different instance with the same id keeps the old instance.
        if (provider == null ? mPlayingProvider != null : !provider.hasSameIdAs(mPlayingProvider)) {
            mPlayingProvider = provider;
            RsEventBus.postSticky(new NowPlayingProviderChangedEvent(provider));
        }
    }

    /**
     * Relays what the provider's media session reports.
     */
    private class ControllerCallback extends MediaController.Callback {
        /**
         * Fixed at connection time, so each connection's callback stays bound to its own provider.
         */
        private final ProviderViewActive mProvider;

        ControllerCallback(ProviderViewActive provider) {
            mProvider = provider;
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackState state) {
            // Built with the provider's current controller, so the new buttons act on the live
            // session. A null state from the session becomes STATE_NONE.
            ProviderPlaybackState playbackState = ProviderPlaybackState.fromPlaybackState(state,
                    mProvider.getMediaController());
            mProvider.setCurrentPlaybackState(playbackState);

            // A provider that starts playing by itself becomes the playing one.
            if (playbackState.state == PlaybackState.STATE_PLAYING) {
                setPlayingProvider(mProvider);
            }
            // Posted after the playing provider is updated, so any now-playing notice goes out
            // before this state event.
            RsEventBus.post(new PlaybackStateChangedEvent(mProvider, playbackState));
        }

        @Override
        public void onMetadataChanged(@Nullable MediaMetadata metadata) {
            // Null metadata gives a null TrackMetadata, which is both stored and posted.
            TrackMetadata trackMetadata = TrackMetadata.fromMediaMetadata(metadata);
            mProvider.setCurrentMetadata(trackMetadata);
            RsEventBus.post(new MediaMetadataChangedEvent(mProvider, trackMetadata));
        }

        @Override
        public void onExtrasChanged(@Nullable Bundle extras) {
            // The extras are neither stored nor forwarded; the event names only the provider.
            RsEventBus.post(new MediaExtrasChangedEvent(mProvider));
        }

        @Override
        public void onSessionDestroyed() {
            // The session ended on the provider's side, so the whole connection is torn down, as
            // on a suspension.
            disconnect(mProvider);
        }
    }
}
