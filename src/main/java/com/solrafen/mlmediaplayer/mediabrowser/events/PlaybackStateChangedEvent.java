/*
 * Pairs a provider with the playback snapshot just built from its session. RockScoutService stores
 * the same snapshot as the provider's current playback state before posting.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderPlaybackState;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * A provider reports a new playback state.
 */
public final class PlaybackStateChangedEvent implements RockScoutEvent {

    public final ProviderViewActive provider;
    /**
     * Never null when posted by RockScoutService, because fromPlaybackState returns a snapshot
     * even for a null session state.
     */
    public final ProviderPlaybackState state;

    public PlaybackStateChangedEvent(final ProviderViewActive provider, final ProviderPlaybackState state) {
        this.provider = provider;
        this.state = state;
    }

    @Override
    public String toString() {
        return "PlaybackStateChangedEvent{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                ", state=" + state +
                '}';
    }
}
