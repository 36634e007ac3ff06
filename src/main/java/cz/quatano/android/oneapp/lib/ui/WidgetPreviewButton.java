package cz.quatano.android.oneapp.lib.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.component.widget.WidgetComponent;

/**
 * Shows a title and one widget preview. The inflated layout must contain R.id.name and
 * R.id.preview_container.
 */
public class WidgetPreviewButton extends RelativeLayout implements AddonWidgetHost
{

	private TextView mTitle;
	private FrameLayout mPreviewContainer;

	/**
	 * Manual constructor.
	 *
	 * @param context The Context the view is running in, through which it can access the current
	 *                theme, resources, etc.
	 * @param layoutId Layout id to inflate
	 */
	public WidgetPreviewButton(Context context, @LayoutRes int layoutId)
	{
		super(context);

		// This view is not inflated from XML itself, so onFinishInflate is called by hand to look
		// up the children.
		inflate(getContext(), layoutId, this);
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		mTitle = (TextView) findViewById(R.id.name);
		mPreviewContainer = (FrameLayout) findViewById(R.id.preview_container);
	}

	/**
	 * Set widget title
	 *
	 * @param title Widget name
	 */
	public void setTitle(String title)
	{
		mTitle.setText(title);
	}

	/**
	 * Add widget instance to preview flow
	 *
	 * @param widgetComponent Widget descriptor
	 */
	public void setWidget(WidgetComponent widgetComponent)
	{
		// The old preview is told it is hidden before it is removed.
		onVisibilityChanged(false);

		mPreviewContainer.removeAllViews();
		AddonWidget preview = widgetComponent.getComponentInstance(getContext(), this, 0, true);
		// With no preview instance the container stays empty.
		if (preview != null)
		{
			mPreviewContainer.addView(preview);
		}
	}

	/**
	 * Notify preview widget about current visible state
	 *
	 * @param isVisible True if the preview is visible
	 */
	public void onVisibilityChanged(boolean isVisible)
	{
		// Only the first child of the container is treated as the preview.
		if (mPreviewContainer != null && mPreviewContainer.getChildCount() > 0 && mPreviewContainer.getChildAt(0) instanceof AddonWidget)
		{
			((AddonWidget) mPreviewContainer.getChildAt(0)).onVisibilityChanged(isVisible);
		}
	}

	@Override
	public void releaseWidget(AddonWidget widget)
	{
	}
}
