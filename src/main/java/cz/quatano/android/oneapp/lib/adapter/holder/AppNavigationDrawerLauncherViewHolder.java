/*
 * Holds the views of one navigation drawer row and turns a click anywhere on the row into a call
 * to the shared listener with the row's adapter position.
 */
package cz.quatano.android.oneapp.lib.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.misc.OnRecyclerItemClickListener;

/**
 * Row of the navigation drawer showing one addon app screen. The adapter binds the views; a click
 * on the row reports its position.
 */
public class AppNavigationDrawerLauncherViewHolder extends RecyclerView.ViewHolder {

    /**
     * Looked up once in the constructor so the adapter can bind icon, title and badge without
     * searching the row again.
     */
    public final View mRow;
    public final ImageView mIcon;
    public final TextView mTitle;
    public final TextView mBadge;

    public AppNavigationDrawerLauncherViewHolder(View itemView, final OnRecyclerItemClickListener listener) {
        super(itemView);
        mRow = itemView.findViewById(R.id.drawer_row);
        mIcon = (ImageView) itemView.findViewById(R.id.drawer_row_icon);
        mTitle = (TextView) itemView.findViewById(R.id.drawer_row_title);
        mBadge = (TextView) itemView.findViewById(R.id.drawer_row_badge);

        mRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows items moved since binding; it
                // is RecyclerView.NO_POSITION when the holder is no longer bound.
                listener.onItemClick(getAdapterPosition());
            }
        });
    }
}
