/*
 * Shows the track of the now-playing provider, its playback state and three MediaButton controls.
 * mNowPlayingProvider is the reference for everything shown: onStart seeds it from App,
 * NowPlayingProviderChangedEvent replaces it, and metadata, state and connect-error events are
 * applied only when their provider has the same id. showProvider fans out to updateMetadata and
 * updatePlaybackState, and each returns early while the views are not yet bound. mMediaButton2 and
 * mMediaButton4 take entries 1 and 2 of the state's mediaButtons, and mMediaButton3 takes
 * playbackStateButton.
 */
package com.solrafen.mlmediaplayer.ui.player;

import android.media.session.PlaybackState;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.App;
import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.RockscoutCarScreen;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderPlaybackState;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaMetadataChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.NowPlayingProviderChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.PlaybackStateChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectErrorEvent;
import com.solrafen.mlmediaplayer.mediabrowser.model.MediaButtonData;
import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;
import com.solrafen.mlmediaplayer.utils.RoundedDimmedImageView;
import com.solrafen.mlmediaplayer.utils.RsEventBus;
import com.solrafen.mlmediaplayer.utils.UiUtilities;
import com.squareup.picasso.Picasso;

import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;

import java.util.List;

/**
 * Player tab: the track of the playing provider (art, title, artist), its playback state and the
 * controls skip to previous, play/pause and skip to next.
 */
public class MediaPlayerFragment extends CarModeTabContent {

    /**
     * Set only by newInstance; this class does not otherwise read it.
     */
    private RockscoutCarScreen mScreen;

    /**
     * Stored even while the views are missing, so events are still filtered against it.
     */
    private ProviderViewActive mNowPlayingProvider;

    private RoundedDimmedImageView mAlbumArt;
    private TextView mProviderName;
    private TextView mSongTitle;
    private TextView mSongArtist;
    private TextView mPlaybackStateText;
    /**
     * Slot 2 is skip to previous, slot 3 play/pause, slot 4 skip to next, as filled by
     * updatePlaybackState.
     */
    private MediaButton mMediaButton2;
    private MediaButton mMediaButton3;
    private MediaButton mMediaButton4;

    public static MediaPlayerFragment newInstance(RockscoutCarScreen screen) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        fragment.mScreen = screen;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_media, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAlbumArt = (RoundedDimmedImageView) view.findViewById(R.id.album_art);
        // The dimension resource gives the corner radius in pixels.
        mAlbumArt.setRadius(getResources().getDimensionPixelSize(R.dimen.album_art_radius_media));
        mProviderName = (TextView) view.findViewById(R.id.provider_name);
        mSongTitle = (TextView) view.findViewById(R.id.song_title);
        mSongArtist = (TextView) view.findViewById(R.id.song_artist);
        mPlaybackStateText = (TextView) view.findViewById(R.id.playback_state);
        mMediaButton2 = (MediaButton) view.findViewById(R.id.mediaButton2);
        mMediaButton3 = (MediaButton) view.findViewById(R.id.mediaButton3);
        mMediaButton4 = (MediaButton) view.findViewById(R.id.mediaButton4);

