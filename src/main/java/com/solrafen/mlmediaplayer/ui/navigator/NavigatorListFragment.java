/*
 * Shows one page of navigator rows and passes the tapped row's MediaItemViewInterface to the
 * listener given through setOnMediaItemClickListener.
 */
package com.solrafen.mlmediaplayer.ui.navigator;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.solrafen.mlmediaplayer.ui.navigator.adapter.MediaItemViewInterface;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.NavigatorPagerAdapter;

/**
 * One page of the navigator: a list of media items; a chosen item goes to the listener.
 */
public class NavigatorListFragment extends ListFragment {

    /**
     * While null, taps on rows are ignored.
     */
    private NavigatorPagerAdapter.OnMediaItemClickListener mOnMediaItemClickListener;

    public void setOnMediaItemClickListener(NavigatorPagerAdapter.OnMediaItemClickListener listener) {
        mOnMediaItemClickListener = listener;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mOnMediaItemClickListener != null) {
            // The list adapter must hold MediaItemViewInterface entries, or this cast throws.
            mOnMediaItemClickListener.onItemClick((MediaItemViewInterface) l.getItemAtPosition(position));
        }
    }
}
