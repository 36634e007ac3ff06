/*
 * Stand-in for com.google.android.apps.auto.sdk.ui.PagedListView of the Android Auto SDK, which no
 * registry serves. Only what this project calls: a list paged by buttons, made in code of a
 * PagedScrollBarView beside a CarRecyclerView laid out by a CarLayoutManager. Page up and down
 * scroll the list by its height; the bar's buttons and thumb follow the list.
 */
package com.google.android.apps.auto.sdk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PagedListView extends FrameLayout {

    private CarRecyclerView mRecyclerView;
    private PagedScrollBarView mScrollBarView;

    public PagedListView(Context context) {
        super(context);
        init(context);
    }

    public PagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mScrollBarView = new PagedScrollBarView(context);
        row.addView(mScrollBarView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mRecyclerView = new CarRecyclerView(context);
        mRecyclerView.setLayoutManager(new CarLayoutManager(context));
        row.addView(mRecyclerView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        mScrollBarView.setPaginationListener(new PagedScrollBarView.PaginationListener() {
            @Override
            public void onPaginate(int direction) {
                int page = mRecyclerView.getHeight();
                mRecyclerView.smoothScrollBy(0, direction == PAGE_UP ? -page : page);
            }
        });
        // RecyclerView also reports a scroll of 0 after each layout, so the bar follows data changes.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updatePaginationButtons();
            }
        });
        updatePaginationButtons();
    }

    private void updatePaginationButtons() {
        mScrollBarView.setUpEnabled(mRecyclerView.canScrollVertically(-1));
        mScrollBarView.setDownEnabled(mRecyclerView.canScrollVertically(1));
        mScrollBarView.setParameters(mRecyclerView.computeVerticalScrollRange(),
                mRecyclerView.computeVerticalScrollOffset(), mRecyclerView.computeVerticalScrollExtent(), false);
    }

    public CarRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLightMode() {
        mScrollBarView.setLightMode();
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    /** An adapter that can be told how many items it may show at most. */
    public interface ItemCap {
        void setMaxItems(int maxItems);
    }
}
