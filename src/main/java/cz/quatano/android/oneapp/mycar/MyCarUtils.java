/*
 * Static helpers for colours and contexts: resolving colour resources on every API level, walking
 * context wrappers up to the Application, and blending two ARGB colours linearly.
 */
package cz.quatano.android.oneapp.mycar;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

public class MyCarUtils {

    public static int getColor(Context context, @ColorRes int id) {
        // From API 23 (M) the two-argument overload is used with a null theme. Older devices only
        // have the single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(id, null);
        } else {
            return context.getResources().getColor(id);
        }
    }

    @NonNull
    public static Context getOneAppContext(@NonNull Context context) {
        // Each pass replaces a wrapper with its base context's application context. The loop stops
        // at the first Application instance or at a context that is not a ContextWrapper.
        while (context instanceof ContextWrapper && !(context instanceof android.app.Application)) {
            context = ((ContextWrapper) context).getBaseContext().getApplicationContext();
        }
        return context;
    }

    /**
     * Interpolates two colors according to a fraction.
     *
     * @param startValue The start color.
     * @param endValue The end color.
     * @param fraction The fraction from the start to the end.
     * @return The calculated color.
     */
    public static int interpolateColors(int startValue, int endValue, float fraction) {
        // The bounds are inclusive, so 0 returns startValue and 1 returns endValue. NaN passes
        // this check.
        if (fraction < 0 || fraction > 1) {
            throw new IllegalArgumentException("Percent value has to be between 0 and 1.");
        }
        // Extract the ARGB values
        int startA = Color.alpha(startValue);
        int startR = Color.red(startValue);
        int startG = Color.green(startValue);
        int startB = Color.blue(startValue);

        int endA = Color.alpha(endValue);
        int endR = Color.red(endValue);
        int endG = Color.green(endValue);
        int endB = Color.blue(endValue);

        // Each channel is start + round((end - start) * fraction). For example, blending black
        // 0xFF000000 into white 0xFFFFFFFF at 0.5 gives alpha 255 and red, green and blue of
        // round(127.5) = 128 each.
        return Color.argb(startA + Math.round((endA - startA) * fraction),
                startR + Math.round((endR - startR) * fraction),
                startG + Math.round((endG - startG) * fraction),
                startB + Math.round((endB - startB) * fraction));
    }

}
