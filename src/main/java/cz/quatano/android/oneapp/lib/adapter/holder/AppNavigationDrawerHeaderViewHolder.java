/*
 * Holds the navigation drawer header row and forwards taps on its car-mode button to the listener
 * as this row's adapter position.
 */
package cz.quatano.android.oneapp.lib.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.misc.OnRecyclerItemClickListener;

public class AppNavigationDrawerHeaderViewHolder extends RecyclerView.ViewHolder {


    private final Button mBtnStartCarMode;

    public AppNavigationDrawerHeaderViewHolder(View itemView, final OnRecyclerItemClickListener listener) {
        super(itemView);
        mBtnStartCarMode = (Button) itemView.findViewById(R.id.btn_startCarMode);

        mBtnStartCarMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects later moves, and RecyclerView
                // returns NO_POSITION if the row has no current position.
                listener.onItemClick(getAdapterPosition());
            }
        });

    }

}
