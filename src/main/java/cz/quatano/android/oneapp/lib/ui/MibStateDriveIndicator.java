package cz.quatano.android.oneapp.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.rx.RideStatus;

import rx.functions.Action1;

/**
 * Car MIB connection state indicator view. This view behaves like 'smart' or 'intelligent' component
 * because inside it has solved animations, logic of showing and hiding views by application states
 * and provides them.
 */
public class MibStateDriveIndicator extends FrameLayout implements ClientStateListener, View.OnLayoutChangeListener,Action1<RideStatus> {

    /**
     * Milliseconds for each show or hide slide.
     */
    private final long ANIMATION_DURATION = 200;

    private TextView mText;
    private LinearLayout mStripe;
    private View mCircle;
    private FrameLayout mContainer;

    private StateHandler mStateHandler;
    /**
     * Geometry used by isHidden() and the animations. When hidden, the container is mHeight tall
     * and the stripe is translated by mHeight. When visible, both use mHeight - mStripeHeight. For
     * example, h=300 and stripe=60 give 240.
     */
    private int mStripeHeight;
    private int mDisconnectedColor;
    private int mConnectingColor;
    private int mConnectColor;
    private int mHeight;

    public MibStateDriveIndicator(Context context) {
        super(context);
        init(null);
    }

    public MibStateDriveIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MibStateDriveIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MibStateDriveIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Basic initialization required for view work
     *
     * @param attrs
     *         XML attributes from parent
     */
    private void init(@Nullable AttributeSet attrs) {
        // The main looper makes state changes, hiding and animations run on the UI thread,
        // whatever thread reports a state.
        mStateHandler = new StateHandler(Looper.getMainLooper());
        inflate(getContext(), R.layout.ui_mib_state_indicator, this);

        // indicator views
        mText = (TextView) findViewById(R.id.mib_state_text);
        mContainer = (FrameLayout) findViewById(R.id.content_container);
        mCircle = findViewById(R.id.circle_id);
        mStripe = (LinearLayout) findViewById(R.id.stripe);

        // resources
        mDisconnectedColor = ContextCompat.getColor(getContext(), R.color.mib_disconnected);
        mConnectingColor = ContextCompat.getColor(getContext(), R.color.mib_connecting);
        mConnectColor = ContextCompat.getColor(getContext(), R.color.mib_connected);

        // default states
        mHeight = 0;
        mStripeHeight = 0;
    }

    /**
     * Called when this view size was already known and measured
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The state is re-applied now that the height is known, because a state shown earlier
        // animated against a height of 0.
        mHeight = h;

        //  I must refresh current state because the height wasn't measured yet
        // and state may not be refreshed correctly.
        mStateHandler.refreshState();

        // after view was laid out correctly I must also wait for stripe layout, because height
        // of stripe depends on view size and for correct state calculation I need to know the
        // positions of views
        mStripe.addOnLayoutChangeListener(this);
    }

    /**
     * Called when layout change particular child, mStripe in this case. Occurs after size changed is done
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Stripe height is taken from its laid-out bounds. The listener is then removed below, so
        // only the first layout after a size change is measured.
        mStripeHeight = bottom - top;
        // remove listener to avoid another calls
        // stripe height must not change since now, but I can see it changing and it ends
        // to bad values, so I need to ensure the right value
        mStateHandler.refreshState();

        mStripe.removeOnLayoutChangeListener(this);
    }

    @Override
    public void call(@Nullable RideStatus rideStatus) {
        // A null status is ignored. Only STARTED maps to a state, and other ride states leave the
        // indicator unchanged.
        if(rideStatus != null){
            switch(rideStatus.getState()){
                case STARTED:
                    mStateHandler.setState(State.TRACKING);
                    break;
            }
        }
    }

    /**
     * Called when MIB connection state was changed
     *
     * @param state
     *         a new, changed connection state of MIB
     */
    @Override
    public void onStateChanged(ClientState state) {
        // An unstable link is still shown as connected, and discovering is shown as disconnected.
        // Unlisted values are ignored.
        switch (state.state) {
            case CONNECTED:
            case CONNECTION_UNSTABLE:
                mStateHandler.setState(State.CONNECTED);
                break;
            case DISCOVERING:
            case DISCONNECTED:
                mStateHandler.setState(State.DISCONNECTED);
                break;
            case CONNECTING:
                mStateHandler.setState(State.CONNECTING);
                break;
        }
    }

