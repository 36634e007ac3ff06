/*
 * Shows a compact addon widget for the media provider that is now playing: album art behind three
 * media buttons, or an alert when no provider is known. createView must run first, since it looks
 * up every view and takes the provider and playback state from App. Between onBecomeVisible and
 * onBecomeInvisible the widget is registered with RsEventBus, and the onEventMainThread handlers
 * receive provider, metadata, playback-state and error events. The fields mNowPlayingProvider,
 * mCurrentPlaybackState and mSecondaryToolbarShown are shared by these handlers. They decide which
 * entries updateMediaButtonsData places on the buttons and what image loadNewBitmap shows.
 */
package com.solrafen.mlmediaplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.PlaybackState;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrafen.mlmediaplayer.App;
import com.solrafen.mlmediaplayer.R;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderPlaybackState;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaExtrasChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.MediaMetadataChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.NowPlayingProviderChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.PlaybackStateChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.events.ProviderConnectErrorEvent;
import com.solrafen.mlmediaplayer.mediabrowser.model.MediaButtonData;
import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;
import com.solrafen.mlmediaplayer.ui.TransitionFrameLayout;
import com.solrafen.mlmediaplayer.ui.player.MediaButton;
import com.solrafen.mlmediaplayer.utils.RoundedDimmedImageView;
import com.solrafen.mlmediaplayer.utils.RsEventBus;
import com.solrafen.mlmediaplayer.utils.UiUtilities;
import com.squareup.picasso.Picasso;

import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses the addon library's SmallWidget, which calls createView, the visibility callbacks and
 * onInterceptTouchEvent.
 */
public class SmallWidget extends cz.quatano.android.oneapp.addonlib.widget.SmallWidget {

    private static final String TAG = BigWidget.class.getSimpleName();
    private View mButtonsView;
    private View mNoSelectedProviderAlert;
    private ProviderViewActive mNowPlayingProvider;
    private ProviderPlaybackState mCurrentPlaybackState;
    private RoundedDimmedImageView mAlbumArt;
    /**
     * Starts false, so the primary layout is used until it is set; it picks which slice of the
     * playback state's media buttons is shown.
     */
    private boolean mSecondaryToolbarShown;
    private MediaButton mMediaButton2;
    private MediaButton mMediaButton3;
    private MediaButton mMediaButton4;
    private View mButton3Layout;
    private View mIndicatorLayout;

    public SmallWidget(final Context context, final AddonWidgetHost host, final int id, boolean isPreview) {
        super(context, host, id, isPreview);
    }

    @Override
    public void createView
            (LayoutInflater layoutInflater, ViewGroup viewGroup, boolean isPreview) {
        // Inflated with attachToRoot false and then added explicitly, so the cast applies to the
        // layout's root rather than to viewGroup.
        TransitionFrameLayout view = (TransitionFrameLayout) layoutInflater.inflate(R.layout.c4_small_widget, viewGroup, false);
        viewGroup.addView(view);

        mAlbumArt = (RoundedDimmedImageView) view.findViewById(R.id.album_art);
        mAlbumArt.setRadius(20);

        mButtonsView = view.findViewById(R.id.small_widget_buttons);
        mNoSelectedProviderAlert = view.findViewById(R.id.no_selected_provider_textview);

        mMediaButton2 = (MediaButton) view.findViewById(R.id.mediaButton2);
        mMediaButton3 = (MediaButton) view.findViewById(R.id.mediaButton3);
        mMediaButton4 = (MediaButton) view.findViewById(R.id.mediaButton4);

        // Must follow the button lookups above, because initializeView calls setup on the three
        // MediaButton fields.
        initializeView(view);

        // The flag is still false on a fresh widget, so this normally does nothing, and no button
        // update runs before the provider is read.
        enablePrimaryToolbar();

        // Initialize with current provider
        App app = App.getInstance();
        mNowPlayingProvider = app.getNowPlayingProvider();
        // With no provider, neither the theme nor the buttons are touched here; the alert appears
        // once onBecomeVisible calls customizeTheme with null.
        if (mNowPlayingProvider != null) {
            mCurrentPlaybackState = mNowPlayingProvider.getCurrentPlaybackState();
            customizeTheme(mNowPlayingProvider);
            updateMetadata(mNowPlayingProvider.getCurrentMetadata());
            updateMediaButtonsData();
        }
    }

    @Override
    protected void onBecomeVisible(boolean isFirstTime) {
        // Handlers only run while visible, so changes made while hidden are missed; the sticky
        // provider event below makes up for the provider change.
        RsEventBus.register(this);
        // The service's last sticky change is the current provider; App's copy is set only by
        // the car screen, which may not exist.
        NowPlayingProviderChangedEvent playing = RsEventBus.getStickyEvent(NowPlayingProviderChangedEvent.class);
        if (playing != null) {
            mNowPlayingProvider = playing.provider;
        }
        // Runs even when both sources give null, which switches the widget to the no-provider
        // alert.
        customizeTheme(mNowPlayingProvider);
    }

