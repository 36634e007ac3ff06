package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * Event, signalling that we should start/continue browsing given provider (e.g. by showing proper view).
 *
 * @see RockScoutEvent
 * @see ProviderViewActive
 */
public final class StartBrowsingEvent implements RockScoutEvent {

    /**
     * Provider, we would like to browse.
     */
    public final ProviderViewActive provider;

    /**
     * provider is not validated, so null can reach receivers.
     */
    public StartBrowsingEvent(final ProviderViewActive provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        // Null-guarded because the constructor does not reject a null provider.
        return "StartBrowsingEvent{" + "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") + '}';
    }

}
