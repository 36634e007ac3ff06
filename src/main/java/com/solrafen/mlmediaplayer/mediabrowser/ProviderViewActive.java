/*
 * Holds everything known about one connectable media app: its component name (which is also its
 * id), its icon and colour, and the mutable connection state that RockScoutService fills in. The
 * service sets the browser before connecting, the controller once connected, and the latest
 * metadata and playback state on each report. Disconnecting clears the browser and the controller
 * again.
 */
package com.solrafen.mlmediaplayer.mediabrowser;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;

import com.solrafen.mlmediaplayer.mediabrowser.model.TrackMetadata;

/**
 * An installed media app with a media browser service. RockScoutService connects it and keeps
 * its browser, its session controller and the last metadata and playback state it reported.
 */
public class ProviderViewActive extends ProviderView {

    private final ComponentName mComponentName;
    private final Drawable mIconDrawable;
    private final int mColorPrimaryDark;

    /**
     * Starts true. RockScoutService sets it false when a connection is refused and back to true
     * when a connection succeeds.
     */
    private boolean mCanConnect = true;
    private MediaBrowser mMediaBrowser;
    private MediaController mMediaController;
    private TrackMetadata mCurrentMetadata;
    private ProviderPlaybackState mCurrentPlaybackState;

    public ProviderViewActive(final ComponentName componentName, final String label,
                              final Drawable iconDrawable, final int colorPrimaryDark) {
        // The flattened package/class form of the component name is the id, so two cells built for
        // the same service compare equal.
        super(componentName.flattenToString(), label);
        mComponentName = componentName;
        mIconDrawable = iconDrawable;
        mColorPrimaryDark = colorPrimaryDark;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public String getUniqueName() {
        return getId();
    }

    public boolean hasSameIdAs(final ProviderViewActive other) {
        // A null other gives false, so comparing against a service field that is still unset never
        // matches.
        return other != null && getId().equals(other.getId());
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public int getColorPrimaryDark() {
        return mColorPrimaryDark;
    }

    /**
     * False once the media browser service has refused a connection.
     */
    public boolean canConnect() {
        return mCanConnect;
    }

    public void setCanConnect(final boolean canConnect) {
        mCanConnect = canConnect;
    }

    public MediaBrowser getMediaBrowser() {
        return mMediaBrowser;
    }

    public void setMediaBrowser(final MediaBrowser mediaBrowser) {
        mMediaBrowser = mediaBrowser;
    }

    public boolean isConnected() {
        // All three must hold. Between connect() and the connection callback the browser is set
        // but the controller is not, so this stays false while a connection is pending.
        return mMediaBrowser != null && mMediaBrowser.isConnected() && mMediaController != null;
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    public void setMediaController(final MediaController mediaController) {
        mMediaController = mediaController;
    }

    public TrackMetadata getCurrentMetadata() {
        return mCurrentMetadata;
    }

    public void setCurrentMetadata(final TrackMetadata currentMetadata) {
        mCurrentMetadata = currentMetadata;
    }

    public ProviderPlaybackState getCurrentPlaybackState() {
        return mCurrentPlaybackState;
    }

    public void setCurrentPlaybackState(final ProviderPlaybackState currentPlaybackState) {
        mCurrentPlaybackState = currentPlaybackState;
    }

    @Override
    public int getType() {
        return TYPE_ACTIVE;
    }
}
