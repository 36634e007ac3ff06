/*
 * Posted when the browsed provider disconnects, right after the sticky browsed-provider notice has
 * been reset to null.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * Browsing of the provider ended because its media browser service went away.
 */
public final class ProviderBrowseCancelEvent implements RockScoutEvent {

    /**
     * The provider that was being browsed; by now its browser and controller are already cleared.
     */
    public final ProviderViewActive provider;

    public ProviderBrowseCancelEvent(final ProviderViewActive provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "ProviderBrowseCancelEvent{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                '}';
    }
}
