package cz.quatano.android.oneapp.lib.activity.auto;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.apps.auto.sdk.MenuController;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreenHost;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.AutoMenuCallback;
import cz.quatano.android.oneapp.lib.adapter.auto.AutoRootMenuAdapter;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.AutoMenuAdapter;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;
import cz.quatano.android.oneapp.lib.addon.component.screen.AutoScreenComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for car screens. It installs the menu, reposts vehicle data to an Otto bus on the main
 * thread, and disables edits while the car moves.
 */
public abstract class AutoActivity extends BaseAutoActivity implements AutoMenuCallback, ClientStateListener,
        DataListener<DataObject>, AutoAddonScreenHost, AutoRootMenuAdapter.MenuUpdatedListener
{

    /**
     * Threshold in km/h, inclusive: 6.9 keeps edits enabled and 7.0 disables them.
     */
    private static final double         EDIT_DISABLE_VEHICLE_SPEED = 7.0;

    /**
     * A set, so adding the same listener twice keeps one entry. Notification order is not defined.
     */
    private HashSet<AddonBehaviorChangeListener> mAddonBehaviorListeners = new HashSet<>();
    private Bus                         bus;
    private FrameLayout                 fullScreenFragmentContainer;
    private List<Class<? extends DataObject>> dataListeners;

    protected AutoMenuAdapter           menuAdapter;

    /**
     * Last state sent to listeners. Edits start enabled.
     */
    private boolean                     mDisableEdit               = false;

    protected abstract
    @StringRes
    int getAddonName();

    protected abstract OneAppAutoMenu getOneAppMenuModel();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.auto_activity );

        fullScreenFragmentContainer = (FrameLayout) findViewById( R.id.fullScreenContainer );

        getCarUiController().getStatusBarController().setDayNightStyle( 2 );
        setTitle( getAddonName() );

        // create and set menu adapter
        if( getOneAppMenuModel() != null )
        {
            // The menu is installed only when the subclass returns a model; otherwise menuAdapter
            // stays null.
            menuAdapter = new AutoMenuAdapter( this, getOneAppMenuModel() );
            MenuController contoller = getCarUiController().getMenuController();
            contoller.setRootMenuAdapter( menuAdapter );
            contoller.showMenuButton();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The state listener and the speed listener live from onStart to onStop, where they are
        // released.
        MibClient client = App.getInstance().getAddonManager().getMibDataClient();
        // listener for addon client state
        client.addClientStateListener( AutoActivity.this );
        // register for default speed updates
        client.addDataListener( AutoActivity.this, VehicleSpeed.class );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so each resume registers this activity exactly
        // once.
        getBus().register( this );
        // start observing all required data
        registerRequiredDataListeners();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getBus().unregister( this );
        // unregister all data listeners
        unregisterAllListeners();
    }

    @Override
    public void onStop()
    {
        MibClient client = App.getInstance().getAddonManager().getMibDataClient();
        client.releaseClientStateListener( this );
        client.releaseDataListener( this );
        super.onStop();
    }

    /**
     * Created lazily, one bus per activity.
     */
    protected Bus getBus()
    {
        if( bus == null )
        {
            bus = new Bus();
        }
        return bus;
    }

    /**
     * Request for listening of vehicle data
     *
     * @return - list of DataObjects to observe
     */
    protected List<Class<? extends DataObject>> registerDataListeners()
    {
        return Collections.emptyList();
    }

    /**
     * @return - list of all DataObjects to observe, including vehicle speed
     */
    private List<Class<? extends DataObject>> getDataListeners()
    {
        // A set, so a subclass that also lists VehicleSpeed gets it once. The returned list has no
        // defined order.
        Set<Class<? extends DataObject>> result = new HashSet<>();
        // default one observed all the time
        result.add(VehicleSpeed.class);
        // Null or empty means only vehicle speed is observed.
        List<Class<? extends DataObject>> radioListeners = registerDataListeners();
        if( radioListeners != null && !radioListeners.isEmpty() )
        {
            result.addAll( radioListeners );
        }

        return new ArrayList<>( result );
    }

    public MibClient getMibClient()
    {
        return App.getInstance().getAddonManager().getMibDataClient();
    }

    @Override
    public void onStateChanged( ClientState state )
    {
        // Any connection-loss state re-enables edits, so a speed from before the loss cannot keep
        // them locked.
        switch( state.state )
        {
            case DISCONNECTED:
            case DISCOVERING:
            case CONNECTING:
                // connection lost, reset the disabled edit state
                notifyDisableEdit( false );
                break;
            default:
                // don't change state
                break;
        }
    }

    /**
     * Allow classes extending AutoActivity receive notification about changes in disable to edit state, callback is
     * performed on main thread
     *
     * @param listener change listener
     */
    public void addAddonBehaviorChangeListener( AddonBehaviorChangeListener listener )
    {
        // The new listener gets the current state at once, on the calling thread.
        mAddonBehaviorListeners.add( listener );
        // fast init state
        listener.onDisableEdits( mDisableEdit );
    }

    public void removeAddonBehaviorChangeListener( AddonBehaviorChangeListener listener )
    {
        mAddonBehaviorListeners.remove( listener );
    }

    @Override
    public void onDataUpdate( @NonNull final DataObject dataObject )
    {
        // dispatch to bus so all interested objects can register and perform required action
        // callback is dispatched on main thread in BUS
        ThreadUtils.runOnMainThread( new Runnable()
        {
            @Override
            public void run()
            {
                // Otto delivers on the posting thread, so subscribers run on the main thread.
                // While registered, this activity also receives VehicleSpeed through the bus. The
                // direct call below then repeats it, and notifyDisableEdit ignores the unchanged
                // state.
                getBus().post( dataObject );

                // do general things for speed
                if( dataObject instanceof VehicleSpeed )
                {
                    onVehicleSpeedChanged( (VehicleSpeed) dataObject );
                }
            }
        }, null );
    }

    @Subscribe
    public void onVehicleSpeedChanged( @NonNull VehicleSpeed speed )
    {
        double speedKmh = 0;
        try
        {
            // If conversion throws, the speed stays 0 and is treated as stationary, so edits stay
            // enabled.
            speedKmh = SpeedUnit.convert( speed.getSpeed(), speed.getUnit(), SpeedUnit.kmh );
        }
        catch( Exception e )
        {
            // do nothing
            // this will flag as default
        }

        notifyDisableEdit( speedKmh >= EDIT_DISABLE_VEHICLE_SPEED );
    }

    private void notifyDisableEdit( final boolean disable )
    {
        // Only changes are forwarded. The flag updates immediately, while listeners are called
        // later on the main thread.
        if( mDisableEdit != disable )
        {
            mDisableEdit = disable;
            ThreadUtils.runOnMainThread( new Runnable()
            {
                @Override
                public void run()
                {
                    for( AddonBehaviorChangeListener listener : mAddonBehaviorListeners )
                    {
                        listener.onDisableEdits( disable );
                    }
                }
            }, null );
        }
    }

    /**
     * Go through data listeners and register them
     */
    private void registerRequiredDataListeners()
    {
        // Kept in a field so unregisterAllListeners knows whether anything was requested.
        dataListeners = getDataListeners();
        if( dataListeners == null || dataListeners.isEmpty() )
        {
            // no listeners
            return;
        }

        MibClient client = getMibClient();
        // There is no retry here; the next onResume tries again.
        if( client == null )
        {
            // client might not be available yet
            return;
        }

        // register all data listeners
        for( Class<? extends DataObject> dataListener : dataListeners )
        {
            client.addDataListener( this, dataListener );
        }
    }

    /**
     * Remove the data listeners
     */
    private void unregisterAllListeners()
    {
        if( dataListeners == null || dataListeners.isEmpty() )
        {
            // no listeners
            return;
        }

        MibClient client = getMibClient();
        if( client == null )
        {
            // we are stopping
            return;
        }

        // Releases by listener object, not per class.
        client.releaseDataListener( this );
    }

    /**
     * Returns currently visible AutoAddonScreen
     * @return <code>AutoAddonScreen</code> or <code>null</code> if the container contains another fragment
     *                                     or doesn't exist
     */
    @Nullable
    private AutoAddonScreen getVisibleScreen()
    {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.container );
        if( currentFragment != null && currentFragment instanceof AutoAddonScreen )
        {
            return (AutoAddonScreen) currentFragment;
        }
        return null;
    }

    /**
     * Replace current screen with new component or just update with new intent
     * if the current fragment is from the same component
     * @return <code>true</code> if success<br/> <code>false</code> if the new screen instance from
     *         component is <code>null</code> (e.g. class can not be initiated)
     */
    public boolean replaceAddonScreen( AutoScreenComponent component, Intent intent )
    {
        // A visible screen of the same class is reused: it gets the new intent, with no
        // transaction and no title change. A replacement refused by replaceFragments while
        // transactions are not allowed still returns true.
        AutoAddonScreen currentFragment = getVisibleScreen();
        if(currentFragment != null
               && TextUtils.equals( component.getScreenClass().getName(), currentFragment.getClass().getName() ))
        {
            currentFragment.setIntent( intent );
            return true;
        }

        AutoAddonScreen firstFragment = component.getComponentInstance( AutoActivity.this );
        if( firstFragment != null )
        {
            firstFragment.setIntent( intent );
            // pass the intent extras as fragment arguments
            if( intent.getExtras() != null )
            {
                // Extras become arguments only when present; otherwise the component's own
                // arguments are kept.
                firstFragment.setArguments( intent.getExtras() );
            }
            // replace to new screen
            replaceFragments( new int[]{R.id.container}, new Fragment[]{firstFragment}, new String[]{component
                    .getScreenClass().getName()}, false, null );
            // set status bar title
            getCarUiController().getStatusBarController().setTitle( component.getScreenLabel( this ) );
            return true;
        }
        return false;
    }

    public interface AddonBehaviorChangeListener
    {

        /**
         * Notify for disable edit state changes
         *
         * @param disableEdit
         *            - true if edit should be disabled
         */
        void onDisableEdits( boolean disableEdit );

    }

    /**
     * Editing is not available by default
     */
    @Override
    public boolean isEditAvailable()
    {
        return false;
    }

    @Override
    public void onMenuUpdated( AutoScreenGroup[] groups )
    {
        if( groups != null && groups.length > 0 )
        {
            // Starts the first launcher of the first group as a MAIN intent.
            AutoScreenInfo[] launchers = groups[0].getLaunchers();
            AutoScreenInfo launcher = launchers != null && launchers.length > 0 ? launchers[0] : null;
            if( launcher != null )
            {
                Intent intent = new Intent( this, launcher.getComponentClass() ).setAction( Intent.ACTION_MAIN );
                App.getInstance().getAddonManager().startScreen( intent );
            }
        }
    }

    public void startAutoScreen( AutoAddonScreen screen )
    {
        replaceFragments( new int[]{R.id.container}, new Fragment[]{screen},
                new String[]{screen.getClass().getName()}, false, null );

        // -1 means the screen has no title, so the current one is kept.
        if( -1 != screen.getScreenTitle() )
        {
            setTitle( screen.getScreenTitle() );
        }
    }

    public void setFullScreenFragmentVisibility( boolean visibility )
    {
        // GONE, so the hidden container takes no layout space.
        fullScreenFragmentContainer.setVisibility( visibility ? View.VISIBLE : View.GONE );
    }

    public void setTitle(@StringRes int title)
    {
        getCarUiController().getStatusBarController().setTitle(getResources().getString( title ));
    }

    public void showStatusBarTitle( boolean flag )
    {
        if(flag)
        {
            getCarUiController().getStatusBarController().showTitle();
        }
        else
        {
            getCarUiController().getStatusBarController().hideTitle();
        }
    }
}
