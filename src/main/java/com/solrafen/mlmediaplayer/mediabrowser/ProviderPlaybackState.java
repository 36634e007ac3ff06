/*
 * Turns a media session's playback state into one snapshot: the session's state code plus the
 * media buttons a toolbar can draw. fromPlaybackState reads the state and the allowed action bits,
 * then picks play or pause for the first button and adds previous and next. When the session
 * offers custom actions, it appends a "more" button and one button per custom action, all wired to
 * the controller's transport controls. The snapshot is rebuilt on every report, and nothing in it
 * changes after construction.
 */
package com.solrafen.mlmediaplayer.mediabrowser;

import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.mediabrowser.model.MediaButtonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Playback state of a provider with the media buttons it allows. The button list holds play/pause,
 * skip to previous and skip to next; when the provider offers custom actions, a "more" button and
 * one button per custom action follow (the secondary toolbar).
 */
public final class ProviderPlaybackState {

    /**
     * One of the {@link PlaybackState} STATE_ constants.
     */
    public final int state;
    /**
     * The same object as the first entry of mediaButtons, kept apart so the play/pause control can
     * be read without indexing.
     */
    public final MediaButtonData playbackStateButton;
    /**
     * Fixed order: index 0 is play/pause, 1 is previous and 2 is next. Only with custom actions, 3
     * is "more" and 4 onward holds one button per custom action.
     */
    public final List<MediaButtonData> mediaButtons;

    public ProviderPlaybackState(final int state, final MediaButtonData playbackStateButton,
                                 final List<MediaButtonData> mediaButtons) {
        this.state = state;
        this.playbackStateButton = playbackStateButton;
        // Copied into a read-only list, so later changes to the caller's list cannot alter this
        // snapshot.
        this.mediaButtons = Collections.unmodifiableList(new ArrayList<>(mediaButtons));
    }

    /**
     * Builds the state and its buttons from the session's playback state; the buttons act through
     * the controller's transport controls.
     */
    public static ProviderPlaybackState fromPlaybackState(final PlaybackState playbackState,
                                                          final MediaController controller) {
        // A null playback state counts as STATE_NONE with no allowed actions. That gives a
        // disabled play button and disabled previous and next buttons.
        final int state = playbackState != null ? playbackState.getState() : PlaybackState.STATE_NONE;
        final long actions = playbackState != null ? playbackState.getActions() : 0L;
        // Without a controller every button gets a null action and every enabled check below
        // fails, so the whole toolbar is disabled.
        final MediaController.TransportControls controls = controller != null ? controller.getTransportControls() : null;

        final MediaButtonData playPause;
        // Playing, buffering and connecting all show pause. For example, STATE_BUFFERING with
        // actions holding only ACTION_PLAY_PAUSE gives an enabled pause button.
        if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_BUFFERING
                || state == PlaybackState.STATE_CONNECTING) {
            playPause = new MediaButtonData(R.drawable.ic_pause_media,
                    controls != null && (actions & (PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE)) != 0,
                    controls != null ? new Runnable() {
                        @Override
                        public void run() {
                            controls.pause();
                        }
                    } : null);
        } else {
            // Any other state shows play. For example, STATE_PAUSED whose actions hold only
            // ACTION_PAUSE gives a disabled play button, because neither ACTION_PLAY nor
            // ACTION_PLAY_PAUSE is set.
            playPause = new MediaButtonData(R.drawable.ic_play_media,
                    controls != null && (actions & (PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PLAY_PAUSE)) != 0,
                    controls != null ? new Runnable() {
                        @Override
                        public void run() {
                            controls.play();
                        }
                    } : null);
        }

        List<MediaButtonData> buttons = new ArrayList<>();
        buttons.add(playPause);
        buttons.add(new MediaButtonData(R.drawable.ic_skip_previous_media,
                controls != null && (actions & PlaybackState.ACTION_SKIP_TO_PREVIOUS) != 0,
                controls != null ? new Runnable() {
                    @Override
                    public void run() {
                        controls.skipToPrevious();
                    }
                } : null));
        buttons.add(new MediaButtonData(R.drawable.ic_skip_next_media,
                controls != null && (actions & PlaybackState.ACTION_SKIP_TO_NEXT) != 0,
                controls != null ? new Runnable() {
                    @Override
                    public void run() {
                        controls.skipToNext();
                    }
                } : null));

        // Custom actions are listed only when there is a controller to send them through.
        if (playbackState != null && controls != null && !playbackState.getCustomActions().isEmpty()) {
            // The "more" button is always enabled but carries no action of its own.
            buttons.add(new MediaButtonData(R.drawable.ic_more_media, true, null));
            for (final PlaybackState.CustomAction customAction : playbackState.getCustomActions()) {
                // Custom action buttons are enabled without checking any action bits. Each one
                // sends its own action together with that action's extras.
                buttons.add(new MediaButtonData(R.drawable.ic_custom_action_media, true, new Runnable() {
                    @Override
                    public void run() {
                        controls.sendCustomAction(customAction, customAction.getExtras());
                    }
                }));
            }
        }

        return new ProviderPlaybackState(state, playPause, buttons);
    }

    @Override
    public String toString() {
        // Reports only how many buttons there are, not the buttons themselves.
        return "ProviderPlaybackState{" +
                "state=" + state +
                ", mediaButtons=" + mediaButtons.size() +
                '}';
    }
}
