/*
 * Carries a provider and its newly read metadata. The metadata is the same object RockScoutService
 * has just stored as that provider's current metadata.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * A provider reports a new track: the event holds the complete new metadata.
 */
public final class MediaMetadataChangedEvent implements RockScoutEvent {

    public final ProviderViewActive provider;
    /**
     * May be null when the session reports no metadata, because TrackMetadata.fromMediaMetadata
     * maps null to null.
     */
    public final TrackMetadata metadata;

    public MediaMetadataChangedEvent(final ProviderViewActive provider, final TrackMetadata metadata) {
        this.provider = provider;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "MediaMetadataChangedEvent{" +
                "provider.getUniqueName()=" + (provider != null ? provider.getUniqueName() : "null") +
                ", metadata=" + metadata +
                '}';
    }
}
