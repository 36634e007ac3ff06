/*
 * Runs a paged wizard and reports RESULT_OK to its caller only when the user confirms the last
 * page; otherwise the result stays RESULT_CANCELED. onCreate wires the adapter, pager and
 * indicator, and restores the saved page. Page changes arrive through the indicator into
 * onPageSelected, which shows either the Next or the Get started button. onClick advances one
 * page, or finishes on the last one.
 */
package cz.quatano.android.oneapp.lib.activity.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.WizardPagerAdapter;

/**
 * Wizard activity showing pages in a pager with a page indicator
 * <p>
 * The result stays cancelled until the user confirms the last page
 */
public class WizardActivity extends AppBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    /**
     * Bundle key under which onSaveInstanceState stores the current page and onCreate reads it
     * back.
     */
    private static final String SIS_PAGER_POSITION = "pagerPosition";

    private WizardPagerAdapter  mAdapter;
    private ViewPager           mPager;
    private CirclePageIndicator mIndicator;
    private Button              mGetStartedButton;
    private Button              mNextButton;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.app_activity_wizard );

        // cancelled until the wizard is finished
        setResult( RESULT_CANCELED );

        mPager = (ViewPager) findViewById( R.id.pager );
        mIndicator = (CirclePageIndicator) findViewById( R.id.indicator );
        mGetStartedButton = (Button) findViewById( R.id.btn_get_started );
        mNextButton = (Button) findViewById( R.id.btn_next );

        mAdapter = new WizardPagerAdapter( getSupportFragmentManager() );
        mPager.setAdapter( mAdapter );
        mIndicator.setViewPager( mPager );
        // Page changes reach onPageSelected through the indicator, which was attached to the pager
        // on the line above.
        mIndicator.setOnPageChangeListener( this );
        if( savedInstanceState != null && savedInstanceState.containsKey( SIS_PAGER_POSITION ) )
        {
            // Jumps to the page without animation; if the key were present but unreadable, it
            // would fall back to page 0.
            mPager.setCurrentItem( savedInstanceState.getInt( SIS_PAGER_POSITION, 0 ), false );
        }

        // setup buttons
        mGetStartedButton.setOnClickListener( this );
        mNextButton.setOnClickListener( this );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // Guards against the pager being absent.
        if( mPager != null )
        {
            outState.putInt( SIS_PAGER_POSITION, mPager.getCurrentItem() );
        }
    }

    @Override
    public void onPageSelected( int position )
    {
        // Position is zero-based, so with 3 pages only position 2 counts as the last page.
        if( position + 1 == mAdapter.getCount() )
        {
            mGetStartedButton.setVisibility( View.VISIBLE );
            mNextButton.setVisibility( View.GONE );
        }
        else
        {
            mNextButton.setVisibility( View.VISIBLE );
            mGetStartedButton.setVisibility( View.GONE );
        }
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {
        // Do nothing.
    }

    @Override
    public void onPageScrollStateChanged( int state )
    {
        // Do nothing.
    }

    @Override
    public void onClick( View v )
    {
        // With 4 pages, item 3 gives 3 + 1 == 4, so that is the last page.
        boolean isLastPage = mPager.getCurrentItem() + 1 == mAdapter.getCount();
        // On any page but the last, either button advances one page with animation.
        if( !isLastPage )
        {
            mPager.setCurrentItem( mPager.getCurrentItem() + 1, true );
        }
        else if( isLastPage && v.getId() == R.id.btn_get_started )
        {
            // wizard finished
            setResult( RESULT_OK );
            // Only Get started on the last page ends the wizard, returning the RESULT_OK set
            // above.
            finish();
        }
    }
}
