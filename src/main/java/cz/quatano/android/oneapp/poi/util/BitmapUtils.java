package cz.quatano.android.oneapp.poi.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bitmap helpers for map markers.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Renders a view that is not attached to any window into a bitmap of its own measured size.
     * The view is measured with its layout size where it has one, else with its content size.
     */
    public static Bitmap loadBitmapFromView(View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(measureSpec(params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT),
                measureSpec(params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        // A bitmap needs at least one pixel each way.
        final int width = Math.max(1, view.getMeasuredWidth());
        final int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int measureSpec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
