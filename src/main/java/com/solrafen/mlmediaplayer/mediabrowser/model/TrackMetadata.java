/*
 * Immutable track details read from a media session's MediaMetadata. Art is looked up with
 * fallbacks: both the URI and the bitmap are taken from the album-art key first and from the
 * general art key second. A new instance is built for each metadata report rather than an old one
 * being updated.
 */
package com.solrafen.mlmediaplayer.mediabrowser.model;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

/**
 * Track information shown by the player, the widgets and the app card.
 */
public final class TrackMetadata {

    public final String title;
    public final String artist;
    /**
     * Boxed, yet fromMediaMetadata always fills it. MediaMetadata.getLong returns 0 for a missing
     * key, so a session that gives no duration yields 0.
     */
    public final Long duration;
    public final String artUri;
    public final Bitmap artBmp;

    public TrackMetadata(final String title, final String artist, final Long duration,
                         final String artUri, final Bitmap artBmp) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.artUri = artUri;
        this.artBmp = artBmp;
    }

    /**
     * Reads the metadata of a media session; null gives null.
     */
    public static TrackMetadata fromMediaMetadata(final MediaMetadata metadata) {
        if (metadata == null) {
            return null;
        }

        // Album art wins; the general art URI is read only when no album art URI is present.
        String artUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
        if (artUri == null) {
            artUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
        }
        Bitmap artBmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (artBmp == null) {
            artBmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        }

        return new TrackMetadata(
                metadata.getString(MediaMetadata.METADATA_KEY_TITLE),
                metadata.getString(MediaMetadata.METADATA_KEY_ARTIST),
                metadata.getLong(MediaMetadata.METADATA_KEY_DURATION),
                artUri,
                artBmp);
    }

    /**
     * Whitespace counts as empty: a title of "  " gives true, as does a null title.
     */
    public boolean isTitleEmpty() {
        return title == null || title.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "TrackMetadata{" +
                "title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", artUri='" + artUri + '\'' +
                ", artBmp=" + artBmp +
                '}';
    }
}
