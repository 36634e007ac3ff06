package cz.quatano.misc.application;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Application class with additional awareness with resumed/paused states of APK.
 * All derived classes can (and should) overload these methods:
 * {@link #onApplicationPause(cz.quatano.misc.application.ApplicationPauseStates)}
 * {@link #onApplicationResume(ApplicationResumeStates)}
 * Derived class MUST be declared in manifest.
 *
 * <p>
 *     Additional information is used to determine if application was finished by user
 *     or just moved to background due to some other app taking focus.
 *     Finishing is reported by the caller of {@link #onActivityStop(boolean)}.
 * </p>
 *
 * <p>
 *     When switching between activities, the next activity's onStart is called <b>before</b> the previous
 *     activity's onStop, so a stop alone does not mean the application went to background.
 *     The pause notification is therefore delayed long enough to tell which case it was.
 * </p>
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public abstract class Application extends android.app.Application
{
    /**
     * Workaround class - delays notification about APK being "paused" by scheduling extender message
     * after some time. After that time it is decided if the application really went to background
     * or another activity of this application was started meanwhile.
     */
    private static class EventExtender extends Handler
    {
        /**
         * Milliseconds to wait after the last stop before a background pause is reported. An
         * activity started within this window cancels the pause.
         */
        private static final int DELAY = 1000;
        private static final int ID_MSG = 10;
        /**
         * Positive values (1 finished, 2 paused, 3 never started) mean the app is paused, and they
         * map to ApplicationResumeStates. Zero or below is minus the number of started activities.
         * Starting at 3 makes the first start report NEW_INSTANCE.
         */
        private int state = 3;

        /** Construction */
        public EventExtender()
        {
            // Bound to the main looper, so the delayed check runs on the thread that delivers
            // activity lifecycle calls and state is only touched from that one thread.
            super(Looper.getMainLooper());
        }

        /**
         * Called each time activity starts
         * Ensures the "RESUMED state" is called only once
         */
        public void onActivityStart()
        {
            // Only the first start after a reported pause reports a resume. A start during the
            // delay (state 0) goes straight to -1 and reports nothing, because no pause was
            // reported yet.
            if(state > 0)
            {
                sInstance.mResumed = true;
                sInstance.onApplicationResume(ApplicationResumeStates.getState(state));
                state = 0;
            }
            // Example: from 3 the first start gives 0 and then -1. A second activity starting
            // before the first one stops gives -2.
            state--;
        }

        /**
         * Called each time activitys OnStop
         *
         * @param finish Set to true when referenced activity is being finished
         */
        public void onActivityStop(boolean finish)
        {
            state++;
            // Zero means no started activity is left.
            if(state == 0)
            {
                if(finish)
                {
                    // Reported at once with no delay, because the stopped activity was finishing.
                    state = 1;
                    sInstance.mResumed = false;
                    sInstance.onApplicationPause(ApplicationPauseStates.getState(state));
                }
                else
                {
                    // The decision is deferred. A start arriving within DELAY moves state below
                    // zero, and the message then does nothing.
                    sendEmptyMessageDelayed(ID_MSG, DELAY);
                }
            }
        }

        /**
         * Message handler - called by scheduled delay
         */
        @Override
        public void handleMessage(Message msg)
        {
            // Still zero means nothing was started during the delay.
            if(state == 0)
            {
                state = 2;
                sInstance.mResumed = false;
                sInstance.onApplicationPause(ApplicationPauseStates.getState(state));
            }

            // Drops any further queued check, so a second stop within the same delay cannot
            // trigger another evaluation.
            this.removeMessages(ID_MSG);
        }
    }

    private static Application sInstance;

    private boolean mResumed;
    private EventExtender mEventExtend;

    /**
     * @return Reference to created instance
     */
    public static Application getInstance()
    {
        return sInstance;
    }

    /**
     * @return true when app is resumed, false when paused
     */
    public boolean isApplicationResumed()
    {
        return mResumed;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The static entry points do nothing until this has run.
        sInstance = this;

        mResumed = false;
        mEventExtend = new EventExtender();
    }

    /**
     * Method handling the instance start.
     * MUST be called within Activity onStart() method.
     */
    public static void onActivityStart()
    {
        // Calls arriving before onCreate are silently ignored.
        if(sInstance != null &&
           sInstance.mEventExtend != null)
        {
            sInstance.mEventExtend.onActivityStart();
        }
    }

    /**
     * Method handling the instance stop
     * MUST be called within Activity onStop() method
     *
     * @param isFinishing Whether the stopped activity is finishing (see android.app.Activity#isFinishing())
     */
    public static void onActivityStop(boolean isFinishing)
    {
        if(sInstance != null &&
           sInstance.mEventExtend != null)
        {
            sInstance.mEventExtend.onActivityStop(isFinishing);
        }
    }

    /**
     * Method called when instance is being paused
     * (last activity being finished OR activity being pushed to background)
     *
     * @param pauseState   {@link ApplicationPauseStates#FINISHED} when the last activity was finished,
     *                     {@link ApplicationPauseStates#PAUSED} when the application went to background.
     */
    protected void onApplicationPause(ApplicationPauseStates pauseState)
    {
        // To be overloadable...
    }

    /**
     * Method called when instance is being resumed
     * (Application first start OR activity task brought to foreground )
     *
     * @param resumeState  Resumed state - it is {@link ApplicationResumeStates#NEW_INSTANCE} for
     *                     the first start,
     *                     {@link ApplicationResumeStates#RESTORED} for start after the application was finished,
     *                     {@link ApplicationResumeStates#RESUMED} for return from background.
     */
    protected void onApplicationResume(ApplicationResumeStates resumeState)
    {
        // To be overloadable...
    }
}
