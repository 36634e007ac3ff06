/*
 * Wraps another RecyclerView adapter and pads its list with empty placeholder rows, so the row
 * count is a whole multiple of the items shown per screen and the last page fills the screen. Real
 * positions go to the wrapped adapter unchanged; positions at or past its count become
 * placeholders with their own view type. Each bound row is sized to one item slot of the recycler
 * and tagged with its position so that clicks reach the item click listener. Observers registered
 * here are also attached to the wrapped adapter through a wrapper that turns inserts and removals
 * into full changes.
 */
package cz.quatano.android.oneapp.scroll.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cz.quatano.android.oneapp.addonlib.R;

public class PagingRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements View.OnClickListener {

    /**
     * The wrapped adapter's own view types are not used: every real row gets 10, and its
     * onCreateViewHolder receives 10 as viewType.
     */
    private static final int ITEM_TYPE_ITEM = 10;
    private static final int ITEM_TYPE_PLACEHOLDER = 11;

    public RecyclerView.Adapter<VH> mAdapter;
    private final PagingRecyclerView mRecycler;
    private OnPagerItemClickListener mListener;

    public PagingRecyclerAdapter(PagingRecyclerView recycler, RecyclerView.Adapter<VH> adapter,
                                 OnPagerItemClickListener listener) {
        mAdapter = adapter;
        mRecycler = recycler;
        mListener = listener;
        // Stable ids follow the wrapped adapter; this must be set before any observer registers,
        // which a constructor call guarantees.
        setHasStableIds(mAdapter.hasStableIds());
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_ITEM) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        // Placeholders are empty RelativeLayouts; the cast is unchecked, so VH is only a
        // compile-time type here.
        return (VH) new FakeViewHolder(new RelativeLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Placeholders get no data but still go through the sizing and click wiring below.
        if (isRealItem(position)) {
            mAdapter.onBindViewHolder(holder, position);
        }

        if (mRecycler != null) {
            View view = holder.itemView;
            view.setOnClickListener(this);
            // Stores the adapter position for onClick to read back.
            view.setTag(R.id.paging_recycler_position_tag, holder.getAdapterPosition());

            ViewGroup.LayoutParams params;
            // A view without layout params gets full width and one slot of height; otherwise only
            // one dimension is set: full width for a horizontal layout manager, the slot height
            // for any other.
            if (view.getLayoutParams() == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        mRecycler.mSingleItemHeight);
            } else {
                params = view.getLayoutParams();
                if (mRecycler.getLayoutManager().canScrollHorizontally()) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    params.height = mRecycler.mSingleItemHeight;
                }
            }
            view.setLayoutParams(params);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. with 7 real items, positions 0 to 6 are items and 7 and 8 are placeholders.
        if (isRealItem(position)) {
            return ITEM_TYPE_ITEM;
        }

        return ITEM_TYPE_PLACEHOLDER;
    }

    @Override
    public long getItemId(int position) {
        // Placeholders have no data in the wrapped adapter, so they carry no id.
        return isRealItem(position) ? mAdapter.getItemId(position) : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        final int realItemsCount = mAdapter.getItemCount();
        // Pads up to the next multiple of the screen item count: with 7 real items and 3 per
        // screen, 7 % 3 = 1 and |1 - 3| = 2, giving 9 rows; a count of 0 or an exact multiple is
        // returned unchanged, and a screen count of 0 makes the modulo throw ArithmeticException.
        final int itemsMod = realItemsCount % mRecycler.getScreenItemsCount();
        return realItemsCount != 0 && itemsMod != 0 ?
                realItemsCount + Math.abs(itemsMod - mRecycler.getScreenItemsCount()) :
                realItemsCount;
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        // Lifecycle callbacks for placeholders stop here; only holders the wrapped adapter created
        // are passed to it.
        if (!(holder instanceof FakeViewHolder)) {
            mAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        // Placeholders use the default answer, and real holders let the wrapped adapter decide.
        return holder instanceof FakeViewHolder ? super.onFailedToRecycleView(holder) :
                mAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        if (!(holder instanceof FakeViewHolder)) {
            mAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (!(holder instanceof FakeViewHolder)) {
            mAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registers on both adapters, so change notifications from the wrapped adapter reach the
        // RecyclerView, padded by PaddedObserver.
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(new PaddedObserver(observer));
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // A fresh PaddedObserver still finds the one registered above, because its equals compares
        // the wrapped observer.
        mAdapter.unregisterAdapterDataObserver(new PaddedObserver(observer));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The wrapped adapter is told of the same RecyclerView, as if it were attached directly.
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    public int getRealItemsCount() {
        return mAdapter.getItemCount();
    }

    /**
     * Any position at or past the wrapped adapter's count is a placeholder.
     */
    private boolean isRealItem(int position) {
        return position < getRealItemsCount();
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored at bind time; a view without an Integer tag, or a click with
        // no listener set, is ignored.
        if (v.getTag(R.id.paging_recycler_position_tag) instanceof Integer && mListener != null) {
            mListener.onItemClick((Integer) v.getTag(R.id.paging_recycler_position_tag), v);
        }
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Passes the wrapped adapter's notifications on. An insert or removal also changes the
     * number of placeholder rows, so it is passed on as a full change. Equal to any other
     * PaddedObserver of the same observer, so unregistering finds it.
     */
    private static class PaddedObserver extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.AdapterDataObserver mObserver;

        PaddedObserver(RecyclerView.AdapterDataObserver observer) {
            mObserver = observer;
        }

        @Override
        public void onChanged() {
            mObserver.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mObserver.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mObserver.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Growing from 6 to 7 items with 3 per screen takes the rows from 6 to 9, more than
            // the one inserted, so the whole list is refreshed.
            mObserver.onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mObserver.onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mObserver.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PaddedObserver && ((PaddedObserver) o).mObserver == mObserver;
        }

        @Override
        public int hashCode() {
            return mObserver.hashCode();
        }
    }

    /**
     * Marks placeholder holders so that the lifecycle callbacks can tell them from holders of the
     * wrapped adapter.
     */
    private static class FakeViewHolder extends RecyclerView.ViewHolder {
        public FakeViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(false);
            itemView.setFocusableInTouchMode(false);
            itemView.setFocusable(false);
        }
    }
}
