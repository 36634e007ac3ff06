package cz.quatano.android.oneapp.lib.misc;

/**
 * Simple listener for some views in RecycleView.Adapter implementation.
 */
public interface OnRecyclerItemClickListener {

    /**
     * Callback for clicked listener.
     *
     * @param id Identification of item.
     */
    void onItemClick(int id);
}
