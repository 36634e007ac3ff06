package com.solrafen.mlmediaplayer;

import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media app in the tests: a media browser service with a small tree (one album of two
 * songs) and a media session that plays a song when asked and reports its track and state.
 */
public class StandInMediaApp extends MediaBrowserService {

    static final String LABEL = "Stand-in Music";
    static final String ROOT = "root";
    static final String ALBUM = "album:road";
    static final String[] SONGS = {"song:1", "song:2"};
    static final String[] TITLES = {"Highway Hum", "Night Drive"};
    static final String ARTIST = "The Stand-ins";

    /** Set by a test: the app refuses every connection. */
    static boolean sRefuse;

    private MediaSession mSession;
    private int mSong = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSession(this, "StandInMediaApp");
        mSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                int song = Arrays.asList(SONGS).indexOf(mediaId);
                if (song >= 0) {
                    mSong = song;
                    mSession.setMetadata(new MediaMetadata.Builder()
                            .putString(MediaMetadata.METADATA_KEY_TITLE, TITLES[song])
                            .putString(MediaMetadata.METADATA_KEY_ARTIST, ARTIST)
                            .putLong(MediaMetadata.METADATA_KEY_DURATION, 180000L)
                            .build());
                    state(PlaybackState.STATE_PLAYING);
                }
            }

            @Override
            public void onPlay() {
                state(PlaybackState.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                state(PlaybackState.STATE_PAUSED);
            }
        });
        state(PlaybackState.STATE_NONE);
        setSessionToken(mSession.getSessionToken());
    }

    private void state(int state) {
        long actions = PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE;
        if (mSong >= 0) {
            actions |= PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS;
        }
        mSession.setPlaybackState(new PlaybackState.Builder()
                .setState(state, 0L, 1f)
                .setActions(actions)
                .build());
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return sRefuse ? null : new BrowserRoot(ROOT, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        List<MediaBrowser.MediaItem> items = new ArrayList<>();
        if (ROOT.equals(parentId)) {
            items.add(item(ALBUM, "Road Songs", MediaBrowser.MediaItem.FLAG_BROWSABLE));
        } else if (ALBUM.equals(parentId)) {
            for (int i = 0; i < SONGS.length; i++) {
                items.add(item(SONGS[i], TITLES[i], MediaBrowser.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(items);
    }

    private static MediaBrowser.MediaItem item(String id, String title, int flags) {
        return new MediaBrowser.MediaItem(new MediaDescription.Builder()
                .setMediaId(id)
                .setTitle(title)
                .build(), flags);
    }
}
