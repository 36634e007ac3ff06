/*
 * Stand-in for the platform's frame pulse of an animator that repeats without end (Robolectric caps
 * such an animator at one repeat and runs all its frames at the next main-looper idle), as a
 * Robolectric shadow of AnimationHandler, the pulse that ValueAnimator.start() hands an animator
 * to and end()/cancel() take it from, that a test names in its @Config: a plain ValueAnimator with an
 * INFINITE repeat count is pulsed on its looper (the main looper for the app's tickers) in the
 * looper's time from its start() until its end() or cancel(), each frame running the animator's own
 * frame, which gives its update listeners the current value and its listeners a repeat at each
 * period. Each frame is posted a frame's time after the last has run, so a looper idle never runs it
 * without end. Every other animator runs as Robolectric runs it.
 */
package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.AnimationHandler;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = AnimationHandler.class, isInAndroidSdk = false)
public class AnimationHandlerStandIn {

    /** The time between two frames of a 60 Hz display. */
    private static final long FRAME_MILLIS = 16;

    @RealObject
    private AnimationHandler mHandler;
    /** The next frame of each endless animator pulsed here. */
    private final Map<ValueAnimator, Runnable> mFrames = new HashMap<>();

    @Implementation
    protected void addAnimationFrameCallback(AnimationHandler.AnimationFrameCallback callback, long delay) {
        if (callback.getClass() != ValueAnimator.class
                || Shadow.<ShadowValueAnimator>extract(callback).getActualRepeatCount() != ValueAnimator.INFINITE) {
            reflector(HandlerReflector.class, mHandler).addAnimationFrameCallback(callback, delay);
            return;
        }
        ValueAnimator animator = (ValueAnimator) callback;
        if (mFrames.containsKey(animator)) {
            return;
        }
        // the repeat count Robolectric capped: this pulse does not end
        reflector(AnimatorReflector.class, animator).setRepeatCount(ValueAnimator.INFINITE);
        Handler handler = new Handler(Looper.myLooper());
        Runnable frame = new Runnable() {
            @Override
            public void run() {
                if (mFrames.get(animator) != this) {
                    // ended or cancelled after this frame was posted: no frame on a phone either
                    return;
                }
                animator.doAnimationFrame(SystemClock.uptimeMillis());
                if (mFrames.get(animator) == this) {
                    // after the frame's work, whose drawing has moved the looper's clock on
                    handler.postDelayed(this, FRAME_MILLIS);
                }
            }
        };
        mFrames.put(animator, frame);
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    @Implementation
    protected void removeCallback(AnimationHandler.AnimationFrameCallback callback) {
        mFrames.remove(callback);
        reflector(HandlerReflector.class, mHandler).removeCallback(callback);
    }

    @ForType(AnimationHandler.class)
    interface HandlerReflector {

        @Direct
        void addAnimationFrameCallback(AnimationHandler.AnimationFrameCallback callback, long delay);

        @Direct
        void removeCallback(AnimationHandler.AnimationFrameCallback callback);
    }

    @ForType(ValueAnimator.class)
    interface AnimatorReflector {

        @Accessor("mRepeatCount")
        void setRepeatCount(int count);
    }
}
