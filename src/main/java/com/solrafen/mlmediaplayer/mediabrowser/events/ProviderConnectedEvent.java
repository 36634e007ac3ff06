/*
 * Event carrying a provider's component name and two flags, showPlayer and cleanPlayingProvider,
 * all stored unchanged without validation.
 */
package com.solrafen.mlmediaplayer.mediabrowser.events;

import android.content.ComponentName;

import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

public final class ProviderConnectedEvent implements RockScoutEvent {

    public final ComponentName componentName;
    public final boolean showPlayer;
    public final boolean cleanPlayingProvider;

    /**
     * No argument is checked, so componentName may be null; toString allows for that case.
     */
    public ProviderConnectedEvent(final ComponentName componentName, final boolean showPlayer, final boolean cleanPlayingProvider) {
        this.componentName = componentName;
        this.showPlayer = showPlayer;
        this.cleanPlayingProvider = cleanPlayingProvider;
    }

    @Override
    public String toString() {
        // A null component name appears as the text null.
        return "ProviderConnectedEvent{" +
                "componentName=" + (componentName != null ? componentName : "null") +
                ", showPlayer=" + showPlayer +
                ", cleanPlayingProvider=" + cleanPlayingProvider +
                '}';
    }
}
