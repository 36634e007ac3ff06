/*
 * Splits a sorted list of providers into pages of six and gives each page its own GridFragment.
 * The mItems list is the single source: getCount derives the number of pages from it, createItem
 * hands a page's slice and the shared click listener to a new fragment, and getPageData returns
 * that page's provider ids. Every mutator changes the list and then notifies the pager. The
 * constructor first removes any GridFragments still held by the FragmentManager.
 */
package com.solrafen.mlmediaplayer.ui.launcher;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderView;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewInactive;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewToDownload;

import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LauncherPagerAdapter extends RefreshableFragmentPagerAdapter<String[]> {
	/**
	 * Number of providers per page, e.g. 13 providers make pages of 6, 6 and 1.
	 */
	private int mPageSize = 6;
	private ArrayList<ProviderView> mItems = new ArrayList<>();
    private AdapterView.OnItemClickListener mOnItemClickListener;

	public LauncherPagerAdapter(final FragmentManager fm, Context context) {
		super(fm);

		// Done before any page is created, so fragments left from an earlier adapter are not mixed
		// with new pages.
		clearOldFragments(fm);
	}

    private void clearOldFragments(FragmentManager fragmentManager) {
        // remove any previous fragments
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Only GridFragments are removed, each in its own transaction; commitNow applies
                // the removal immediately rather than later.
                if (fragment != null && fragment instanceof GridFragment) {
                    fragmentManager.beginTransaction().remove(fragment).commitNow();
                }
            }
        }
    }

    @Override
	protected Fragment createItem(int position) {
		GridFragment fragment = new GridFragment();
        // The listener is copied at creation, so a later setOnItemClickListener call reaches only
        // fragments created after it.
        fragment.setOnItemClickListener(mOnItemClickListener);

        // getProviders returns a subList view of mItems, and GridFragment copies its elements, so
        // the fragment keeps this slice even when mItems changes later.
        fragment.setProviders(getProviders(position));
		return fragment;
	}

	@Override
	protected String[] getPageData(int position) {
		// For 13 items at position 2: endAt = min(18, 13) = 13, startAt = 12, giving one id.
		// Position must be below getCount(), because past the last page startAt exceeds endAt and
		// the array size would be negative.
		final int endAt = Math.min(mPageSize * (position + 1), mItems.size());
		final int startAt = mPageSize * position;
		final String[] result = new String[endAt - startAt];
		for (int i = startAt; i < endAt; i++)
			result[i - startAt] = mItems.get(i).getId();
		return result;
	}

	private List<ProviderView> getProviders(int position) {
		final int startAt = mPageSize * position;
		final int endAt = Math.min(startAt + mPageSize, mItems.size());

		return mItems.subList(startAt, endAt);
	}

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

	@Override
	public int getCount() {
		// Rounds up so a partial last page counts: 0 items give 0 pages, 12 give 2, 13 give 3.
		return (int) Math.ceil(mItems.size() / (float) mPageSize);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// Only a NullPointerException from the superclass is caught and printed; other exceptions
		// still propagate.
		try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException){
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
	}

	@Override
	public long getItemId(int position) {
		// A page's id is its index, so the page at a given position keeps the same id across data
		// changes.
		return position;
	}

    public void addItem(ProviderView item) {
        // contains() uses equals, so an equal provider that is already present is ignored and
        // nothing is notified.
        if (!mItems.contains(item)) {
            mItems.add(item);

            sortItems();

            // The pager is first notified while an empty list stands in, so it sees zero pages,
            // and then notified again with the restored, sorted list.
            ArrayList<ProviderView> copy = mItems;
            mItems = new ArrayList<ProviderView>();
            notifyDataSetChanged();
            mItems = copy;
            notifyDataSetChanged();
        }
    }


   public void removeItems() {
       mItems.clear();
       notifyDataSetChanged();
   }

    /**
     * Replaces all contents with the given providers, sorted, and notifies once.
     */
    public void setData(List<ProviderView> items) {
        mItems.clear();
        mItems.addAll(items);
        sortItems();
        notifyDataSetChanged();
    }

    private int ProviderViewClassToOrder(ProviderView provider) {
        if (provider instanceof ProviderViewActive) {
            return 0;
        } else if (provider instanceof ProviderViewInactive) {
            return 1;
        } else if (provider instanceof ProviderViewToDownload) {
            return 2;
        } else {
            return 3;
        }
    }

    private void sortItems() {

        // Sorts by ascending getType(); Collections.sort is stable, so providers of equal type
        // keep their earlier order.
        Collections.sort(mItems, new Comparator<ProviderView>() {

            @Override
            public int compare(ProviderView data1, ProviderView data2) {
                return data1.getType() - data2.getType();
            }
        });
    }
}
