/*
 * Shows a sync status view inside whichever DrawerActivity is resumed: a progress view while the
 * sync runs, then a success or failure view that is cleared after three seconds. As a Handler
 * bound to the main looper, it runs the constructor's setup and hide's work as posted messages, so
 * mDrawerActivity and mHidden are only touched on the main thread. Activity lifecycle callbacks
 * track the current DrawerActivity: a resume attaches the progress view unless hide already ran,
 * and a pause clears the view. hide unregisters those callbacks, so no later resume can bring the
 * progress view back.
 */
package cz.quatano.android.oneapp.addon.drive.sync;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;

/**
 * Simple class for showing various toast texts at the end of synchronization
 */
public final class Toaster extends Handler implements Application.ActivityLifecycleCallbacks
{
    /**
     * Time in milliseconds that the result view stays visible, which is 3 seconds.
     */
    private final static long DELAYED_HIDE_MS = 3_000;

    private final App      mContext;
    /**
     * Null whenever no DrawerActivity is resumed; the pause callback resets it.
     */
    private DrawerActivity mDrawerActivity;

    /**
     * Set only by hide. It stops onActivityResumed from showing the progress view again.
     */
    private boolean mHidden;

    public Toaster()
    {
        super( Looper.getMainLooper() );
        mHidden = false;
        mContext = App.getInstance();
        // Posted because the constructor may run on the sync thread. The currently active activity
        // is treated as just resumed, and if it is null or not a DrawerActivity nothing is shown.
        post( () -> {
            onActivityResumed( (Activity) mContext.getActivityWatcher().getActiveActivity() );
            mContext.registerActivityLifecycleCallbacks( this );
        } );
    }


    /**
     * A null icon hides the image view. The view is inflated without a parent, so the
     * DrawerActivity decides where it is placed.
     */
    private View createToastView( boolean progress, Integer icon, int textRes )
    {
        View v = LayoutInflater.from( mContext ).inflate( R.layout.drive_sync_toast, null );
        v.findViewById( R.id.progress ).setVisibility( progress ? View.VISIBLE : View.GONE );
        ImageView imgIcon = v.findViewById( R.id.img_icon );
        if( icon != null )
        {
            imgIcon.setVisibility( View.VISIBLE );
            imgIcon.setImageResource( icon );
        }
        else
        {
            imgIcon.setVisibility( View.GONE );
        }
        TextView tv = v.findViewById( R.id.text );
        tv.setText( textRes );
        return v;
    }

    @MainThread
    private View getProgressToast()
    {
        return createToastView( true, null, R.string.drive_sync_in_progress );
    }

    @MainThread
    private View getSuccessToast()
    {
        return createToastView( false, R.drawable.ic_check, R.string.drive_sync_done );
    }

    @MainThread
    private View getFailureToast()
    {
        return createToastView( false, R.drawable.ic_cross, R.string.drive_sync_failed );
    }

    public void hide( final boolean success )
    {
        post( () -> {
            mHidden = true;

            mContext.unregisterActivityLifecycleCallbacks( this );
            // Drops any other messages still queued on this handler, so no stale work runs after
            // the result is shown.
            removeCallbacksAndMessages( null );

            View v = success ? getSuccessToast() : getFailureToast();

            // When no DrawerActivity is resumed, the result view is discarded and is never shown
            // later.
            if( mDrawerActivity != null )
            {
                mDrawerActivity.setToastContent( v );

                // After few secs remove toast from DrawerActivity
                v.postDelayed( () -> {
                    if( mDrawerActivity != null )
                    {
                        mDrawerActivity.setToastContent( null );
                    }
                }, DELAYED_HIDE_MS );
            }
        } );
    }

    /*
        {{ App.ActivityLifecycleCallbacks }}
     */

    @Override
    public void onActivityResumed( Activity activity )
    {
        // Other activities are ignored, and a null activity fails the instanceof check.
        if( activity instanceof DrawerActivity )
        {
            mDrawerActivity = (DrawerActivity) activity;
            if( !mHidden )
            {
                mDrawerActivity.setToastContent( getProgressToast() );
            }
        }
    }

    @Override
    public void onActivityPaused( Activity activity )
    {
        // Clearing the content on pause stops the view from staying attached to an activity this
        // handler no longer tracks.
        if( activity instanceof DrawerActivity )
        {
            ( (DrawerActivity)activity ).setToastContent( null );
            mDrawerActivity = null;
        }
    }

    @Override public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {}

    @Override public void onActivityStarted( Activity activity ) {}

    @Override public void onActivityStopped( Activity activity ) {}

    @Override public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {}

    @Override public void onActivityDestroyed( Activity activity ) {}

    /*
        {{ App.ActivityLifecycleCallbacks}}
     */
}
