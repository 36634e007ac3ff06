/*
 * Shifts the map container upward as the list below it scrolls, which gives a parallax effect tied
 * to the first list item. After inflation it gives the recycler a vertical LinearLayoutManager and
 * a scroll listener. Each scroll posts countPercentage(), which measures how far item 0 has left
 * the top and moves the map up by at most half the map's visible height.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cz.quatano.android.oneapp.lib.R;

public class MapCoordinatorLayout extends RelativeLayout {

    private final static String DEBUG_TAG = MapCoordinatorLayout.class.getName();

    RecyclerView mRecyclerView;
    View mMapContainer;

    private float mParallaxHeight;
    private float mHeight;
    private LinearLayoutManager mLayoutManager;
    private View mFirstView;


    public MapCoordinatorLayout(Context context) {
        super(context);
        init(context);
    }

    public MapCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_coord);
        mMapContainer = findViewById(R.id.mapContainer);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posted, not run inline, so the measurement happens after the recycler has
                // finished handling the current scroll callback.
                mRecyclerView.post(() -> countPercentage());
            }
        });

    }

    final void countPercentage() {
        // The view of item 0 is looked up on every call, as recycled views move to other rows.
        mFirstView = mLayoutManager.findViewByPosition(0);

        if (mFirstView == null) {
            // Item 0 has no view. If the list is scrolled past it, the map is held at its full
            // upward offset; otherwise, for example before the first layout, nothing changes.
            if (mLayoutManager.findFirstVisibleItemPosition() > 0) {
                mMapContainer.setTranslationY(-mParallaxHeight);
            }
            return;
        }
        // Example: a visible height of 200 gives a parallax height of 100. A top of -50 for item 0
        // gives 1 - 50/200 = 0.75 and a translation of -25, while a top of -200 or beyond gives 0
        // and a translation of -100.
        float viewPortPercentage = Math.max(0, 1 - (Math.abs(mFirstView.getTop()) / mHeight));
        viewPortPercentage =  mLayoutManager.findFirstVisibleItemPosition() <= 0 ? viewPortPercentage : 0;
        mMapContainer.setTranslationY(-(1f - viewPortPercentage) * mParallaxHeight);
    }


    private void init(Context context) {
        // Both values come from the same dimension, so the map moves at most half of its visible
        // height.
        mParallaxHeight = context.getResources().getDimension(R.dimen.drive_lalis_mapview_visible_height) / 2;
        mHeight = context.getResources().getDimension(R.dimen.drive_lalis_mapview_visible_height);
    }

    /**
     * Requires onFinishInflate() to have run, since the recycler is looked up there.
     * notifyDataSetChanged() in turn needs an adapter set here first.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void notifyDataSetChanged() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
