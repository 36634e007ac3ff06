package com.solrafen.mlmediaplayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaMetadataChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectErrorEvent;
import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;
import com.solrafen.mlmediaplayer.utils.RsEventBus;

import cz.quatano.android.oneapp.widget.AppCardBase;

/**
 * Car-mode card that shows the title and artist of the playing track, falling back to the app name
 * when there is nothing to show.
 */
public class RockScoutAppCard extends AppCardBase {
    private ProviderViewActive mNowPlayingProvider;
    private TextView mTitle;
    private TextView mSubText;

    /**
     * Creates a new instance of RockScoutAppCard
     *
     * @param context The context
     */
    public RockScoutAppCard(@NonNull Context context) {
        super(context);

        mBadge.setVisibility(GONE);
        mIcon.setImageResource(R.drawable.ic_music_player);

        // The layout must be inflated into mContent before the lookups below, because both text
        // views come from it.
        inflate(getContext(), R.layout.car_app_card_content_two_lines, mContent);

        mTitle = (TextView) findViewById(R.id.text);
        mTitle.setText(R.string.rockscout_app_name);

        mSubText = (TextView) findViewById(R.id.text2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        App app = App.getInstance();

        // Obtain provider of music which is currently playing
        mNowPlayingProvider = app.getNowPlayingProvider();

        // With no playing provider, the card shows the default app name.
        update(mNowPlayingProvider != null ?
                mNowPlayingProvider.getCurrentMetadata() :
                null);

        // Events are received only while the card is attached. onDetachedFromWindow unregisters,
        // so a detached card is never updated.
        RsEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RsEventBus.unregister(this);
    }

    /**
     * Refresh card information data.
     *
     * @param event MediaMetadata changed event, holds a completely new metadata
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(@NonNull MediaMetadataChangedEvent event) {
        // If no provider was known at attach time, the first metadata event adopts its provider.
        // Later events from any other provider are then ignored.
        if (mNowPlayingProvider == null) {
            mNowPlayingProvider = event.provider;
        }

        // refresh data only for correct provider.
        if (mNowPlayingProvider.hasSameIdAs(event.provider)) {
            update(event.metadata);
        }
    }

    /**
     * Show default information about Rockscout app when a provider fails to connect.
     *
     * @param event Event signalling that a provider could not connect.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(@NonNull ProviderConnectErrorEvent event) {
        // show default content if no media source is now active.
        update(null);
    }

    /**
     * Update current presentation in music player depending on current metadata info.
     *
     * @param metadata Current metadata info of given provider - source of the music
     */
    private void update(@Nullable TrackMetadata metadata) {
        // Null metadata or an empty title resets the card to the app name and hides the second
        // line.
        if (metadata == null || metadata.isTitleEmpty()) {
            mSubText.setVisibility(GONE);
            mTitle.setText(R.string.rockscout_app_name);
            return;
        }

        mTitle.setText(metadata.title);

        // The artist line is hidden when the artist is null or empty, so the previous track's
        // artist does not stay visible.
        if (metadata.artist != null && !metadata.artist.isEmpty()) {
            mSubText.setVisibility(VISIBLE);
            mSubText.setText(metadata.artist);
        } else {
            mSubText.setVisibility(GONE);
        }
    }
}
