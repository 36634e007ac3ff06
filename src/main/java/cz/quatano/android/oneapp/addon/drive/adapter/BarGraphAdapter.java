/*
 * Feeds a horizontal bar graph with one spacer view before and after the bars, so the first and
 * last bar can scroll to the middle. Bars occupy adapter positions 1 to n and map to list index
 * position minus 1; mActive uses the same adapter positions. setData, computeSpaces and setActive
 * all trigger a full rebind.
 */
package cz.quatano.android.oneapp.addon.drive.adapter;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.holder.graph.BarViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.graph.SpaceViewHolder;
import cz.quatano.android.oneapp.addon.drive.model.graph.BarModel;
import cz.quatano.android.oneapp.addon.drive.model.graph.GraphData;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;

import java.util.List;

public class BarGraphAdapter extends RecyclerView.Adapter {
    private static final int TYPE_SPACE = 0;
    private static final int TYPE_BAR = 1;
    private final Handler mMainHandler = ThreadUtils.getMainThreadHandler();
    private double mMaxBar;
    private int mSpaceWidth;
    private List<BarModel> mBars;
    private int mActive = 0; // Active position

    /**
     * The spacer width becomes half the given width; a width of 1080 gives 540. Returns true and
     * rebinds only when that value changed.
     */
    public boolean computeSpaces(int width) {
        int oldWidth = width/2;

        if(oldWidth != mSpaceWidth) {
            mSpaceWidth = oldWidth;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void setData(GraphData data) {
        mMaxBar = data.getBarMax();
        mBars = data.mBars;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BAR:
                return new BarViewHolder(parent);
            default:
                return new SpaceViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ( holder instanceof SpaceViewHolder) {
            ((SpaceViewHolder) holder).bind(mSpaceWidth);

        } else if (holder instanceof BarViewHolder ) {
            ((BarViewHolder) holder).bind(mMaxBar, mBars.get(position - 1), mActive == position);
        }
    }

    @Override
    public int getItemCount() {
        // Three bars give five positions, 0 and 4 being spacers; an empty or null list shows
        // nothing, not even spacers.
        return (mBars == null || mBars.isEmpty()) ? 0 : mBars.size() + 2; // Add 2 for spaces
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0|| position == getItemCount() -1) ? TYPE_SPACE : TYPE_BAR;
    }

    @Nullable
    public BarModel setActive(int start) {
        mActive = start;
        // The refresh is posted to the main thread, so this may be called from another thread.
        mMainHandler.post(this::notifyDataSetChanged);

        // start 1 returns the first bar; 0 or any value past the last bar returns null, though
        // mActive is still set.
        return mBars != null && (start > 0 && start <= mBars.size()) // 1 <= start <= items.size()
                ? mBars.get(start - 1) // start is decremented due adding left space
                : null;
    }

    public int getSpaceWidth() {
        return mSpaceWidth;
    }
}
