/*
 * Sticky notice of which provider now plays. RockScoutService posts it only when the playing
 * provider's id changes, including a change to none.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * The provider that plays the music changed; null when nothing plays any more.
 */
public final class NowPlayingProviderChangedEvent implements RockScoutEvent {

    /**
     * Null once no provider plays, for example after the playing provider disconnects.
     */
    public final ProviderViewActive provider;

    public NowPlayingProviderChangedEvent(final ProviderViewActive provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "NowPlayingProviderChangedEvent{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                '}';
    }
}
