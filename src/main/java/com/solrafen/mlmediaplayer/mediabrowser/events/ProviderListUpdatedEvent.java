package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderView;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Event being sent whenever provider list is updated. It carries a copy of the given list of {@link ProviderView}.
 *
 * @see RockScoutEvent
 * @see ProviderView
 */
public class ProviderListUpdatedEvent implements RockScoutEvent {
    /**
     * Full set of the providers
     */
    private List<ProviderView> mProvidersList;

    public ProviderListUpdatedEvent(final List<ProviderView> providersList) {
        // Copied so later edits to the caller's list don't reach this event; a null list throws
        // NullPointerException.
        this.mProvidersList = new ArrayList<>(providersList);
    }

    /**
     * List of providers carried by this event.
     */
    public List<ProviderView> getProviders() {
        // Returns the internal copy, so all receivers share one mutable list.
        return mProvidersList;
    }
}
