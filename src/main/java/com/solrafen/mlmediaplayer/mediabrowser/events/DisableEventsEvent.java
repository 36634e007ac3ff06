package com.solrafen.mlmediaplayer.mediabrowser.events;

import com.solrafen.mlmediaplayer.utils.event.RockScoutEvent;

/**
 * Tells the receivers to stop receiving events; sent when the media service ends.
 */
public final class DisableEventsEvent implements RockScoutEvent {

    @Override
    public String toString() {
        return "DisableEventsEvent{}";
    }
}
