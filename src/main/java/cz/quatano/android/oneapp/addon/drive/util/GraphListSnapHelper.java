package cz.quatano.android.oneapp.addon.drive.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import cz.quatano.android.oneapp.addon.drive.adapter.ListGraphAdapter;
import cz.quatano.android.oneapp.lib.R;

/**
 * Vertical {@link SnapHelper} that snaps to positions provided by {@link ListGraphAdapter},
 * corrected by the height difference between ride items and month headers.
 */
public class GraphListSnapHelper extends SnapHelper {

	private static final float INVALID_DISTANCE = 1f;
	private final int mRideItemHeight;
	private final int mDayItemHeight;
	private final int mMonthItemHeight;
	private final int mSnapHeaderCorrection;
	private RecyclerView mRecyclerView;
	private OrientationHelper verticalHelper;

	public GraphListSnapHelper(Context context) {
		mRideItemHeight = context.getResources().getDimensionPixelSize(R.dimen.drive_graph_ride_height);
		mDayItemHeight = context.getResources().getDimensionPixelSize(R.dimen.drive_graph_day_height);
		mMonthItemHeight = context.getResources().getDimensionPixelSize(R.dimen.drive_graph_month_height);
		// This is how much taller a ride item is than a month header, or 0 if it is not taller.
		// Example: ride 80px and month 48px give 32px, which is added to every snap distance.
		mSnapHeaderCorrection = mRideItemHeight > mMonthItemHeight ? mRideItemHeight - mMonthItemHeight : 0;
	}

