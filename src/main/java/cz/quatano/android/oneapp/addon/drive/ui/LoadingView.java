/*
 * Switches between the loading, error and normal child layouts by cross-fading their alpha. The
 * three children are found by id in onFinishInflate(), which must run before setStatus(); the
 * loading layout starts visible and the others transparent. setStatus() fades out the view of the
 * current state and fades in the new one with two reused animators. The animator callbacks make
 * the incoming view VISIBLE at the start and set the outgoing one GONE once its alpha has reached
 * 0.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.lib.R;

public class LoadingView extends FrameLayout implements Animator.AnimatorListener {

    View normalView;
    View loadingView;
    View errorView;

    ObjectAnimator fadeOut;
    ObjectAnimator fadeIn;

    /**
     * Matches the initial layout, where only the loading view is opaque, so asking for LOADING
     * first does nothing.
     */
    STATUS mActualStatus = STATUS.LOADING;

    public enum STATUS {
        LOADING,
        ERROR,
        NORMAL
    }

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalView = findViewById(R.id.layout_normal);
        loadingView = findViewById(R.id.layout_loading);
        errorView = findViewById(R.id.layout_error);

        // Created without a target. setStatus() assigns the view before each run, and this layout
        // listens to both animators.
        fadeOut = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
        fadeOut.addListener(this);

        fadeIn = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
        fadeIn.addListener(this);

        normalView.setAlpha(0);
        errorView.setAlpha(0);
        errorView.setVisibility(GONE);
    }

    public void setStatus(STATUS status) {
        if (status == mActualStatus) {
            // they are equal, do nothing
            return;
        }

        // stop if running an animation
        if (fadeOut.isRunning()) {
            // end() jumps to the final alpha and fires onAnimationEnd, so a view cut off mid
            // fade-out is still hidden before the animators are retargeted.
            fadeOut.end();
        }

        if (fadeIn.isRunning()) {
            fadeIn.end();
        }

        fadeOut.setTarget(getView(mActualStatus));
        fadeIn.setTarget(getView(status));
        // Updated before starting, so a further call during the fade treats the new state as the
        // current one.
        mActualStatus = status;

        fadeOut.start();
        fadeIn.start();
    }

    public STATUS getActualStatus() {
        return mActualStatus;
    }

    /**
     * Any status other than LOADING or ERROR maps to the normal view.
     */
    View getView(STATUS status) {
        switch (status) {
            case LOADING:
                return loadingView;
            case ERROR:
                return errorView;
            default:
                return normalView;
        }
    }

    @Nullable
    private View getTarget(Animator animation) {
        if (animation != null && animation instanceof ObjectAnimator) {
            final Object target = ((ObjectAnimator) animation).getTarget();
            if (target != null && target instanceof View) {
                return (View) target;
            }
        }

        return null;
    }

    /**
     * Returns the animator's current alpha, which at the end is the final value: 0 after a
     * fade-out and 1 after a fade-in. Returns -1 when no value can be read.
     */
    private float getStartAlpha(Animator animation) {
        if (animation != null && animation instanceof ObjectAnimator) {
            final Object alphaObj = ((ObjectAnimator) animation).getAnimatedValue("alpha");
            if (alphaObj != null) {
                try {
                    return (float) alphaObj;
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        }

        return -1;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        View target = getTarget(animation);
        if (target != null) {
            target.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View target = getTarget(animation);
        // Only the animator that finished at alpha 0, the fade-out, hides its target; the fade-in
        // target stays visible.
        if (target != null && getStartAlpha(animation) == 0) {
            target.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
