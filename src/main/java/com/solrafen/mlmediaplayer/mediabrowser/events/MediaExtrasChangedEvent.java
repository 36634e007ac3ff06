/*
 * Signals only that a provider's session extras changed. It carries the provider but not the
 * extras bundle itself.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * The extras of a provider's media session changed.
 */
public final class MediaExtrasChangedEvent implements RockScoutEvent {

    /**
     * The provider whose session reported the change. toString prints "null" when it is missing.
     */
    public final ProviderViewActive provider;

    public MediaExtrasChangedEvent(final ProviderViewActive provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "MediaExtrasChangedEvent{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                '}';
    }
}