    @Override
    protected void onBecomeInvisible() {
        RsEventBus.unregister(this);
    }

    /**
     * Returning true in preview mode keeps the media buttons from receiving presses.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Touches are intercepted while in preview mode
        return isPreviewMode();
    }

    private void initializeView(View view) {
        Log.d(TAG, "initializeView");

        mMediaButton2.setup(((ImageView) view.findViewById(R.id.mediaButton2Background)));
        mMediaButton3.setup(((ImageView) view.findViewById(R.id.mediaButton3Background)));
        mMediaButton4.setup(((ImageView) view.findViewById(R.id.mediaButton4Background)));
        final View.OnFocusChangeListener onFocusChangeListener = UiUtilities.defaultOnFocusChangeListener(App.getInstance());
        mMediaButton2.setOnFocusChangeListener(onFocusChangeListener);
        mMediaButton3.setOnFocusChangeListener(onFocusChangeListener);
        mMediaButton4.setOnFocusChangeListener(onFocusChangeListener);

        mButton3Layout = view.findViewById(R.id.button_layout);
        mIndicatorLayout = view.findViewById(R.id.indicator_layout);

        // Loads the bundled player background first, so the art view holds an image before any
        // track metadata arrives.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.c4_player_background, null);
        loadNewBitmap(bitmapDrawable.getBitmap());
    }

    public void onEventMainThread(MediaExtrasChangedEvent event) {
        customizeTheme(mNowPlayingProvider);
    }

    public void onEventMainThread(final MediaMetadataChangedEvent event) {
        // The first event's provider is adopted when none is known yet, so the id check below then
        // passes for that event.
        if (mNowPlayingProvider == null) {
            mNowPlayingProvider = event.provider;
        }
        if (mNowPlayingProvider.hasSameIdAs(event.provider)) {
            updateMetadata(event.metadata);
        }
    }

    public void onEventMainThread(NowPlayingProviderChangedEvent event) {
        mNowPlayingProvider = event.provider;
        customizeTheme(mNowPlayingProvider);
    }

    public void onEventMainThread(PlaybackStateChangedEvent event) {
        if (mNowPlayingProvider == null) {
            mNowPlayingProvider = event.provider;
        }
        // Events from any other provider are ignored, so a background provider cannot overwrite
        // the displayed state.
        if (!mNowPlayingProvider.hasSameIdAs(event.provider)) {
            return;
        }
        mCurrentPlaybackState = event.state;
        // Only buffering and connecting force a change of layout here; for example, a
        // STATE_CONNECTING event while the secondary layout is shown switches back to the primary
        // one.
        switch (mCurrentPlaybackState.state) {
            case PlaybackState.STATE_PLAYING:
                break;
            case PlaybackState.STATE_BUFFERING:
            case PlaybackState.STATE_CONNECTING:
                enablePrimaryToolbar();
                break;
        }

        updateMediaButtonsData();

        // The indicator replaces the play button's layout while buffering or connecting, and every
        // other state shows the button again.
        if (checkIfWaitIndicatorIsRequired(mCurrentPlaybackState)) {
            showIndicator();
        } else {
            showPlayButton();
        }
    }

    private boolean checkIfWaitIndicatorIsRequired(final ProviderPlaybackState currentPlaybackState) {
        return currentPlaybackState.state == PlaybackState.STATE_BUFFERING || mCurrentPlaybackState.state == PlaybackState.STATE_CONNECTING;
    }

    private void showIndicator() {
        mButton3Layout.setVisibility(View.GONE);
        mIndicatorLayout.setVisibility(View.VISIBLE);
    }

    private void showPlayButton() {
        mButton3Layout.setVisibility(View.VISIBLE);
        mIndicatorLayout.setVisibility(View.GONE);
    }

    public void onEventMainThread(final ProviderConnectErrorEvent event) {
        final String error = getResources().getString(R.string.items_missing);
        // Replaces the track info with one whose first field is the items_missing text, and sends
        // it through the normal art update.
        final TrackMetadata trackMetadata = new TrackMetadata(error, "", 0L, null, null);
        updateMetadata(trackMetadata);
    }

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

    /**
     * Update media buttons displayed according the {@link com.solrafen.mlmediaplayer.mediabrowser.ProviderPlaybackState}.
     */
    private void updateMediaButtonsData() {
        // Both guards return early, because this can be called from events before a playback state
        // exists or before createView has found the buttons.
        if (null == mCurrentPlaybackState) {
            Log.w(TAG, "Failed to update media buttons, current playback state is null.");
            return;
        }

        if (null == mMediaButton2) {
            Log.w(TAG, "Failed to update media buttons, media buttons are null.");
            return;
        }
        // A copy of the provider's list is taken before entries are read by index.
        List<MediaButtonData> mediaButtons = new ArrayList<>(mCurrentPlaybackState.mediaButtons);
        boolean fourButtons = mediaButtons.size() > 4;

        // the number button for skip to previous / next may vary, so we move it according to
        // available media button-
        if (!mSecondaryToolbarShown) {
            // In the primary layout the middle button always carries the play/pause style button,
            // which is not part of mediaButtons.
            mMediaButton3.setMediaButtonData(mCurrentPlaybackState.playbackStateButton);
        }

        Iterator<MediaButton> selectedMediaButtonsIterator;
        if (mSecondaryToolbarShown) {
            selectedMediaButtonsIterator = Arrays.asList(mMediaButton2, mMediaButton3, mMediaButton4).iterator();
        } else {
            if (fourButtons) {
                selectedMediaButtonsIterator = Arrays.asList(mMediaButton2, mMediaButton4)
                        .iterator();
            } else {
                selectedMediaButtonsIterator = Arrays.asList(mMediaButton2, mMediaButton4).iterator();
            }
        }

        // Entry 0 is never placed. In the primary layout with three entries, button 2 gets entry 1
        // and button 4 gets entry 2. In the secondary layout the loop starts at 3, so buttons 2, 3
        // and 4 get entries 4, 5 and 6 if they exist.
        for (int idx = mSecondaryToolbarShown ? 3 : 0; idx + 1 < mediaButtons.size() && selectedMediaButtonsIterator.hasNext(); idx++) {
            selectedMediaButtonsIterator.next().setMediaButtonData(mediaButtons.get(idx + 1));
        }

        // Buttons left over because the list ran out are cleared, so a shorter list does not leave
        // stale actions from an earlier state.
        while (selectedMediaButtonsIterator.hasNext()) {
            selectedMediaButtonsIterator.next().setMediaButtonData(
                    MediaButtonData.createEmptyMediaButtonData());
        }

        showSecondaryToolBar(mSecondaryToolbarShown);
    }