        // Each button hides its background image whenever its slot is empty.
        mMediaButton2.setup((ImageView) view.findViewById(R.id.mediaButton2Background));
        mMediaButton3.setup((ImageView) view.findViewById(R.id.mediaButton3Background));
        mMediaButton4.setup((ImageView) view.findViewById(R.id.mediaButton4Background));
        View.OnFocusChangeListener focusChangeListener = UiUtilities.defaultOnFocusChangeListener(getContext());
        mMediaButton2.setOnFocusChangeListener(focusChangeListener);
        mMediaButton3.setOnFocusChangeListener(focusChangeListener);
        mMediaButton4.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is a plain register, not registerSticky, so no kept events are handed over here.
        RsEventBus.register(this);
        // Events sent while the player was hidden are missed, so it starts from what the
        // provider reported last.
        showProvider(App.getInstance().getNowPlayingProvider());
    }

    @Override
    public void onStop() {
        RsEventBus.unregister(this);
        super.onStop();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onEditAvailabilityChanged(boolean isEditAvailable) {
    }

    @Override
    public void onNewArgs(@NonNull Bundle arguments) {
    }

    ///#####################################///
    ///         Events                        ///
    ///#####################################///

    public void onEventMainThread(NowPlayingProviderChangedEvent event) {
        // A null provider resets the screen to the select-a-provider prompt.
        showProvider(event.provider);
    }

    public void onEventMainThread(MediaMetadataChangedEvent event) {
        // Metadata from a provider that is not the one playing, such as one only being browsed, is
        // ignored.
        if (event.provider != null && event.provider.hasSameIdAs(mNowPlayingProvider)) {
            updateMetadata(event.metadata);
        }
    }

    public void onEventMainThread(PlaybackStateChangedEvent event) {
        if (event.provider != null && event.provider.hasSameIdAs(mNowPlayingProvider)) {
            updatePlaybackState(event.state);
        }
    }

    public void onEventMainThread(ProviderConnectErrorEvent event) {
        if (event.provider != null && event.provider.hasSameIdAs(mNowPlayingProvider)) {
            // Only the texts change; album art, state text and buttons keep their last values.
            mSongTitle.setText(R.string.items_missing);
            mSongArtist.setText("");
        }
    }

    ///#####################################///
    ///         Private Methods               ///
    ///#####################################///

    private void showProvider(ProviderViewActive provider) {
        // The provider is kept before the view check so later events still match it after the
        // views exist.
        mNowPlayingProvider = provider;
        if (mSongTitle == null) {
            return;
        }
        if (provider == null) {
            // Cancelling stops a pending art load for the previous track from replacing the
            // placeholder.
            Picasso.with(getContext().getApplicationContext()).cancelRequest(mAlbumArt);
            mAlbumArt.setImageResource(R.drawable.c4_player_background);
            mProviderName.setText("");
            mSongTitle.setText(R.string.select_player_provider);
            mSongArtist.setText("");
            // A null state empties all three buttons and clears the state text.
            updatePlaybackState(null);
            return;
        }
        mProviderName.setText(provider.getLabel());
        // The provider's last reported metadata and state fill the screen at once, without waiting
        // for new events.
        updateMetadata(provider.getCurrentMetadata());
        updatePlaybackState(provider.getCurrentPlaybackState());
    }

    private void updateMetadata(TrackMetadata metadata) {
        if (mSongTitle == null) {
            return;
        }
        // A null metadata and a metadata with an empty title show two different prompts.
        if (metadata == null) {
            Picasso.with(getContext().getApplicationContext()).cancelRequest(mAlbumArt);
            mAlbumArt.setImageResource(R.drawable.c4_player_background);
            mSongTitle.setText(R.string.select_track_to_start);
            mSongArtist.setText("");
            return;
        }
        if (metadata.isTitleEmpty()) {
            mSongTitle.setText(R.string.press_play_to_start);
        } else {
            mSongTitle.setText(UiUtilities.trimLabelText(metadata.title));
        }
        mSongArtist.setText(UiUtilities.trimLabelText(metadata.artist));

        // Art order: a bitmap wins and cancels any pending load, then a non-empty URI, then the
        // default background.
        if (metadata.artBmp != null) {
            Picasso.with(getContext().getApplicationContext()).cancelRequest(mAlbumArt);
            mAlbumArt.setImageBitmap(metadata.artBmp);
        } else if (metadata.artUri != null && !metadata.artUri.isEmpty()) {
            // The default background doubles as placeholder and error image, so a failed load
            // leaves the same picture as no art.
            Picasso.with(getContext().getApplicationContext())
                    .load(metadata.artUri)
                    .placeholder(R.drawable.c4_player_background)
                    .error(R.drawable.c4_player_background)
                    .into(mAlbumArt);
        } else {
            Picasso.with(getContext().getApplicationContext()).cancelRequest(mAlbumArt);
            mAlbumArt.setImageResource(R.drawable.c4_player_background);
        }
    }

    private void updatePlaybackState(ProviderPlaybackState state) {
        if (mPlaybackStateText == null) {
            return;
        }
        if (state == null) {
            mPlaybackStateText.setText("");
            mMediaButton2.setMediaButtonData(MediaButtonData.createEmptyMediaButtonData());
            mMediaButton3.setMediaButtonData(MediaButtonData.createEmptyMediaButtonData());
            mMediaButton4.setMediaButtonData(MediaButtonData.createEmptyMediaButtonData());
            return;
        }
        mPlaybackStateText.setText(stateTextResId(state.state));

        // Entry 0 is play/pause, 1 skip to previous, 2 skip to next.
        List<MediaButtonData> buttons = state.mediaButtons;
        // For example, mediaButtons holding only play/pause and previous give previous to slot 2
        // and leave slot 4 empty, and a list with one entry leaves both side slots empty; a null
        // playbackStateButton becomes an empty slot inside setMediaButtonData.
        mMediaButton2.setMediaButtonData(buttons.size() > 1 ? buttons.get(1) : MediaButtonData.createEmptyMediaButtonData());
        mMediaButton3.setMediaButtonData(state.playbackStateButton);
        mMediaButton4.setMediaButtonData(buttons.size() > 2 ? buttons.get(2) : MediaButtonData.createEmptyMediaButtonData());
    }

    /**
     * Buffering and connecting share one text, and every other state, including none and stopped,
     * shows the stopped text.
     */
    private static int stateTextResId(int state) {
        switch (state) {
            case PlaybackState.STATE_PLAYING:
                return R.string.state_playing_media;
            case PlaybackState.STATE_PAUSED:
                return R.string.state_paused_media;
            case PlaybackState.STATE_BUFFERING:
            case PlaybackState.STATE_CONNECTING:
                return R.string.state_buffering_media;
            case PlaybackState.STATE_ERROR:
                return R.string.state_error_media;
            default:
                return R.string.state_stopped_media;
        }
    }
}
