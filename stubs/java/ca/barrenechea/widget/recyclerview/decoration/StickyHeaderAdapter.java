/*
 * Stand-in for ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter of the
 * header-decor library, which no registry serves: what StickyHeaderDecoration asks the
 * RecyclerView's adapter. Items with the same header id form one group under one header; -1 means
 * no header.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
