package cz.quatano.android.oneapp.addon.drive.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * This class changes default behavior of {@link LinearSnapHelper} so view
 * will scroll so even last visible horizontally item will snap to
 * center of screen.
 */
public class GraphBarListSnapHelper extends LinearSnapHelper {

	private OrientationHelper mHorizontalHelper;

	/**
	 * @inheritDoc
	 */
	@Nullable
	@Override
	public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
		int[] out = super.calculateDistanceToFinalSnap(layoutManager, targetView);

		if (out != null && layoutManager.canScrollHorizontally()) {
			// The parent centers the target. Adding half its width minus 1 moves the target's
			// trailing edge to about the center. Example: for a 100px item, the scroll grows by
			// 49px.
			out[0] += (getHorizontalHelper(layoutManager).getDecoratedMeasurement(targetView) / 2) - 1;
		}
		return out;
	}

	/**
	 * Gets {@link OrientationHelper} that was created with given {@link RecyclerView.LayoutManager}
	 *
	 * @param layoutManager	 {@link RecyclerView} {@link RecyclerView.LayoutManager}.
	 */
	@NonNull
	private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
		// Created once from the first layout manager passed in and reused afterwards.
		if (mHorizontalHelper == null) {
			mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}

		return mHorizontalHelper;
	}
}
