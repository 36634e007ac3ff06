/*
 * Shows the current track's art, title and artist, plus a row of media buttons, in a large add-on
 * widget, and keeps them in step with the now-playing provider. createView inflates the layout and
 * caches its views. If the app already has a provider, createView also pulls that provider's
 * playback state and metadata once. After that, updates arrive only while the widget is visible,
 * through onEventMainThread handlers registered on the event bus, which skip events from any
 * provider other than mNowPlayingProvider. Playback state feeds updateMediaButtonsData, which maps
 * the state's button list onto the widget slots, and metadata feeds updateMetadata, which sets the
 * labels and album art.
 */
package com.solrafen.mlmediaplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.App;
import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderPlaybackState;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaMetadataChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.NowPlayingProviderChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.PlaybackStateChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectErrorEvent;
import com.solrafen.mlmediaplayer.mediabrowser.model.MediaButtonData;
import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;
import com.solrafen.mlmediaplayer.ui.TransitionFrameLayout;
import com.solrafen.mlmediaplayer.ui.player.MediaButton;
import com.solrafen.mlmediaplayer.utils.RsEventBus;
import com.solrafen.mlmediaplayer.utils.UiUtilities;
import com.squareup.picasso.Picasso;

import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BigWidget extends cz.quatano.android.oneapp.addonlib.widget.BigWidget {

    private static final String TAG = "BigWidget";

    private LayoutInflater mLayoutInflater;

    private ImageView mAlbumArt;
    private TextView mSongTitle;
    private TextView mSongArtist;

    private MediaButton mMediaButton2;
    private MediaButton mMediaButton3;
    private MediaButton mMediaButton3Sec;
    private MediaButton mMediaButton4;
    private View mButton3Layout;
    private View mIndicatorLayout;

    /**
     * Latest state of the tracked provider; it stays null until createView or a matching
     * PlaybackStateChangedEvent sets it, and updateMediaButtonsData does nothing while it is null.
     */
    private ProviderPlaybackState mCurrentPlaybackState;
    /**
     * Provider whose events are shown; while it is null, the first metadata or playback event
     * adopts its sender.
     */
    private ProviderViewActive mNowPlayingProvider;
    /**
     * When true, the slots show buttons from list index 4 onward and mMediaButton3Sec takes the
     * place of mMediaButton3; it changes only through the two toggle methods, which rebuild the
     * buttons on change.
     */
    private boolean mSecondaryToolbarShown = false;

    /**
     * Set by updateMetadata when the shown title is a prompt rather than a track title;
     * changeTitleBasedOnStateAndMetadataIsEmpty rewrites the title only while this is true.
     */
    private boolean mCustomTitle = false;

    public BigWidget(@NonNull final Context context, @NonNull final AddonWidgetHost host, final int widgetId, final boolean isPreview) {
        super(context, host, widgetId, isPreview);
    }

    @Override
    public void createView(
            @NonNull final LayoutInflater inflater
            , @NonNull final ViewGroup rootParent
            , final boolean hasList) {
        mLayoutInflater = inflater;

        //noinspection ConstantConditions
        TransitionFrameLayout layout = (TransitionFrameLayout) inflater.inflate(R.layout.c4_big_widget, rootParent, false);
        // Added by hand because inflate was told not to attach the layout.
        rootParent.addView(layout);

        mAlbumArt = layout.findViewById(R.id.album_art);
        mSongTitle = layout.findViewById(R.id.song_title);
        mSongArtist = layout.findViewById(R.id.song_artist);
        mMediaButton2 = layout.findViewById(R.id.mediaButton2);
        mMediaButton3 = layout.findViewById(R.id.mediaButton3);
        mMediaButton3Sec = layout.findViewById(R.id.mediaButton3Sec);
        mMediaButton4 = layout.findViewById(R.id.mediaButton4);

        // Must follow the lookups above, since initializeView calls setup on each cached button.
        initializeView(layout);

        enablePrimaryToolbar();

        // Fills the widget from a provider that is already playing, before any event arrives; with
        // no provider, the prompt text set in initializeView stays.
        mNowPlayingProvider = App.getInstance().getNowPlayingProvider();
        if (mNowPlayingProvider != null) {
            // Stored before both updates, because updateMediaButtonsData returns early while it is
            // null and updateMetadata may read it to pick a prompt.
            mCurrentPlaybackState = mNowPlayingProvider.getCurrentPlaybackState();
            updateMetadata(mNowPlayingProvider.getCurrentMetadata());
            updateMediaButtonsData();
        }
    }

    @Override
    protected void onBecomeVisible(final boolean isExpanded) {
        // Handlers receive events only between this call and onBecomeInvisible.
        RsEventBus.register(this);
        // A provider change missed while hidden would otherwise filter the new provider's events.
        NowPlayingProviderChangedEvent playing = RsEventBus.getStickyEvent(NowPlayingProviderChangedEvent.class);
        if (playing != null) {
            mNowPlayingProvider = playing.provider;
        }
    }

    @Override
    protected void onBecomeInvisible() {
        RsEventBus.unregister(this);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // In preview mode, returning true keeps touches from reaching the buttons.
        return isPreviewMode();
    }

    private void initializeView(final View layout) {
        Log.d(TAG, "initializeView");
        mMediaButton2.setup((ImageView) layout.findViewById(R.id.mediaButton2Background));
        mMediaButton3.setup((ImageView) layout.findViewById(R.id.mediaButton3Background));
        mMediaButton3Sec.setup((ImageView) layout.findViewById(R.id.mediaButton3SecBackground));
        // The secondary centre button starts hidden; showSecondaryToolBar later swaps it with
        // mMediaButton3.
        mMediaButton3Sec.setVisibility(View.INVISIBLE);
        mMediaButton4.setup((ImageView) layout.findViewById(R.id.mediaButton4Background));

        View.OnFocusChangeListener focusChangeListener = UiUtilities.
                defaultOnFocusChangeListener(App.getInstance());
        mMediaButton2.setOnFocusChangeListener(focusChangeListener);
        mMediaButton3.setOnFocusChangeListener(focusChangeListener);
        mMediaButton3Sec.setOnFocusChangeListener(focusChangeListener);
        mMediaButton4.setOnFocusChangeListener(focusChangeListener);

        mButton3Layout = layout.findViewById(R.id.button_layout);
        mIndicatorLayout = layout.findViewById(R.id.indicator_layout);

        // The packaged background stands in as album art until a track supplies its own.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.c4_player_background, null)).getBitmap();
        loadNewBitmap(bitmap);

        mSongTitle.setText(R.string.select_player_provider);
        mSongArtist.setText("");
    }

    public void onEventMainThread(MediaMetadataChangedEvent event) {
        // With no provider tracked yet, the sender becomes the tracked one before the id check
        // below.
        if (mNowPlayingProvider == null) mNowPlayingProvider = event.provider;

        if (!mNowPlayingProvider.hasSameIdAs(event.provider)) {
            return;
        }

        updateMetadata(event.metadata);
    }

    public void onEventMainThread(NowPlayingProviderChangedEvent event) {
        // Only switches the tracked provider; the shown data stays until that provider sends
        // metadata or state.
        mNowPlayingProvider = event.provider;
    }

    public void onEventMainThread(PlaybackStateChangedEvent event) {
        if (mNowPlayingProvider == null) mNowPlayingProvider = event.provider;

        if (!mNowPlayingProvider.hasSameIdAs(event.provider)) {
            return;
        }

        mCurrentPlaybackState = event.state;

        // Runs first so a prompt title follows the new state; for example, PAUSED with an empty
        // track title shows the press-play text.
        changeTitleBasedOnStateAndMetadataIsEmpty();

        // Buffering and connecting fall back to the primary row; other states keep whichever row
        // was shown.
        switch (mCurrentPlaybackState.state) {
            case PlaybackStateCompat.STATE_BUFFERING:
                enablePrimaryToolbar();
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                enablePrimaryToolbar();
                break;
        }

        updateMediaButtonsData();

        // Buffering or connecting swaps the centre button layout for the wait indicator, and every
        // other state restores the button.
        if (checkIfWaitIndicatorIsRequired(mCurrentPlaybackState)) {
            showIndicator();
        } else {
            showPlayButton();
        }
    }

    private boolean checkIfWaitIndicatorIsRequired(final ProviderPlaybackState playbackState) {
        return playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                || mCurrentPlaybackState.state == PlaybackStateCompat.STATE_CONNECTING;
    }

    private void showIndicator() {
        mButton3Layout.setVisibility(View.GONE);
        mIndicatorLayout.setVisibility(View.VISIBLE);
    }

    private void showPlayButton() {
        mButton3Layout.setVisibility(View.VISIBLE);
        mIndicatorLayout.setVisibility(View.GONE);
    }

    public void onEventMainThread(ProviderConnectErrorEvent event) {
        String errorMsg = getResources().getString(R.string.items_missing);
        updateMetadata(new TrackMetadata(errorMsg, "", 0L, null, null));
    }

    /**
     * Both toggles rebuild the buttons only on an actual change, so repeated calls do nothing.
     */
    private void enablePrimaryToolbar() {
        if (mSecondaryToolbarShown) {
            mSecondaryToolbarShown = false;
            updateMediaButtonsData();
        }
    }

    private void enableSecondaryToolbar() {
        if (!mSecondaryToolbarShown) {
            mSecondaryToolbarShown = true;
            updateMediaButtonsData();
        }
    }

    private void updateMediaButtonsData() {
        // These guards cover calls made before any state is known or before createView has bound
        // the views.
        if (mCurrentPlaybackState == null) {
            Log.w(TAG, "Failed to update media buttons, current playback state is null.");
            return;
        }
        if (mMediaButton2 == null) {
            Log.w(TAG, "Failed to update media buttons, media buttons are null.");
            return;
        }

        List<MediaButtonData> data = new ArrayList<>(mCurrentPlaybackState.mediaButtons);
        boolean hasSecondaryToolbar = data.size() > 4;

        // The primary row puts the state's playbackStateButton in the centre slot; the secondary
        // row leaves mMediaButton3 as it is and hides it instead.
        if (!mSecondaryToolbarShown) {
            mMediaButton3.setMediaButtonData(mCurrentPlaybackState.playbackStateButton);
        }

        // Update media buttons
        final Iterator<MediaButton> mediaButtonsIter;
        if (mSecondaryToolbarShown) {
            mediaButtonsIter = Arrays.asList(mMediaButton2, mMediaButton3Sec, mMediaButton4).iterator();
        } else if (hasSecondaryToolbar) {
            mediaButtonsIter = Arrays.asList(mMediaButton2, mMediaButton4).iterator();
        } else {
            mediaButtonsIter = Arrays.asList(mMediaButton2, mMediaButton4).iterator();
        }
        // The primary row starts at index 1 and has two slots: with 6 buttons, indices 1 and 2 go
        // to mMediaButton2 and mMediaButton4. The secondary row starts at 4 and has three slots:
        // indices 4 and 5 go to mMediaButton2 and mMediaButton3Sec.
        for (int j = mSecondaryToolbarShown ? 4 : 1; j < data.size() && mediaButtonsIter.hasNext(); j++) {
            mediaButtonsIter.next().setMediaButtonData(data.get(j));
        }
        // Slots left over when the list runs out get empty data, so buttons from an earlier,
        // longer list do not linger; in the secondary example above, mMediaButton4 is blanked.
        while (mediaButtonsIter.hasNext()) {
            mediaButtonsIter.next().setMediaButtonData(MediaButtonData.createEmptyMediaButtonData());
        }

        showSecondaryToolBar(mSecondaryToolbarShown);
    }

    private void showSecondaryToolBar(boolean show) {
        Log.d(TAG, "showSecondaryToolBar: show=" + show);
        // INVISIBLE rather than GONE keeps the hidden button's space, so the row layout does not
        // shift.
        int visibility = (show ? View.INVISIBLE : View.VISIBLE);
        mMediaButton3.setVisibility(visibility);
        mMediaButton3Sec.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateMetadata(TrackMetadata metadata) {
        Log.d(TAG, "updateMetadata=" + (metadata != null ? metadata.toString(): "null"));

        // Returns without effect until createView has bound the views.
        if (mSongTitle == null) {
            return;
        }

        String title;
        String artist = "";
        // No metadata gives the select-track prompt, an empty title gives a state-based prompt or
        // an empty string, and anything else shows the track's own title, artist and art.
        if (metadata == null) {
            mCustomTitle = true;
            title = getResources().getString(R.string.select_track_to_start);
        } else if (metadata != null && metadata.isTitleEmpty()) {
            mCustomTitle = true;
            // mCustomTitle is set first because the called method returns an empty string while it
            // is false.
            title = changeTitleBasedOnStateAndMetadataIsEmpty();
        } else {
            mCustomTitle = false;
            title = metadata.title;
            artist = metadata.artist;
            // An in-memory bitmap takes priority over the URI; if both are missing, the previous
            // art stays, since both loaders return early on null.
            if (metadata.artBmp != null) {
                loadNewBitmap(metadata.artBmp);
            } else {
                loadNewBitmap(metadata.artUri);
            }

            metadata.duration.longValue();
        }

        setTitle(title);
        mSongArtist.setText(UiUtilities.trimLabelText(artist));
    }

    private void setTitle(String title) {
        mSongTitle.setText(UiUtilities.trimLabelText(title));
    }

    private void loadNewBitmap(String uri) {
        // A null or empty URI keeps the current image; while loading and on failure, Picasso shows
        // the packaged background.
        if (uri == null || uri.equals("") || mAlbumArt == null) return;
        Log.d(TAG, "Updating Bitmap to: " + uri);
        Picasso.with(getContext().getApplicationContext())
                .load(uri)
                .placeholder(R.drawable.c4_player_background)
                .error(R.drawable.c4_player_background)
                .into(mAlbumArt);
    }

    private void loadNewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Log.d(TAG, "Updating Bitmap to: " + bitmap);
        // A pending download of an earlier track's art must not replace this bitmap.
        Picasso.with(getContext().getApplicationContext()).cancelRequest(mAlbumArt);
        mAlbumArt.setImageBitmap(bitmap);
    }

    /**
     * Change title to 'Press play to start' only in pause/stop state
     *
     * @return the title that was set, or an empty string
     */
    private String changeTitleBasedOnStateAndMetadataIsEmpty() {
        // Beyond the null guards, nothing changes unless the shown title is a prompt, so a state
        // change never overwrites a real track title.
        if (mSongTitle == null || mCurrentPlaybackState == null || !mCustomTitle) {
            return "";
        }
        String title = "";
        // Paused or stopped sets and returns the press-play text; playing, buffering and
        // connecting clear the label and return an empty string; any other state leaves the label
        // as it is and returns an empty string.
        switch (mCurrentPlaybackState.state) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                title = getResources().getString(R.string.press_play_to_start);
                setTitle(title);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                setTitle("");
        }
        return title;
    }
}
