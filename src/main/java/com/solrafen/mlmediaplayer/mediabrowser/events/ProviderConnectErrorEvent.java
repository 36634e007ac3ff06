/*
 * Posted when a connection attempt fails. By then the provider's browser is cleared and canConnect
 * is false, so a later browse request tries again.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * The provider's media browser service refused the connection.
 */
public final class ProviderConnectErrorEvent implements RockScoutEvent {

    /**
     * The provider whose media browser service refused the connection.
     */
    public final ProviderViewActive provider;

    public ProviderConnectErrorEvent(final ProviderViewActive provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "ProviderConnectErrorEvent{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                '}';
    }
}
