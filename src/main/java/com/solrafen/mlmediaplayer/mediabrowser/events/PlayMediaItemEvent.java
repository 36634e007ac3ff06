/*
 * Event asking to play one media item from a given provider, with the item's id and a bundle; the
 * constructor rejects a null provider or id, but the bundle is not checked and may be null.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import android.os.Bundle;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

public final class PlayMediaItemEvent implements RockScoutEvent {

    public final ProviderViewActive provider;
    public final String mediaId;
    public final Bundle bundle;

    public PlayMediaItemEvent(final ProviderViewActive provider, final String mediaId, final Bundle bundle) {
        if (provider == null) {
            throw new IllegalArgumentException("Provider cannot be null.");
        }

        if (mediaId == null) {
            throw new IllegalArgumentException("Media id cannot be null.");
        }

        this.provider = provider;
        this.mediaId = mediaId;
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        // Only the media id is printed; the provider and bundle are left out.
        return "PlayMediaItemEvent{" + "mMediaId='" + mediaId + '\'' + '}';
    }
}
