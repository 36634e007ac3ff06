/*
 * Feeds a navigation drawer list: row 0 is a header and every later row shows one app-screen
 * add-on launcher. resume() registers for add-on initialized/released broadcasts and badge changes
 * and then loads the launchers; pause() drops those registrations, so the two calls belong in
 * pairs. Each reload asks the add-on manager for ACTION_MAIN screen components, sorts them and
 * rebinds the whole list. Positions are offset by one for the header, which getItemCount and
 * getItem both account for, and row clicks come back through the adapter to an optional outside
 * listener.
 */
package cz.quatano.android.oneapp.lib.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.holder.AppNavigationDrawerHeaderViewHolder;
import cz.quatano.android.oneapp.lib.adapter.holder.AppNavigationDrawerLauncherViewHolder;
import cz.quatano.android.oneapp.lib.addon.component.screen.AppScreenComponent;
import cz.quatano.android.oneapp.lib.addon.manager.screen.ScreenManager;
import cz.quatano.android.oneapp.lib.misc.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * {@link RecyclerView.Adapter} for the app navigation drawer: a header followed by add-on screen launchers.
 */
public class AppNavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnRecyclerItemClickListener, ScreenManager.OnBadgesChangedListener {

    /**
     * Header item view type.
     */
    public static final int HEADER_VIEW_TYPE = 10;
    private final LayoutInflater mInflater;
    /**
     * Activity used for inflation, broadcast registration, colors and each screen's icon and
     * label.
     */
    private final Activity mContext;

    /**
     * Sorted launchers; null until the first updateAddonData call, in which case only the header
     * is counted.
     */
    @Nullable
    private List<AppScreenComponent> mAddonLaunchers;

    /**
     * Receives clicks forwarded by onItemClick; while it is null, clicks are dropped.
     */
    private OnRecyclerItemClickListener mItemClickListener;

    /**
     * Fully qualified class name of the highlighted screen, matched against each launcher's screen
     * class; null means no row is highlighted.
     */
    @Nullable
    private String mSelectedScreen;

    public AppNavigationDrawerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Used to notify adapter when it is visible to the user.
     */
    public void resume() {
        // The same receiver is registered once per action;
        // LocalBroadcastManager.unregisterReceiver in pause removes both registrations at once.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED"));
        App.getInstance().getAddonManager().getAppScreenManager().registerOnBadgesChangedListener(this);
        // Reloads right away, because add-on broadcasts sent while paused were not received.
        updateAddonData();
    }