    /**
     * Checks, whether this indicator is currently hidden or not
     *
     * @return true when hidden, false when visible, null when between the two
     */
    @Nullable
    public Boolean isHidden() {
        // These are exact comparisons. Any other position, such as mid-animation or an old
        // geometry, yields null. The animation listeners snap to the end values so these tests can
        // match.
        if (mContainer.getLayoutParams().height == mHeight && mStripe.getTranslationY() == mHeight) {
            // view is completely hidden
            return true;
        } else if (mContainer.getLayoutParams().height == mHeight - mStripeHeight
                && mStripe.getTranslationY() == mHeight - mStripeHeight) {
            // view is visible
            return false;
        }
        // view is in state between hidden and visible
        return null;
    }

    /**
     * Displays the 'Connecting' state of this indicator
     */
    private void showConnecting() {
        show(R.string.mib_connecting, mConnectingColor);
    }

    /**
     * Displays the 'Connected' state of this indicator. If the current indicator
     * is completely hidden, the state is not shown.
     */
    private void showConnected() {
        Boolean hidden = isHidden();
        // An already hidden indicator is not reopened for CONNECTED. When it is mid-way, show()
        // slides it in from the hidden position.
        if (hidden == null || !hidden) {
            show(R.string.mib_connected, mConnectColor);
        }
    }

    /**
     * Displays the 'Tracking' state of this indicator
     */
    private void showTracking() {
        show(R.string.ride_active, mConnectColor);
    }

    /**
     * Displays the 'Disconnected' state of this indicator
     */
    private void showDisconnected() {
        show(R.string.mib_disconnected, mDisconnectedColor);
    }

    /**
     * Displays this indicator with requested message and color
     *
     * @param text
     *         a text to display
     * @param color
     *         background color for indicator circle
     */
    private void show(@StringRes int text, int color) {
        mText.setText(text);
        mCircle.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Boolean hidden = isHidden();
        // When hidden or mid-way, the slide always starts from the fully hidden position. When
        // already visible, only the text and colour change.
        if (hidden == null || hidden) {
            animate(mHeight, mHeight - mStripeHeight);
        }
    }

    /**
     * Hides this indicator with animation, if is visible
     */
    private void hide() {
        Boolean hidden = isHidden();
        // When visible or mid-way, the slide always starts from the fully visible position.
        if (hidden == null || !hidden) {
            animate(mHeight - mStripeHeight, mHeight);
        }
    }

