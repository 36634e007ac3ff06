/*
 * Stand-in for ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration of the
 * header-decor library, which no registry serves. A vertical RecyclerView decoration: it leaves
 * room above the first item of each header group, draws that group's header there, keeps the
 * header of the topmost visible group stuck to the top and lets the next group's header push it
 * up. Header views are made and bound by the StickyHeaderAdapter and cached by header id until
 * clearHeaderCache.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public static final long NO_HEADER_ID = -1L;

    private final Map<Long, RecyclerView.ViewHolder> mHeaderCache = new HashMap<>();
    @SuppressWarnings("rawtypes")
    private final StickyHeaderAdapter mAdapter;

    /**
     * This stub has only the one-argument constructor. The library also offers a form with a
     * renderInline flag, which draws each header over its items without leaving room above them.
     */
    @SuppressWarnings("rawtypes")
    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        mAdapter = adapter;
    }

    public void clearHeaderCache() {
        mHeaderCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && isGroupStart(position)) {
            headerHeight = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();
        long previousHeaderId = NO_HEADER_ID;
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            long headerId = mAdapter.getHeaderId(position);
            if (headerId == previousHeaderId) {
                continue;
            }
            previousHeaderId = headerId;
            if (layoutPos == 0 || isGroupStart(position)) {
                View header = getHeader(parent, position).itemView;
                canvas.save();
                canvas.translate(child.getLeft(), getHeaderTop(parent, child, header, position, layoutPos));
                header.draw(canvas);
                canvas.restore();
            }
        }
    }

    private boolean hasHeader(int position) {
        return mAdapter.getHeaderId(position) != NO_HEADER_ID;
    }

    private boolean isGroupStart(int position) {
        return position == 0 || mAdapter.getHeaderId(position - 1) != mAdapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        final long key = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaderCache.get(key);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            final View header = holder.itemView;
            mAdapter.onBindHeaderViewHolder(holder, position);

            ViewGroup.LayoutParams params = header.getLayoutParams();
            int width = params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // a header measured before the list has its width is made again later
            if (parent.getWidth() > 0) {
                mHeaderCache.put(key, holder);
            }
        }
        return holder;
    }

    private int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutPos) {
        final int headerHeight = header.getHeight();
        int top = (int) child.getY() - headerHeight;
        if (layoutPos == 0) {
            // the next group's header pushes the stuck one up
            final long currentId = mAdapter.getHeaderId(position);
            for (int i = 1; i < parent.getChildCount(); i++) {
                View next = parent.getChildAt(i);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition == RecyclerView.NO_POSITION) {
                    continue;
                }
                long nextId = mAdapter.getHeaderId(nextPosition);
                if (nextId != currentId) {
                    if (nextId != NO_HEADER_ID) {
                        View nextHeader = getHeader(parent, nextPosition).itemView;
                        int offset = (int) next.getY() - (headerHeight + nextHeader.getHeight());
                        if (offset < 0) {
                            return offset;
                        }
                    }
                    break;
                }
            }
            top = Math.max(0, top);
        }
        return top;
    }
}
