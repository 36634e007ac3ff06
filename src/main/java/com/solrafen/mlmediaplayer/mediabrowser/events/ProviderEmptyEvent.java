/*
 * Wraps a ProviderViewEmpty as a RockScoutEvent, keeping the reference as passed without a null
 * check.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewEmpty;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * An event carrying a {@link ProviderViewEmpty}.
 */
public class ProviderEmptyEvent implements RockScoutEvent {

    public final ProviderViewEmpty provider;


    public ProviderEmptyEvent(final ProviderViewEmpty provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        // The provider text comes from its own toString, or reads null when absent.
        return "ProviderEmptyEvent{" +
                "provider=" + provider +
                '}';
    }
}
