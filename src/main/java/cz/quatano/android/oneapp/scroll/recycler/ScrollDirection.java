/*
 * Page snap choice for PagingRecyclerView: stay (CENTER), previous (TOP) or next (BOTTOM).
 */
package cz.quatano.android.oneapp.scroll.recycler;

public enum ScrollDirection {
    CENTER,
    TOP,
    BOTTOM
}
