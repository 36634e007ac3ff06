package cz.quatano.android.oneapp.lib.activity.auto;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.android.apps.auto.sdk.CarActivity;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.FragmentUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Car activity base. It applies Calligraphy fonts and the auto theme, reports each lifecycle step
 * to the app's activity watcher, and drops fragment transactions while state is saved.
 */
public abstract class BaseAutoActivity extends CarActivity
{

    /**
     * True while fragment transactions may be committed. It is cleared in onSaveInstanceState and
     * onPause and set again in onCreate, onRestoreInstanceState and onResume. Committing after
     * state is saved makes the support FragmentManager throw IllegalStateException.
     */
    protected boolean mTransactionSave = false;

    @Override
    protected void attachBaseContext( Context newBase )
    {
        // Wrapping here, before any view is inflated, lets Calligraphy apply fonts to this
        // activity's layouts.
        super.attachBaseContext( CalligraphyContextWrapper.wrap( newBase ) );
    }

    /**
     * The theme is set before super.onCreate so it applies to the content inflated afterwards.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // apply theme
        setTheme( R.style.OneAppTheme_Auto );

        // activity state transaction safety
        mTransactionSave = true;

        // lifecycle
        super.onCreate( savedInstanceState );

        // notify about new activity
        App.getInstance().getActivityWatcher().onActivityCreated( this, savedInstanceState );
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState )
    {
        mTransactionSave = true;

        super.onRestoreInstanceState( savedInstanceState);

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // notify about activity started + visible
        App.getInstance().getActivityWatcher().onActivityStarted( this );
    }

    @Override
    public void onResume()
    {
        // transaction safety
        mTransactionSave = true;

        // lifecycle
        super.onResume();

        // notify about visible + active
        App.getInstance().getActivityWatcher().onActivityResumed( this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // transaction safety
        mTransactionSave = false;

        // lifecycle
        super.onSaveInstanceState( outState );

        // save state
        App.getInstance().getActivityWatcher().onActivitySaveInstanceState( this, outState );
    }

    /**
     * The flag is cleared after super.onPause, so no transaction is attempted from this point
     * until the next resume.
     */
    @Override
    public void onPause()
    {
        // lifecycle
        super.onPause();

        // transaction save
        mTransactionSave = false;

        // notify not active
        App.getInstance().getActivityWatcher().onActivityPaused( this );
    }

    @Override
    public void onStop()
    {
        // lifecycle
        super.onStop();

        // notify not visible
        App.getInstance().getActivityWatcher().onActivityStopped( this );
    }

    @Override
    public void onDestroy()
    {
        // lifecycle
        super.onDestroy();

        // notify destroyed
        App.getInstance().getActivityWatcher().onActivityDestroyed( this );
    }

    public boolean isTransactionSave()
    {
        return mTransactionSave;
    }

    /**
     *
     * Replace multiple fragments, in one transaction
     *
     * @param containers
     *            -- array of Ids to replace fragment in
     * @param fragments
     *            -- fragments to replace in {@code container}
     * @param tags
     *            -- tags to set up for new replaced fragments
     * @param addToBackStack
     *            -- should transaction be added to backstack
     * @param label
     *            -- label of backstack, ignored if `addToBackStack = false`
     */
    @MainThread
    public void replaceFragments( @IdRes @NonNull int[] containers, @NonNull Fragment[] fragments,
            @Nullable String[] tags, boolean addToBackStack, @Nullable String label )
    {
        // Calls made while transactions are not allowed are dropped, not queued, and the caller is
        // not told.
        if( isTransactionSave() )
        {
            FragmentUtils.replaceFragments( getSupportFragmentManager(), containers, fragments, tags, addToBackStack, label );
        }
    }

    /**
     * Fill fragment backstack
     *
     * @param containers
     *            -- array of Ids to replace fragment in
     * @param fragments
     *            -- fragments to replace in {@code containers}
     * @param tags
     *            -- tags to set up for new replaced fragments
     * @param labels
     *            -- labels of backstack of different levels
     */
    @MainThread
    public void fillFragmentBackStack( @IdRes @NonNull int[][] containers, @NonNull Fragment[][] fragments,
            @Nullable String[][] tags, @Nullable String[] labels )
    {
        // Dropped the same way as in replaceFragments when transactions are not allowed.
        if( isTransactionSave() )
        {
            FragmentUtils.fillFragmentBackStack( getSupportFragmentManager(), containers, fragments, tags, labels );
        }
    }
}
