package cz.quatano.android.oneapp.addonlib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base class for Addons
 * <p>
 */
public abstract class AddonWidget extends FrameLayout {

    /**
     * define invalid widget id
     */
    public static final int WIDGET_ID_UNKNOWN = -1;

    /**
     * All addons will be able to render the UI at this scaling at a minimum. Higher resolutions
     * will render the UI at a larger scale.
     */
    private static final float MINIMAL_WIDTH_DP = 800;
    private static final float MINIMAL_HEIGHT_DP = 480;

    /**
     * {@link AddonWidgetHost}
     */
    private final AddonWidgetHost mHost;
    private final int mWidgetId;
    private final boolean mPreviewMode;

    /**
     * Visibility flag - indicates the visibility state of addon
     */
    private boolean mVisible;

    /**
     * Scales the display metrics and configuration of the given context so that the UI fits at least
     * {@link #MINIMAL_WIDTH_DP} x {@link #MINIMAL_HEIGHT_DP}, and wraps the result with Calligraphy.
     *
     * @param ctx Host context to wrap
     */
    private static Context scaleResources(Context ctx) {
        // Worked example: a 1920x1080 px screen at density 2 is 960x540 dp. The scale is min(1.2,
        // 1.125) = 1.125 and density becomes 2.25, so the widget sees about 853x480 dp.
        DisplayMetrics realMetrics;
        DisplayMetrics originalMetrics = new DisplayMetrics();
        // Work on a copy so the source context's metrics stay unchanged.
        originalMetrics.setTo(ctx.getResources().getDisplayMetrics());

        // Only an Activity supplies the full display size. Other contexts use the resource
        // metrics, which may exclude system bars.
        if (ctx instanceof Activity) {
            realMetrics = new DisplayMetrics();
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        } else {
            realMetrics = originalMetrics;
        }

        Configuration originalConfiguration = new Configuration(ctx.getResources().getConfiguration());

        float scale = Math.min(
                (float) realMetrics.widthPixels / originalMetrics.density / MINIMAL_WIDTH_DP,
                (float) realMetrics.heightPixels / originalMetrics.density / MINIMAL_HEIGHT_DP
        );

        originalMetrics.density *= scale;
        // densityDpi is an int, so the product truncates. For example, 320 * 1.125 = 360.
        originalMetrics.densityDpi *= scale;
        originalMetrics.xdpi *= scale;
        originalMetrics.ydpi *= scale;
        // Setting scaledDensity to density drops the user's font scaling, so fontScale below is
        // always 1.
        originalMetrics.scaledDensity = originalMetrics.density;
        originalConfiguration.densityDpi *= scale;
        originalConfiguration.fontScale = originalMetrics.scaledDensity / originalMetrics.density;

        // Creates resources for the new densityDpi. Their display metrics are then overwritten
        // with the scaled copy.
        Context newContext = ctx.createConfigurationContext(originalConfiguration);

        Context decoratedContext = CalligraphyContextWrapper.wrap(newContext);

        decoratedContext.getResources().getDisplayMetrics().setTo(originalMetrics);

        // Apply overrides
        Configuration newConfig = decoratedContext.getResources().getConfiguration();
        newConfig.setTo(originalConfiguration);
        // Applies both the scaled configuration and the metrics, so resources resolved afterwards
        // use the scaled density.
        decoratedContext.getResources().updateConfiguration(originalConfiguration, originalMetrics);

        return decoratedContext;
    }

    /**
     * Constructor
     *
     * @param ctx         {@link Context}
     * @param host        {@link AddonWidgetHost}
     * @param widgetId    {@link Integer}
     * @param previewMode {@link Boolean}
     */
    public AddonWidget(Context ctx, AddonWidgetHost host, int widgetId, boolean previewMode) {
        // The scaled context must be in place before inflation, because getContext() below is used
        // for the LayoutInflater.
        super(scaleResources(ctx));

        mHost = host;
        mVisible = false;
        this.mWidgetId = widgetId;
        this.mPreviewMode = previewMode;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // This runs from the base constructor, before any subclass constructor body or field
        // initializer. createView must not depend on subclass state.
        createView(inflater, this, mPreviewMode);
    }

    /**
     * Return information about visibility state of addon
     *
     * @return visibility state
     */
    @SuppressWarnings("unused")
    protected boolean isVisible() {
        return mVisible;
    }

    /**
     * Return information about preview mode
     *
     * @return preview mode
     */
    public boolean isPreviewMode() {
        return mPreviewMode;
    }


    /**
     * Final and empty, so subclasses cannot react here. Attach and detach drive onBecomeVisible
     * and onBecomeInvisible instead.
     */
    public final void onVisibilityChanged(boolean visible) {
        // Intentionally empty; use onBecomeVisible/onBecomeInvisible instead.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach may repeat, so these callbacks can run many times for one widget.
        mVisible = true;
        onBecomeVisible(mPreviewMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVisible = false;
        onBecomeInvisible();
    }

    /**
     * Called when the widget has been deleted.
     */
    public void onWidgetDeleted() {
    }

    /**
     * Calls mHost to finish (remove) widget
     */
    public void releaseWidget() {
        // The host passed to the constructor must be non-null.
        mHost.releaseWidget(this);
    }

    /**
     * Creates the UI of addon inside the given container
     *
     * @param inflater {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param previewMode {@code boolean} Preview mode identifier
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, boolean previewMode);


    /**
     * Add addon logic here when becoming visible
     *
     * @param previewMode Indicates if the addon is in preview mode
     */
    protected abstract void onBecomeVisible(boolean previewMode);

    /**
     * Add addon logic here when becoming invisible
     */
    protected abstract void onBecomeInvisible();

    /**
     * Returns the widget ID.
     *
     * @return The widget ID.
     */
    public int getWidgetId() {
        return mWidgetId;
    }
}
