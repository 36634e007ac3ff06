/*
 * Callback for a click on a pager row, with its adapter position and view.
 */
package cz.quatano.android.oneapp.scroll.recycler;

import android.view.View;

public interface OnPagerItemClickListener {
    void onItemClick(int position, View view);
}
