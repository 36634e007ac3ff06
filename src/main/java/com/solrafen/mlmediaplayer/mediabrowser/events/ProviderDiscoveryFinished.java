/*
 * Event reporting that provider discovery is done, carrying how many providers were found.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

public final class ProviderDiscoveryFinished implements RockScoutEvent {
    public final int discoveredCount;

    /**
     * The count is stored as given; zero or negative values are not rejected.
     */
    public ProviderDiscoveryFinished(final int discoveredCount) {
        this.discoveredCount = discoveredCount;
    }

    @Override
    public String toString() {
        return "ProviderDiscoveryFinished{" +
                "discoveredCount=" + discoveredCount +
                '}';
    }
}
