/*
 * Fragment pager adapter that refreshes existing pages instead of always recreating them. getItem
 * stamps each new fragment's arguments with its position, its item id and the current update
 * version, and notifyDataSetChanged raises that version. On the next pass, getItemPosition keeps a
 * page whose stored position and id still match and pushes new data to it, and removes any other
 * page so it is rebuilt. instantiateItem also updates any reused page whose stamp is older.
 */
package cz.quatano.android.oneapp.lib.adapter.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class RefreshableFragmentPagerAdapter<D> extends FragmentPagerAdapter {

    protected final String ARG_ADAPTER_POSITION = RefreshableFragmentPagerAdapter.class.getName() + ".adapterPosition";
    protected final String ARG_ADAPTER_ID = RefreshableFragmentPagerAdapter.class.getName() + ".adapterId";
    protected final String ARG_ADAPTER_UPDATE_VERSION = RefreshableFragmentPagerAdapter.class.getName() + ".updateVersion";

    protected final FragmentManager mFragmentManager;
    /**
     * Stamp of the last data change, in milliseconds, and it only ever increases.
     */
    private long mUpdateVersion;

    public RefreshableFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
        mUpdateVersion = System.currentTimeMillis();
    }

    protected abstract Fragment createItem(int position);

    protected abstract D getPageData(int position);

    @Override
    public final Fragment getItem(int position) {

        Fragment fragment = createItem(position);
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }

            args.putInt(ARG_ADAPTER_POSITION, position);
            args.putLong(ARG_ADAPTER_ID, getItemId(position));
            args.putLong(ARG_ADAPTER_UPDATE_VERSION, mUpdateVersion);

            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            // FragmentPagerAdapter may return a fragment kept from an earlier pass, and a missing
            // stamp reads as -1, which also triggers an update.
            if (args != null && args.getLong(ARG_ADAPTER_UPDATE_VERSION, -1) != mUpdateVersion) {
                updatePageData(fragment, position);
            }
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {

        if (object != null && object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            int position = -1;
            long id = -1;
            Bundle args = fragment.getArguments();
            if (args != null) {
                position = args.getInt(ARG_ADAPTER_POSITION, -1);
                id = args.getLong(ARG_ADAPTER_ID, -1);
            }

            // Pages whose stored position and id no longer match are dropped and recreated
            if (position < 0 || id < 0 || position >= getCount() || id != getItemId(position)) {
                // Removing the fragment at once, without animation, stops the pager from
                // reattaching the stale fragment found under the same id, so getItem builds a new
                // one.
                mFragmentManager.beginTransaction().setCustomAnimations(0, 0).remove(fragment).commitNowAllowingStateLoss();

            } else {
                updatePageData(fragment, position);
                return POSITION_UNCHANGED;
            }
        }

        // Objects that aren't fragments also get POSITION_NONE.
        return POSITION_NONE;
    }

    protected void updatePageData(Fragment fragment, int position) {
        if (fragment instanceof UpdatablePage) {
            ((UpdatablePage) fragment).update(getPageData(position));
        }
        if (fragment.getArguments() != null) {
            // Marking the page as current stops instantiateItem from updating it again for the
            // same version.
            fragment.getArguments().putLong(ARG_ADAPTER_UPDATE_VERSION, mUpdateVersion);
        }
    }

    @Override
    public abstract long getItemId(int position);

    @Override
    public void notifyDataSetChanged() {
        // Example: with version 1000, two calls in millisecond 1000 give 1001 and then 1002, so
        // each change gets a distinct stamp.
        mUpdateVersion = Math.max(System.currentTimeMillis(), mUpdateVersion + 1);
        super.notifyDataSetChanged();
    }

    public interface UpdatablePage {
        <D> void update(D data);
    }
}
