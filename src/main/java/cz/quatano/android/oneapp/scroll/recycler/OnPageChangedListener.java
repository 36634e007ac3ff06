/*
 * Callback giving the current page index together with the total page count.
 */
package cz.quatano.android.oneapp.scroll.recycler;

public interface OnPageChangedListener {
    void onPageChanged(int currentPage, int pageCount);
}