    private void showSecondaryToolBar(boolean show) {
        Log.d(TAG, "showSecondaryToolBar: show=" + show);
        // INVISIBLE rather than GONE keeps button 3's space, so buttons 2 and 4 stay in place when
        // the layout changes.
        int visibility = show ? View.INVISIBLE : View.VISIBLE;
        mMediaButton3.setVisibility(visibility);
    }

    private void updateMetadata(TrackMetadata trackMetadata) {
        Log.d(TAG, "updateMetadata=" + (trackMetadata != null ? trackMetadata.toString() : "null"));
        // A bitmap carried in the metadata wins over the URI, so no download starts when the art
        // is already in memory.
        if (trackMetadata.artBmp != null) {
            loadNewBitmap(trackMetadata.artBmp);
        } else {
            loadNewBitmap(trackMetadata.artUri);
        }
    }

    private void loadNewBitmap(final String albumArtUrl) {
        // An empty or missing URL, or a call made before createView, leaves the current image
        // untouched.
        if (albumArtUrl == null || albumArtUrl.equals("") || mAlbumArt == null) {
            return;
        }
        Log.d(TAG, "Updating Bitmap to: " + albumArtUrl);
        // The application context is used for Picasso, and the player background serves as both
        // placeholder and error image, so a failed download still shows the default art.
        Picasso.with(getContext().getApplicationContext())
                .load(albumArtUrl)
                .placeholder(R.drawable.c4_player_background)
                .error(R.drawable.c4_player_background)
                .into(mAlbumArt);
    }

    private void loadNewBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Log.d(TAG, "Updating Bitmap to: " + bitmap);
        // A pending download of an earlier track's art must not replace this bitmap.
        Picasso.with(getContext().getApplicationContext()).cancelRequest(mAlbumArt);
        mAlbumArt.setImageBitmap(bitmap);
    }

    private void customizeTheme(ProviderViewActive providerView) {
        Log.d(TAG, "customizeTheme: providerView=" + (providerView != null ? providerView.toString() : "null"));
        // A null provider hides the buttons and shows the alert, and each call sets both views, so
        // the two are never visible together.
        if (providerView == null) {
            Log.w(TAG, "Provider view is null, cannot customize theme.");
            mButtonsView.setVisibility(View.INVISIBLE);
            mNoSelectedProviderAlert.setVisibility(View.VISIBLE);
            return;
        } else {
            mButtonsView.setVisibility(View.VISIBLE);
            mNoSelectedProviderAlert.setVisibility(View.INVISIBLE);
        }

        getResources();
    }
}
