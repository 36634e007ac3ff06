package com.solrafen.mlmediaplayer.utils.event;

/**
 * Marker of the events sent over {@link com.solrafen.mlmediaplayer.utils.RsEventBus}.
 */
public interface RockScoutEvent {
}
