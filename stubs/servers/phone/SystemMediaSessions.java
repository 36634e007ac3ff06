/*
 * Stand-in for the platform's media session service, which Robolectric does not run: the
 * transport controls of a controller reach the callback of the session its token names, and the
 * playback state and metadata a session sets reach the controllers of its token. Tokens pass
 * within the process unchanged, so they are matched by identity. A test names the three shadows in
 * its @Config.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SystemMediaSessions {

    private static final Map<MediaSession.Token, MediaSession.Callback> sCallbacks = new LinkedHashMap<>();
    private static final List<MediaController> sControllers = new ArrayList<>();

    private SystemMediaSessions() {
    }

    public static void reset() {
        sCallbacks.clear();
        sControllers.clear();
    }

    private static MediaSession.Callback callbackOf(MediaSession.Token token) {
        for (Map.Entry<MediaSession.Token, MediaSession.Callback> entry : sCallbacks.entrySet()) {
            if (entry.getKey() == token) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static List<MediaController> controllersOf(MediaSession.Token token) {
        List<MediaController> controllers = new ArrayList<>();
        for (MediaController controller : sControllers) {
            if (controller.getSessionToken() == token) {
                controllers.add(controller);
            }
        }
        return controllers;
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    /** The session side: its callback is registered, its state goes to its controllers. */
    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        @RealObject
        private MediaSession mSession;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            reflector(SessionReflector.class, mSession).setCallback(callback, handler);
            sCallbacks.put(mSession.getSessionToken(), callback);
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            reflector(SessionReflector.class, mSession).setPlaybackState(state);
            for (MediaController controller : controllersOf(mSession.getSessionToken())) {
                shadowOf(controller).executeOnPlaybackStateChanged(state);
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, mSession).setMetadata(metadata);
            for (MediaController controller : controllersOf(mSession.getSessionToken())) {
                shadowOf(controller).executeOnMetadataChanged(metadata);
            }
        }
    }

    /** The controller side: every controller is known by its token. */
    @Implements(MediaController.class)
    public static class RoutedController extends ShadowMediaController {
        @RealObject
        private MediaController mController;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            sControllers.add(mController);
        }
    }

    /** Transport controls call the callback of the controller's session. */
    @Implements(MediaController.TransportControls.class)
    public static class RoutedTransportControls {
        @RealObject
        private MediaController.TransportControls mControls;

        /**
         * Each transport call runs the session's callback straight away on the calling thread,
         * passing the arguments unchanged. The platform instead delivers these session callbacks
         * on the Handler given to setCallback. Here that Handler reaches only the real setCallback
         * and is not used for the calls routed from this method.
         */
        private MediaSession.Callback session() {
            MediaController controller = ReflectionHelpers.getField(mControls, "this$0");
            return callbackOf(controller.getSessionToken());
        }

        @Implementation
        protected void play() {
            session().onPlay();
        }

        @Implementation
        protected void pause() {
            session().onPause();
        }

        @Implementation
        protected void skipToNext() {
            session().onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            session().onSkipToPrevious();
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            session().onPlayFromMediaId(mediaId, extras);
        }
    }
}