    /**
     * Animates this view from current height to the new one
     *
     * @param from
     *         current FrameLayout height
     * @param to
     *         the next FrameLayout height
     */
    private void animate(int from, int to) {
        // The stripe offset and container height share one range and one timing, so the container
        // always ends where the stripe begins.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mStripe, View.TRANSLATION_Y, from, to);

        ValueAnimator viewAnimator = ValueAnimator.ofInt(from, to);
        viewAnimator.addUpdateListener(animation -> setContainerHeight((int) animation.getAnimatedValue()));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator, viewAnimator);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {

            // The start and end values are set exactly, because the interpolated values may not
            // land on them. Cancelling also jumps to the target.
            @Override
            public void onAnimationStart(Animator animation) {
                // set correct values to avoid incorrect value caused by imprecise values when animating
                mStripe.setTranslationY(from);
                setContainerHeight(from);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // set correct values to avoid incorrect value caused by imprecise values when animating
                mStripe.setTranslationY(to);
                setContainerHeight(to);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // set correct values to avoid incorrect value caused by imprecise values when animating
                mStripe.setTranslationY(to);
                setContainerHeight(to);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // not used
            }
        });
        animatorSet.start();
    }

    /**
     * Sets this view height, used for animations
     *
     * @param height
     *         the new height value
     */
    private void setContainerHeight(int height) {
        // The params are changed in place and then set again so the container is laid out with the
        // new height.
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.height = height;
        mContainer.setLayoutParams(params);
    }

    //################ OVERRIDES ################

    /**
     * Override every addView method and add all childs to mContainer.
     * The only children of this class will be mStripe and mContainer which both cannot
     * be completely filled with child view (because is a part of them). If we want to
     * display contents out of mStripe, we rather add them to extra container. So this
     * method will automatically 'put' all childs to the correct container.
     */
    @Override
    public void addView(View child) {
        // While mContainer is null, which is true during inflate() in init(), the children go to
        // this view itself. That is how the stripe and container become direct children.
        // Everything added later, including children declared in XML, goes into mContainer.
        if (mContainer != null) {
            mContainer.addView(child);
        } else {
            // for unknown reason some child can be added even before
            // container is created (and so 'added' to the same container
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (mContainer != null) {
            mContainer.addView(child, index);
        } else {
            // for unknown reason some child can be added even before
            // container is created (and so 'added' to the same container)
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (mContainer != null) {
            mContainer.addView(child, width, height);
        } else {
            // for unknown reason some child can be added even before
            // container is created (and so 'added' to the same container)
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (mContainer != null) {
            mContainer.addView(child, params);
        } else {
            // for unknown reason some child can be added even before
            // container is created (and so 'added' to the same container)
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mContainer != null) {
            mContainer.addView(child, index, params);
        } else {
            // for unknown reason some child can be added even before
            // container is created (and so 'added' to the same container)
            super.addView(child, index, params);
        }
    }

    //################ TYPES ################

    /**
     * Enumeration type used for currently presented states
     */
    private enum State {
        /**
         * MIB in disconnected state
         */
        DISCONNECTED,
        /**
         * Trying to establish connection to MIB
         */
        CONNECTING,
        /**
         * MIB is successfully connected
         */
        CONNECTED,
        /**
         * Showing the 'Telemetry' state, for 'vehicle currently tracked'
         */
        TRACKING
    }

    /**
     * Throttles the indicator so each state stays visible at least MIN_STATE_CHANGE_DELAY.
     * CONNECTED and TRACKING are auto-hidden after HIDE_DELAY. All of this runs on the looper
     * passed in.
     */
    private class StateHandler extends Handler {

        private final int WHAT_HIDE = 1;
        private final int WHAT_STATE_CHANGE = 0;
        private final int WHAT_REPEAT_STATE = 2;

        /**
         * Milliseconds, measured with elapsedRealtime().
         */
        private final long MIN_STATE_CHANGE_DELAY = 2000;
        private final long HIDE_DELAY = 10000;

        private long mLastChangeTime = 0;
        private State mLastState = null;

        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STATE_CHANGE:
                    // The timestamp is taken when the change is applied, not when it is requested,
                    // so the next delay counts from what the user actually saw.
                    if (msg.obj != null && msg.obj instanceof State) {
                        mLastChangeTime = SystemClock.elapsedRealtime();
                        mLastState = (State) msg.obj;
                        resolveState(mLastState);
                    }
                    break;
                case WHAT_HIDE:
                    hide();
                    break;
                case WHAT_REPEAT_STATE:
                    // Re-applies the last state. Before any state has arrived this does nothing.
                    resolveState(mLastState);
                    break;
            }
        }

        private void resolveState(@Nullable State state) {
            if (state != null) {
                switch (state) {
                    case DISCONNECTED:
                        showDisconnected();
                        break;
                    case CONNECTING:
                        showConnecting();
                        break;
                    case CONNECTED:
                        showConnected();
                        break;
                    case TRACKING:
                        showTracking();
                        break;
                }
            }
        }

        /**
         * Sets the one of the predefined states to whole indicator
         *
         * @param state a new state to set
         */
        public void setState(State state) {
            // remove hide call
            // everything causes the indicator to be shown
            removeMessages(WHAT_HIDE);

            // execute state change after certain delay
            long interval = SystemClock.elapsedRealtime() - mLastChangeTime;
            Message message = obtainMessage(WHAT_STATE_CHANGE, state);
            // For example, a change 500 ms after the last one is delayed by 1500 ms. A change
            // after exactly 2000 ms is sent with zero delay.
            if (interval > MIN_STATE_CHANGE_DELAY) {
                // last state change was some time ago, change state immediately
                sendMessage(message);
            } else {
                // user has to at least see the last state, change state after delay
                sendMessageDelayed(message, MIN_STATE_CHANGE_DELAY - interval);
            }

            // add auto hide call
            switch (state) {
                case TRACKING:
                case CONNECTED:
                    sendEmptyMessageDelayed(WHAT_HIDE, HIDE_DELAY);
                    break;
                // not add the handler for hiding when view is in disconnected or connecting state
            }
        }

        /**
         * Refreshes current view state. Should be called when view size was changed or final sizes of
         * its components was satisfied
         */
        public void refreshState() {
            // This goes to the front of the queue so the re-measured geometry is applied before
            // any pending state change.
            sendMessageAtFrontOfQueue(obtainMessage(WHAT_REPEAT_STATE));
        }
    }

}
