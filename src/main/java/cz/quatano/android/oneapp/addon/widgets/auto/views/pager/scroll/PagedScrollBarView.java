/*
 * Subclass of the Android Auto SDK scroll bar that adds no behaviour of its own. The shorter
 * constructors chain to the four-argument one with 0 for the missing style arguments. Each
 * override calls the superclass method with the same arguments and returns its result.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.views.pager.scroll;

import android.content.Context;
import android.util.AttributeSet;

public class PagedScrollBarView extends com.google.android.apps.auto.sdk.ui.PagedScrollBarView {

    public PagedScrollBarView(Context context, AttributeSet attrs) {
        // Passing 0 for both the style attribute and the style resource leaves the styling to
        // attrs and the view's own defaults.
        this(context, attrs, 0, 0);
    }

    public PagedScrollBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PagedScrollBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isUpPressed() {
        return super.isUpPressed();
    }

    @Override
    public boolean isDownPressed() {
        return super.isDownPressed();
    }

    @Override
    public void setParameters(int rowsPerPage, int availableRows, int firstVisibleRowIndex, boolean animated) {
        // The values reach the SDK unchanged, so the caller must supply rows per page, total rows
        // and the first visible index in the SDK's own terms.
        super.setParameters(rowsPerPage, availableRows, firstVisibleRowIndex, animated);
    }

    @Override
    public void setAutoDayNightMode() {
        super.setAutoDayNightMode();
    }

    @Override
    public void setLightMode() {
        super.setLightMode();
    }

    @Override
    public void setDarkMode() {
        super.setDarkMode();
    }

    @Override
    public void setUpEnabled(boolean enabled) {
        super.setUpEnabled(enabled);
    }

    @Override
    public void setDownEnabled(boolean enabled) {
        super.setDownEnabled(enabled);
    }

    @Override
    public boolean isDownEnabled() {
        return super.isDownEnabled();
    }
}
