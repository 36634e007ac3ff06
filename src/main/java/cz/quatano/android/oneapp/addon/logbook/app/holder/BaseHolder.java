/*
 * Base RecyclerView holder that resolves strings, colors, dimensions, plurals and drawables
 * through the item view's resources and context, so subclasses need no Context of their own.
 */
package cz.quatano.android.oneapp.addon.logbook.app.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    protected Drawable getDrawable(int id) {
        return itemView.getResources().getDrawable(id);
    }

    @ColorInt
    protected int getColor(@ColorRes int id) {
        // Goes through ContextCompat, so the color is resolved against the context's theme on
        // every API level.
        return ContextCompat.getColor(getContext(), id);
    }

    protected String getString(@StringRes int id) {
        return itemView.getResources().getString(id);
    }

    /**
     * Returns the dimension converted to whole pixels for the device density.
     */
    protected int getDimenPixels(@DimenRes int id) {
        return itemView.getResources().getDimensionPixelSize(id);
    }

    protected String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) {
        return itemView.getResources().getQuantityString(id, quantity, formatArgs);
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