    /**
     * Used to notify adapter when it is hidden to the user. It is used to unregister event receivers and listeners.
     */
    public void pause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAddonsReceiver);
        App.getInstance().getAddonManager().getAppScreenManager().unregisterOnBadgesChangedListener(this);
    }

    /** Receives events from add-ons and update adapter data set. */
    protected BroadcastReceiver mAddonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is skipped before the switch, since switching on a null String throws;
            // actions other than the two registered ones fall to default and are ignored.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED":
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED":
                        updateAddonData();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /** Retrieves add-on data and update adapter for it. */
    private void updateAddonData() {
        // get addon launchers
        @Nullable
        List<AppScreenComponent> launchers = App.getInstance().getAddonManager()
                                                     .getAppScreenManager()
                                                     .findComponents(Intent.ACTION_MAIN);
        // A null result counts as no launchers, leaving just the header row.
        if (launchers == null) {
            launchers = new ArrayList<>();
        }

        // Orders by ascending order weight, then by screen label ignoring case: weights 2 and 1
        // put the weight-1 screen first, while two weight-5 screens labelled "maps" and "Audio"
        // come out Audio, then maps.
        Collections.sort(launchers, new Comparator<AppScreenComponent>() {
            @Override
            public int compare(AppScreenComponent lhs, AppScreenComponent rhs) {
                int compareOrderWeight = Integer.compare(lhs.getOrderWeight(), rhs.getOrderWeight());
                if (compareOrderWeight == 0) {
                    // Both items passed provides the same order weight. As a backup condition set alphabetical
                    // order instead.
                    return lhs.getScreenLabel(mContext).compareToIgnoreCase(rhs.getScreenLabel(mContext));
                }
                return compareOrderWeight;
            }
        });
        mAddonLaunchers = launchers;
        // A full refresh, since the whole list has been replaced.
        this.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holders are given this adapter, which is an OnRecyclerItemClickListener; any view
        // type other than the header gets a launcher row.
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                return new AppNavigationDrawerHeaderViewHolder(
                        mInflater.inflate(R.layout.app_view_navigation_drawer_header, parent, false),
                        this);
            default:
                return new AppNavigationDrawerLauncherViewHolder(mInflater.inflate(
                        R.layout.app_view_navigation_drawer_row, parent, false), this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AppNavigationDrawerHeaderViewHolder) {
            // Nothing to do here. Avoids passing null to AppNavigationDrawerLauncherViewHolder
        } else if (viewHolder instanceof AppNavigationDrawerLauncherViewHolder) {
            AppNavigationDrawerLauncherViewHolder vh = (AppNavigationDrawerLauncherViewHolder) viewHolder;
            // getItem maps the adapter position past the header; on a null result the recycled row
            // keeps whatever it showed before.
            AppScreenComponent component = getItem(position);
            if (component != null) {
                vh.mIcon.setImageDrawable(component.getScreenIcon(mContext));
                vh.mTitle.setText(component.getScreenLabel(mContext));
                // The badge text is always set, but it is shown only for values above zero, so a
                // badge of 0 is hidden.
                vh.mBadge.setText(Integer.toString(component.getBadgeValue()));
                vh.mBadge.setVisibility(component.getBadgeValue() > 0 ? View.VISIBLE : View.GONE);
                // TextUtils.equals gives false while mSelectedScreen is null, so nothing is
                // highlighted before setSelectedScreen is called.
                boolean selectedScreenItem = TextUtils.equals(mSelectedScreen, component.getScreenClass().getName());
                vh.mRow.setBackgroundResource(selectedScreenItem ? R.color.dividers : R.color.darkgrey);
                if (selectedScreenItem) {
                    // mutate() gives this row's drawable its own state, so the tint does not
                    // spread to other drawables loaded from the same resource; unselected rows
                    // clear the filter because a recycled holder may still carry a tint from an
                    // earlier bind.
                    vh.mIcon.getDrawable().mutate()
                      .setColorFilter(ContextCompat.getColor(mContext, R.color.skoda_green),
                              PorterDuff.Mode.SRC_ATOP);
                } else {
                    vh.mIcon.getDrawable().clearColorFilter();
                }
                vh.mTitle.setTextColor(ContextCompat.getColor(mContext, (selectedScreenItem
                                                                         ? R.color.skoda_green
                                                                         : R.color.white)));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        // Example: three launchers give four rows; null or empty launchers give one row, the
        // header.
        int addonsSize = mAddonLaunchers != null ? mAddonLaunchers.size() : 0;
        return addonsSize + 1; // + 1 header
    }

    /**
     * @return {@link AppScreenComponent}
     *         if the position is greater than {@code 0} and less or equal with the number of launchers <br>
     *         otherwise, {@code null} is returned
     */
    @Nullable
    public AppScreenComponent getItem(int position) {
        // first row is header -> 0 index is invalid position
        if (mAddonLaunchers == null || position > mAddonLaunchers.size() || position <= 0) {
            // Example with three launchers: position 0 (the header) and position 4 return null,
            // and positions 1 to 3 map to indices 0 to 2.
            return null;
        }
        return mAddonLaunchers.get(position - 1); // index offset by 1 element due to header
    }

    public void setItemClickListener(OnRecyclerItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(int position) {
        if (mItemClickListener != null) {
            // The position is passed on unchanged, header row included, so listeners resolve it
            // with getItem.
            mItemClickListener.onItemClick(position);
        }
    }

    /**
     * Set current screen to be visually marked.
     *
     * @param selected
     *         to be marked
     */
    public void setSelectedScreen(Class<? extends AppModeAddonScreen> selected) {
        // selected must not be null; the whole list is rebound so the previous highlight is
        // cleared as well.
        mSelectedScreen = selected.getName();
        notifyDataSetChanged();
    }

    @Override
    public void onBadgesChanged() {
        // The rebind goes through ThreadUtils.runOnMainThread because RecyclerView adapters are
        // notified on the main thread; a failure is only logged through Timber.
        ThreadUtils.runOnMainThread(this::notifyDataSetChanged,
                        e -> Timber.e("AppNavigationDrawerAdapter", e));
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position returns 0, which onCreateViewHolder
        // treats as a launcher row.
        switch (position) {
            case 0:
                return HEADER_VIEW_TYPE;
            default:
                return 0;
        }
    }
}