	/**
	 * Keeps reference to the attached {@link RecyclerView}.
	 *
	 * @inheritDoc
	 */
	@Override
	public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
		// Stored before calling super, because attaching can already call findSnapView, which
		// needs the adapter. Passing null clears the reference.
		mRecyclerView = recyclerView;
		super.attachToRecyclerView(recyclerView);
	}

	/**
	 * Adds {@link #mSnapHeaderCorrection} to the vertical distance.
	 *
	 * @inheritDoc
	 */
	@Nullable
	@Override
	public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
		final OrientationHelper orientationHelper = getVerticalHelper(layoutManager);
		// There is no horizontal movement. Example: target top 200, top padding 16 and correction
		// 32 give a scroll of 216, leaving the target's top 32px above the padded start.
		return new int[]{0, orientationHelper.getDecoratedStart(targetView) -
				orientationHelper.getStartAfterPadding() + mSnapHeaderCorrection};
	}

	/**
	 * Asks {@link ListGraphAdapter} for the snap position based on the first visible item.
	 * If that view is not laid out and lies before the first visible item, {@link RecyclerView}
	 * is scrolled smoothly towards it ({@link #mSnapHeaderCorrection} is added to the offset
	 * reduced by {@link #mRideItemHeight}).
	 *
	 * @inheritDoc
	 */
	@Nullable
	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		// Only a LinearLayoutManager with a ListGraphAdapter is handled. Anything else returns
		// null, which means no snap.
		if (layoutManager instanceof LinearLayoutManager) {
			if (mRecyclerView == null) {
				return null;
			}

			// Creates the cached helper from this layout manager on first use.
			getVerticalHelper(layoutManager);

			final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = mRecyclerView.getAdapter();
			if (adapter == null || !(adapter instanceof ListGraphAdapter)) {
				return null;
			}

			final int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
				final View firstItem = layoutManager.findViewByPosition(firstVisibleItemPosition);

				if (firstItem != null) {
					final ListGraphAdapter graphAdapter = (ListGraphAdapter) adapter;
					// The adapter decides which position to snap to, based on the first visible
					// item and its top offset.
					final int firstRealVisibleItem = graphAdapter.getSnapViewPosition(firstVisibleItemPosition, firstItem.getTop());
					final View firstRealVisibleItemView = layoutManager.findViewByPosition(firstRealVisibleItem);

					// Snap view is not laid out yet, scroll towards it
					if (firstRealVisibleItemView == null && firstRealVisibleItem < firstVisibleItemPosition) {
						// Example: top -20, ride height 80 and correction 32 scroll by -68
						// (upward). Null is returned, so no snap happens until the scroll settles
						// again.
						mRecyclerView.smoothScrollBy(0, firstItem.getTop() - mRideItemHeight + mSnapHeaderCorrection);
					}

					return firstRealVisibleItemView;
				}
			}
		}
		return null;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		// No fling ever yields a target position, so flings run freely. Snapping happens only once
		// scrolling settles, through findSnapView.
		return RecyclerView.NO_POSITION;
	}

	/**
	 * Gets {@link OrientationHelper} that was created with given {@link RecyclerView.LayoutManager}
	 *
	 * @param layoutManager	 {@link RecyclerView} {@link RecyclerView.LayoutManager}.
	 */
	private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
		// Created once from the first layout manager passed in and reused afterwards.
		if (verticalHelper == null) {
			verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
		}

		return verticalHelper;
	}

	/**
	 * Gets expected position of target snap view.
	 *
	 * @param layoutManager  		{@link RecyclerView} {@link RecyclerView.LayoutManager}.
	 * @param velocityX		  		velocity of x axis.
	 * @param velocityY		  		velocity of y axis.
	 */
	private int getExpectedPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
			return RecyclerView.NO_POSITION;
		}

		final int itemCount = layoutManager.getItemCount();
		if (itemCount == 0) {
			return RecyclerView.NO_POSITION;
		}

		final View currentView = findSnapView(layoutManager);
		if (currentView == null) {
			return RecyclerView.NO_POSITION;
		}

		final int currentPosition = layoutManager.getPosition(currentView);
		if (currentPosition == RecyclerView.NO_POSITION) {
			return RecyclerView.NO_POSITION;
		}

		final RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
		// deltaJumps sign comes from the velocity which may not match the order of children in
		// the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to
		// get the direction.
		final PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
		if (vectorForEnd == null) {
			// cannot get a vector for the given position.
			return RecyclerView.NO_POSITION;
		}

		int vDeltaJump = estimateNextPositionDiffForFling(layoutManager,
				getVerticalHelper(layoutManager), 0, velocityY);
		if (vectorForEnd.y < 0) {
			vDeltaJump = -vDeltaJump;
		}

		if (vDeltaJump == 0) {
			return RecyclerView.NO_POSITION;
		}
		int targetPos = currentPosition + vDeltaJump;
		if (targetPos < 0) {
			targetPos = 0;
		}
		if (targetPos >= itemCount) {
			targetPos = itemCount - 1;
		}
		return targetPos;
	}

	/**
	 * @param velocityX The velocity along the x axis.
	 * @param velocityY The velocity along the y axis.
	 *
	 * @return The diff between the target scroll position and the current position.
	 */
	private int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager,
											  OrientationHelper helper,
											  int velocityX, int velocityY) {
		int[] distances = calculateScrollDistance(velocityX, velocityY);
		float distancePerChild = computeDistancePerChild(layoutManager, helper);
		if (distancePerChild <= 0) {
			return 0;
		}
		int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
		if (distance > 0) {
			return (int) Math.floor(distance / distancePerChild);
		} else {
			return (int) Math.ceil(distance / distancePerChild);
		}
	}

	/**
	 * @param helper Either mVerticalHelper or mHorizontalHelper based on the current scroll
	 *               direction.
	 *
	 * @return The distance required to scroll the top of the view to align with the top of the
	 * first child.
	 */
	private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
		View minPosView = null;
		View maxPosView = null;
		int minPos = Integer.MAX_VALUE;
		int maxPos = Integer.MIN_VALUE;
		int childCount = layoutManager.getChildCount();
		if (childCount == 0) {
			return INVALID_DISTANCE;
		}

		for (int i = 0; i < childCount; i++) {
			View child = layoutManager.getChildAt(i);
			int pos = layoutManager.getPosition(child);
			if (pos == RecyclerView.NO_POSITION) {
				continue;
			}
			if (pos < minPos) {
				minPos = pos;
				minPosView = child;
			}
			if (pos > maxPos) {
				maxPos = pos;
				maxPosView = child;
			}
		}
		if (minPosView == null || maxPosView == null) {
			return INVALID_DISTANCE;
		}
		int start = Math.min(helper.getDecoratedStart(minPosView),
				helper.getDecoratedStart(maxPosView));
		int end = Math.max(helper.getDecoratedEnd(minPosView),
				helper.getDecoratedEnd(maxPosView));
		int distance = end - start;
		if (distance == 0) {
			return INVALID_DISTANCE;
		}
		return 1f * distance / ((maxPos - minPos) + 1);
	}

}
