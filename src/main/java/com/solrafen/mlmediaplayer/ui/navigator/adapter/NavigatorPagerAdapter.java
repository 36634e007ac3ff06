/*
 * Splits one list adapter's items into pages of four, and shows each page in a navigator list
 * fragment. Each fragment gets a page adapter that offsets positions into the shared list adapter,
 * plus the shared click listener. When the list adapter's data changes, the pager is notified
 * twice: first with zero pages, then with the real count.
 */
package com.solrafen.mlmediaplayer.ui.navigator.adapter;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.solrafen.mlmediaplayer.ui.navigator.NavigatorListFragment;

import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;

public class NavigatorPagerAdapter extends RefreshableFragmentPagerAdapter<String[]> {
    /**
     * Items per page. Both the page count and each page's offset depend on it, so changing it
     * regroups all items.
     */
    private int mPageSize = 4;
    private final OnMediaItemClickListener mOnMediaItemClickListener;
    private NavigatorListAdapter mListAdapter;
    /**
     * True only between the two notifications in the observer, and only while it is true does
     * getCount report zero pages.
     */
    private boolean forceReload = false;

    /**
     * Main constructor.
     *
     * @param fm Fragment manager for fragment pager adapter
     */
    public NavigatorPagerAdapter(FragmentManager fm, NavigatorListAdapter listAdapter, OnMediaItemClickListener onMediaItemClickListener) {
        super(fm);
        mListAdapter = listAdapter;
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The first notification shows the pager an empty set, and the second restores the
                // real count, so pages are rebuilt against the new data.
                forceReload = true;
                notifyDataSetChanged();
                forceReload = false;
                notifyDataSetChanged();
            }
        });
        mOnMediaItemClickListener = onMediaItemClickListener;
    }

    @Override
    protected Fragment createItem(int position) {
        NavigatorListFragment fragment = new NavigatorListFragment();
        // The page index is fixed when the fragment is created, and the adapter built with it
        // reads from the shared list adapter.
        fragment.setListAdapter(new PagedListAdapter(position, mListAdapter));
        fragment.setOnMediaItemClickListener(mOnMediaItemClickListener);
        return fragment;
    }

    @Override
    protected String[] getPageData(int position) {
        return new String[0];
    }

    @Override
    public int getCount() {
        if (forceReload) {
            return 0;
        }
        // Rounds up so that a partial last page counts. For example, 10 items at 4 per page gives
        // ceil(2.5) = 3 pages, and 0 items gives 0 pages.
        return (int) Math.ceil((float) mListAdapter.getCount() / mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PagedListAdapter extends BaseAdapter implements ListAdapter {
        private int mPage;

        public PagedListAdapter(int page, NavigatorListAdapter listAdapter) {
            mPage = page;
            mListAdapter = listAdapter;
        }

        @Override
        public int getCount() {
            // The items left after earlier pages, capped at one page. With 10 items, page 2 has
            // min(4, 10 - 8) = 2 items.
            return Math.min(mPageSize, mListAdapter.getCount() - (mPageSize * mPage));
        }

        @Override
        public Object getItem(int i) {
            // Maps a page-local index to the shared list. On page 2, index 1 maps to item 2 * 4 +
            // 1 = 9.
            return mListAdapter.getItem((mPage * mPageSize) + i);
        }

        @Override
        public long getItemId(int i) {
            return mListAdapter.getItemId((mPage * mPageSize) + i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return mListAdapter.getView((mPage * mPageSize) + i, view, viewGroup);
        }
    }

    public interface OnMediaItemClickListener {
        void onItemClick(MediaItemViewInterface item);
    }
}
