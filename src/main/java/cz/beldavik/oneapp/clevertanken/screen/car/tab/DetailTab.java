/*
 * Shows details of one Tankstelle by hosting a DetailFragment in the content container of the
 * map-tab layout. The station arrives either from saved instance state in onCreateView or through
 * onNewArgs. insertFragment hands it to the new fragment once, as its "extra.tankstelle" argument,
 * and later onNewArgs calls push it straight to the existing fragment. Between onStart and onStop
 * a local broadcast receiver listens for ACTION_UPDATE_TOOLBAR and reconfigures the toolbar with
 * the type carried in EXTRA_TOOLBAR_TYPE. Before the station is put into any Bundle, its
 * campaign's cached HTML is cleared.
 */
package cz.beldavik.oneapp.clevertanken.screen.car.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.fragments.DetailFragment;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

/**
 * Fragment Tab for displaying Details of a Fuel Station. This is a Fragment that can be integrated
 * into a Fragment Manager.
 */
public class DetailTab extends TankstellenTab {

    /**
     * Tag for this Component
     */
    public static final String TAG = "DetailTab";

    /**
     * Broadcast action requesting a toolbar update.
     */
    public static final String ACTION_UPDATE_TOOLBAR = "action.update.toolbar";

    /**
     * Extra holding the toolbar type to set up.
     */
    public static final String EXTRA_TOOLBAR_TYPE = "extra.toolbar.type";

    /**
     * Fragment to be inserted into Tab.
     */
    private DetailFragment fragment;

    /**
     * Tankstelle to show in the Detail.
     */
    private Tankstelle tankstelle;

    /**
     * Receiver that sets up the toolbar for the type sent in the broadcast.
     */
    private final BroadcastReceiver mToolbarBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // mViews is set in onCreateView, which runs before onStart registers this receiver. If
            // the broadcast lacks the extra, null is passed on.
            mViews.toolbar.setupForFragment(intent.getStringExtra(EXTRA_TOOLBAR_TYPE));
        }
    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_map, container, false);
        mViews = new TankstellenTab.ViewHolder(v);
        // getStringTag returns DetailTab's TAG here, so the toolbar starts in its detail setup.
        mViews.toolbar.setupForFragment(getStringTag());
        // The field is overwritten only when saved state holds the key. Otherwise it keeps any
        // station set earlier through onNewArgs.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra.tankstelle")) {
            tankstelle = savedInstanceState.getParcelable("extra.tankstelle");
        }
        insertFragment();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mToolbarBroadcastReceiver, new IntentFilter(ACTION_UPDATE_TOOLBAR));
    }

    /**
     * Creates a Fragment and immediately adds it into Fragment Hierarchy.
     */
    @Override
    public void insertFragment() {
        // Only the first call builds the fragment. Later station changes reach it through
        // onNewArgs instead of new arguments.
        if (fragment == null) {
            fragment = new DetailFragment();
            Bundle args = new Bundle();
            if (tankstelle != null) {
                if(tankstelle.hasCampaign()) {
                    // This nulls the cached HTML on the same campaign object the field holds, so
                    // both the parcelled copy and the field lose it.
                    tankstelle.getCampaign().setCachedHtml(null);
                }
                args.putParcelable("extra.tankstelle", tankstelle);
            }
            fragment.setArguments(args);
            // commitNow runs the transaction synchronously, so the child fragment is attached
            // before onCreateView returns the view.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commitNow();
        }
    }

    @Override
    public void onNewArgs(@NonNull final Bundle args) {
        super.onNewArgs(args);
        // The existing fragment is updated first, then the field is stored, so a later
        // onSaveInstanceState saves the newest station. If no fragment exists yet, only the field
        // changes and insertFragment will use it.
        if (args.containsKey("extra.tankstelle")) {
            if (fragment != null) {
                fragment.showTankstelle((Tankstelle) args.getParcelable("extra.tankstelle"));
            }
            tankstelle = args.getParcelable("extra.tankstelle");
        }
    }

    @Override
    protected String getStringTag() {
        return TAG;
    }

    @Override
    public void onSaveInstanceState(final Bundle args) {
        super.onSaveInstanceState(args);
        // Saves under the same key that onCreateView reads back, applying the same campaign HTML
        // clearing as insertFragment.
        if (tankstelle != null) {
            if(tankstelle.hasCampaign()) {
                tankstelle.getCampaign().setCachedHtml(null);
            }
            args.putParcelable("extra.tankstelle", tankstelle);
        }
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, matching the registration in onStart, so toolbar
        // broadcasts are ignored while the tab is stopped.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mToolbarBroadcastReceiver);
        super.onStop();
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_clevertanken_detail";
    }
}
