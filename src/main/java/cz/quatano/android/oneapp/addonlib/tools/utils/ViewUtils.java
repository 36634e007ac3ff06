package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.R;

import java.util.ArrayList;

/**
 * Helper class for {@link View} utility.
 *
 */

public final class ViewUtils {

    /**
     * A scale of the bitmap size when using RenderScript.
     */
    private static final float BITMAP_SCALE_RENDERSCRIPT = 0.4f;

    /**
     * Radius value to determine the size of the blur kernel. Note: for proper results radius must be {@code 0 < radius <= 25}
     */
    private static final float BLUR_RADIUS_RENDERSCRIPT = 25f;

    private ViewUtils(){
        /* non-instantiable helper class */
    }

    /**
     * Returns a snapshot of the view's drawing cache with the listed descendants hidden while it
     * is taken, or null when no cache is produced. Ids that match nothing are skipped.
     */
    @Nullable
    public static Bitmap getViewBitmap(final View view, @IdRes final int... hideViewsIds) {
        Bitmap screenshotBitmap;
        // A null id array gives an empty list, so the restore loop below does nothing.
        final ArrayList<View> hiddenViews = new ArrayList<>(hideViewsIds != null ? hideViewsIds.length : 0);
        // Remember the caller's cache state so that only a cache enabled here is torn down
        // afterwards.
        boolean drawingCacheEnabled = view.isDrawingCacheEnabled();

        // assure drawing cache is enabled
        if (!drawingCacheEnabled) {
            view.setDrawingCacheEnabled(true);
        }
        // hide toolbar views
        if (hideViewsIds != null) {
            for (@IdRes final int viewId : hideViewsIds) {
                final View viewForHiding = view.findViewById(viewId);
                // Only views that are VISIBLE now are hidden and recorded. GONE or INVISIBLE views
                // keep their state and are never forced to VISIBLE later.
                if (viewForHiding != null && viewForHiding.getVisibility() == View.VISIBLE) {
                    hiddenViews.add(viewForHiding);
                    // The visibility change goes through the main-thread helper, and the capture
                    // starts only after the loop finishes.
                    ThreadUtils.runOnMainThreadBlocking(new Runnable() {
                        @Override
                        public void run() {
                            viewForHiding.setVisibility(View.INVISIBLE);
                        }
                    }, null);
                }
            }
        }

        // get snapshot bitmap
        view.buildDrawingCache();
        Bitmap viewBitmap = view.getDrawingCache();
        // The cache bitmap is passed to createBitmap before the cache is destroyed below. Null
        // here means the method returns null.
        screenshotBitmap = viewBitmap != null ? Bitmap.createBitmap(viewBitmap) : null;

        // reset drawing cache
        if (!drawingCacheEnabled) {
            // This runs only when the cache was off on entry. A cache the caller had enabled is
            // left as it was.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        }
        // show hidden views
        for (final View hiddenView : hiddenViews) {
            // Restoring happens after the capture and covers only the views hidden above.
            ThreadUtils.runOnMainThreadBlocking(new Runnable() {
                @Override
                public void run() {
                    hiddenView.setVisibility(View.VISIBLE);
                }
            }, null);
        }
        return screenshotBitmap;
    }

    /**
     * Returns a height of a status bar. This can be used in calculations
     * that should consider the padding. See
     * {@link #setStatusBarMargin(Context, View)}.
     *
     * @param context {@link Context} for getting the resources.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name. An id of 0 means it does not exist, and 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns a height of a navigation bar. This can be used in calculations
     * for determine whether the navigation bar is present.
     *
     * @param context {@link Context} for getting the resources.
     * @return dimension of navigation bar or 0 if not exists.
     */
    public static int getNavigationBarHeight(@NonNull Context context) {
        int result = 0;
        // Same lookup as the status bar. 0 means no such dimen, which callers treat as no
        // navigation bar.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sets the top margin of the given {@link View} to the size of the statusbar.
     * Not applicable in android versions lower than android lollipop.
     *
     * @param context {@link Context} for getting the resources.
     * @param view    The {@link View} whose top margin to set.
     */
    public static void setStatusBarMargin(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout params must be MarginLayoutParams, otherwise the cast throws. Below
            // Lollipop the view is left unchanged.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginParams.topMargin = getStatusBarHeight(context);
            view.setLayoutParams(marginParams);
        }
    }

    /**
     * Applies the blur effect to the given {@link Bitmap}.
     *
     * @param context {@link Context} from which obtain the RenderScript.
     * @param bitmap  {@link Bitmap} for blurring.
     * @return A blurred {@link Bitmap}.
     * @throws OutOfMemoryError When out of memory.
     */
    public static Bitmap blurImage(Context context, Bitmap bitmap) throws OutOfMemoryError {
        // For example, 1000x500 becomes 400x200. A side of 1 px rounds to 0, which
        // createScaledBitmap rejects, so each side must be at least 2 px.
        int width = Math.round(bitmap.getWidth() * BITMAP_SCALE_RENDERSCRIPT);
        int height = Math.round(bitmap.getHeight() * BITMAP_SCALE_RENDERSCRIPT);

        // Reassigns only the local variable. The caller's bitmap is left unchanged.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        // This serves only as the output allocation of the same size. Its pixels are overwritten
        // by copyTo below.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

        //Initialize the Renderscript
        RenderScript rs = RenderScript.create(context);
        //Create the ScriptIntrinisicBlur
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

        //Set the radius of the blur
        script.setRadius(BLUR_RADIUS_RENDERSCRIPT);

        //Perform the Renderscript
        script.setInput(allIn);
        // A radius of 25 on the 0.4-scaled image spans about 62 px of the source, so the blur is
        // wider than at full size.
        script.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outputBitmap);
        allIn.destroy();
        allOut.destroy();
        script.destroy();
        rs.destroy();
        // The result stays at the reduced size, for example 400x200 for a 1000x500 input.
        return outputBitmap;
    }

    /**
     * Dims the given {@link Bitmap}.
     *
     * @param context {@link Context} from which obtain the Resources.
     * @param bitmap  {@link Bitmap} for dimming.
     * @return The dimmed {@link Bitmap}.
     */
    public static Bitmap dimImage(Context context, Bitmap bitmap) {
        // Draws over the given bitmap in place and returns the same instance. The bitmap must be
        // mutable for Canvas to accept it.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(context.getResources().getColor(R.color.fullscreen_blur_background_color));
        return bitmap;
    }

    /**
     * Recursively set typeface to view.
     *
     * @param view     Root view.
     * @param typeFace {@link Typeface}
     */
    public static void setTypeFaceRecursively(final View view, final Typeface typeFace) {
        // A null root is ignored.
        if (view == null) {
            return;
        }
        // A ViewGroup is only descended into. Only non-group TextViews, including subclasses such
        // as Button, get the typeface.
        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setTypeFaceRecursively(parent.getChildAt(i), typeFace);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeFace);
        }
    }

    /**
     * Depth-first search in child order that returns the first match, or null. TextUtils.equals
     * compares characters, so styled text matches plain text with the same characters.
     */
    @Nullable
    public static TextView findTextViewByTextRecursively(final View view, final String text) {
        if (view == null) {
            return null;
        }
        TextView result = null;
        if (view instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                TextView textView = findTextViewByTextRecursively(parent.getChildAt(i), text);
                if (textView != null) {
                    result = textView;
                    break;
                }
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (TextUtils.equals(text, textView.getText())) {
                result = textView;
            }
        }
        return result;
    }

}
