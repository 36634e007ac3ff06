/*
 * Pages through the available widget classes of one size, for choosing a widget to place in a
 * given slot of a given page. updateData takes the full class list from the big or small widget
 * manager, removes the classes given to setFiltered, stores the rest and notifies the pager. It
 * runs on construction, on resume, on each setFiltered call, and when a local broadcast reports an
 * addon initialized or released or widgets changed. resume registers that receiver and pause
 * unregisters it, so the two must be called in pairs. Each page holds two big or four small
 * widgets.
 */
package cz.quatano.android.oneapp.lib.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.widget.ChooseWidgetPageFragment;

import java.util.Arrays;
import java.util.List;

public class WidgetsPagerAdapter extends RefreshableFragmentPagerAdapter<String[]> {

    private final Context mContext;
    private final int mWidgetPosition;
    private final boolean mBigWidgets;
    private final long mPageId;

    /**
     * Each of the three actions rebuilds the list; null and other actions are ignored.
     */
    private BroadcastReceiver mAddonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED":
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED":
                    case "cz.quatano.android.oneapp.WIDGETS_CHANGED":
                        updateData();
                        break;
                }
            }
        }
    };

    private String[] mWidgets;
    private String[] mFiltered;

    public WidgetsPagerAdapter(Context context, FragmentManager fragmentManager,
            long pageId, int position, boolean bigW) {
        super(fragmentManager);
        // The application context is used for LocalBroadcastManager registration and lookups.
        mContext = context.getApplicationContext();
        mPageId = pageId;
        mWidgetPosition = position;
        mBigWidgets = bigW;
        // This must be set before the updateData call below, which loops over mFiltered.
        mFiltered = new String[]{};
        updateData();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not tied to the widget classes on the page.
        return position;
    }

    public void resume() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.WIDGETS_CHANGED"));
        updateData();
    }

    public void pause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAddonsReceiver);
    }

    @Override
    public int getCount() {
        int widgetOnFragment = mBigWidgets ? 2 : 4;
        // Rounds up so a partly filled last page still counts: 5 small widgets at 4 per page give
        // ceil(1.25) = 2 pages. With no list, the count is 0.
        return mWidgets != null ? (int) Math.ceil(mWidgets.length / (double) widgetOnFragment) : 0;
    }

    @Override
    protected Fragment createItem(int position) {
        return ChooseWidgetPageFragment.getInstance(mBigWidgets, getPageData(position),
                mPageId, mWidgetPosition, position);
    }

    @Override
    protected String[] getPageData(int position) {
        int widgetOnFragment = mBigWidgets ? 2 : 4;
        int from = position * widgetOnFragment;
        // Clamps the end to the list length. With 5 small widgets, page 1 copies index 4 up to 5,
        // which is one widget.
        int to = from + widgetOnFragment > mWidgets.length
                ? mWidgets.length : from + widgetOnFragment;
        return Arrays.copyOfRange(mWidgets, from, to);
    }

    private void updateData() {
        // Get all widgets updated and filtered
        List<String> genericWidgets =
                (mBigWidgets ? App.getInstance().getAddonManager().getBigWidgetManager() :
                        App.getInstance().getAddonManager().getSmallWidgetManager()).getAllWidgetClasses();
        // List.remove drops only the first matching entry for each filtered class.
        for (String widgetClass : mFiltered) {
            genericWidgets.remove(widgetClass);
        }
        mWidgets = genericWidgets.toArray(new String[genericWidgets.size()]);
        notifyDataSetChanged();
    }

    public void setFiltered(String[] widgetClasses) {
        // The array must not be null, since updateData iterates it.
        mFiltered = widgetClasses;
        updateData();
    }
}
