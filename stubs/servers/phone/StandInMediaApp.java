/*
 * Stand-in for a media app on the phone (another app) that the media player browses and plays: a
 * media browser service with a small tree (one album of two songs) and a media session that plays
 * a song when asked and reports its track and state.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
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

import org.robolectric.Robolectric;

public class StandInMediaApp extends MediaBrowserService {

    public static final String LABEL = "Stand-in Music";
    static final String ROOT = "root";
    static final String ALBUM = "album:road";
    static final String[] SONGS = {"song:1", "song:2"};
    static final String[] TITLES = {"Highway Hum", "Night Drive"};
    public static final String ARTIST = "The Stand-ins";

    /** Set by a test: the app refuses every connection. */
    public static boolean sRefuse;

    private MediaSession mSession;
    private int mSong = -1;

    /** Installs the media app: its media browser service answers the platform's intent. */
    public static void install(Application app) {
        ComponentName component = new ComponentName(app, StandInMediaApp.class);
        ServiceInfo info = new ServiceInfo();
        info.packageName = component.getPackageName();
        info.name = component.getClassName();
        info.nonLocalizedLabel = LABEL;
        info.exported = true;
        info.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(MediaBrowserService.SERVICE_INTERFACE));

        // One instance is created here at install and its binder is handed to every bind of the
        // component, so all clients share this one session, where the platform would create the
        // service only when it is first bound.
        StandInMediaApp mediaApp = Robolectric.buildService(StandInMediaApp.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                mediaApp.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
    }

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
                    // Each song reports the same fixed duration of 180000 ms, three minutes,
                    // whichever song it is.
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

            @Override
            public void onSkipToNext() {
                if (mSong >= 0) {
                    onPlayFromMediaId(SONGS[(mSong + 1) % SONGS.length], null);
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (mSong >= 0) {
                    onPlayFromMediaId(SONGS[(mSong + SONGS.length - 1) % SONGS.length], null);
                }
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
