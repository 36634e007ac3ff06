package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * Event, which should be delivered any time if currently browsed provider is changed. For convenience this event also includes a reference to a new {@link ProviderViewActive},
 * or null (if we're no longer browsing any provider).
 *
 * @see RockScoutEvent
 * @see ProviderViewActive
 */
public class CurrentlyBrowsedProviderChanged implements RockScoutEvent {

    /**
     * Currently browsed provider or null if there is no provider.
     */
    public final ProviderViewActive provider;

    /**
     * Null is accepted on purpose and means browsing has stopped.
     */
    public CurrentlyBrowsedProviderChanged(final ProviderViewActive provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        // Null-guarded because provider is null once no provider is browsed; calling
        // getUniqueName() directly would throw.
        return "CurrentlyBrowsedProviderChanged{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                '}';
    }
}
