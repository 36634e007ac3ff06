package cz.quatano.android.oneapp.lib.ui.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row or column of SkodaTab children with one active tab. Positions count only SkodaTab children,
 * and other children are skipped. mActivePosition is -1 when no tab is active.
 */
public class SkodaTabHost extends LinearLayout
{
	private static final String TAG = "SkodaTabHost";

	/**
	 * Simple constructor to use when creating a view from code.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 */
	public SkodaTabHost(Context context)
	{
		super(context);
		init(null);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * <p/>
	 * <p/>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 *
	 * @param context The Context the view is running in, through which it can
	 *                access the current theme, resources, etc.
	 * @param attrs   The attributes of the XML tag that is inflating the view.
	 */
	public SkodaTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute. This constructor of View allows subclasses to use their
	 * own base style when they are inflating. For example, a Button class's
	 * constructor would call this version of the super class constructor and
	 * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
	 * allows the theme's button style to modify all of the base view attributes
	 * (in particular its background) as well as the Button class's attributes.
	 *
	 * @param context      The Context the view is running in, through which it
	 *                     can access the current theme, resources, etc.
	 * @param attrs        The attributes of the XML tag that is inflating the
	 *                     view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *                     reference to a style resource that supplies default
	 *                     values for the view. Can be 0 to not look for
	 *                     defaults.
	 */
	public SkodaTabHost(Context context, AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute or style resource. This constructor of View allows
	 * subclasses to use their own base style when they are inflating. For
	 * example, a Button class's constructor would call this version of the super
	 * class constructor and supply
	 * <code>R.attr.buttonStyle</code> for
	 * <var>defStyleAttr</var> and
	 * <code>R.style.Widget_Button</code> for <var>defStyleRes</var>; this allows
	 * the theme's button style to modify all of the base view attributes (in
	 * particular its background) as well as the Button class's attributes.
	 * <p/>
	 * <strong>Note:</strong> Views which define custom attributes in their
	 * constructor should use
	 * {@code Context#obtainStyledAttributes(AttributeSet, int[], int, int)} to
	 * store attribute values or
	 * {@code Context#obtainStyledAttributes(int, int[])} to retrieve view
	 * attributes supplied with text appearances from the {@code Context#getTheme()}.
	 *
	 * @param context      The Context the view is running in, through which it
	 *                     can access the current theme, resources, etc.
	 * @param attrs        The attributes of the XML tag that is inflating the
	 *                     view.
	 * @param defStyleAttr An attribute in the current theme that contains a
	 *                     reference to a style resource that supplies default
	 *                     values for the view. Can be 0 to not look for
	 *                     defaults.
	 * @param defStyleRes  A resource identifier of a style resource that
	 *                     supplies default values for the view, used only if
	 *                     defStyleAttr is 0 or can not be found in the theme.
	 *                     Can be 0 to not look for defaults.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SkodaTabHost(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	/**
	 * These initialisers run before the constructor calls init, so the values init sets are kept.
	 */
	private boolean mOrientationPortrait = false;
	private boolean mShowDivider = false;
	private Drawable mGradient;
	private int mDividerHeight;
	private int mDividerWidth;
	private int mActivePosition = -1;
	private int mChildPaddingHorizontal = 0;
	private int mChildPaddingVertical = 0;
	private TabListener mListener;
	private ArrayList<SharedUiDefinition> mData;
	private Resources mTabResources;

	private void init(@Nullable AttributeSet attrs)
	{
		//
		// Read attributes
		//

		mOrientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		if (attrs != null)
		{
			// read values
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SkodaTabHolder);
			if (typedArray != null)
			{
				mChildPaddingHorizontal = typedArray.getDimensionPixelSize(R.styleable.SkodaTabHolder_child_padding_horizontal, getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_padding_horizontal));
				mChildPaddingVertical = typedArray.getDimensionPixelSize(R.styleable.SkodaTabHolder_child_padding_vertical, getResources().getDimensionPixelSize(R.dimen.skoda_tab_view_padding_vertical));
				// The device orientation is only a default and the attribute overrides it. It must
				// be read before show_divider, whose default is this resolved flag.
				mOrientationPortrait = typedArray.getBoolean(R.styleable.SkodaTabHolder_orientation_portrait, mOrientationPortrait);
				mShowDivider = typedArray.getBoolean(R.styleable.SkodaTabHolder_show_divider, mOrientationPortrait);
				// release
				typedArray.recycle();
			}
		}

		mGradient = getResources().getDrawable(R.drawable.skoda_tab_host_divider);
		mDividerHeight = getResources().getDimensionPixelSize(R.dimen.skoda_tab_host_divider_height);
		mDividerWidth = getResources().getDimensionPixelSize(R.dimen.skoda_tab_host_divider_width);

		// Portrait lays tabs out in a row, landscape in a column
		if (mOrientationPortrait)
		{
			setOrientation(HORIZONTAL);
		}
		else
		{
			setOrientation(VERTICAL);
		}

		// bind to children just in case to have click events
		attachToChildren();
	}

	/**
	 * Fill tabs with graphics provided inside specified resources. In case of null, current packages
	 * resources will be used.
	 *
	 * @param res Package resources to be used
	 */
	public void setTabResources(Resources res)
	{
		mTabResources = res;
	}

	/**
	 * Fill tab container with list of items, first one will be active.
	 *
	 * @param items List of items to display.
	 */
	public void setTabs(List<SharedUiDefinition> items)
	{
		setTabs(items, 0);
	}

	/**
	 * Fill tab container with list of items and specify which will be active by position.
	 *
	 * @param items List of items to display, or null to just refresh its visual appearance
	 * @param activeDefinition Position of the item to be activated
	 */
	public void setTabs(@Nullable List<SharedUiDefinition> items, int activeDefinition)
	{
		if (items != null)
		{
			// removeAllViewsInLayout does not request a layout itself, but the addView calls below
			// do. With an empty list no addView follows, so no new layout is requested here.
			removeAllViewsInLayout();
			// init data and recreate
			mData = new ArrayList<>(items);
			for (int i = 0; i < mData.size(); i++)
			{
				// An activeDefinition outside the list leaves every tab inactive, yet it is still
				// stored as the active position below.
				addTab(mData.get(i), i == activeDefinition);
			}
		}
		else
		{
			// Just update of visual state
			int definition = 0;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof SkodaTab)
				{
					// Only the matched tab is reported to the listener.
					if (definition == activeDefinition)
					{
						((SkodaTab) child).setActive(true);
						onTabSelected(((SkodaTab) child));
					}
					else
					{
						((SkodaTab) child).setActive(false);
					}
					definition++;
				}
			}
		}

		mActivePosition = activeDefinition;
	}

	/**
	 * Add tab at the end of holder
	 *
	 * @param data Item to be inflated
	 * @param active Indicates active entry
	 */
	public void addTab(SharedUiDefinition data, boolean active)
	{
		SkodaTab tab;

		// Portrait uses text tabs and landscape uses image tabs.
		if (mOrientationPortrait)
		{
			tab = new SkodaTabTextView(getContext(), mChildPaddingHorizontal, mChildPaddingVertical);
		}
		else
		{
			tab = new SkodaTabImageView(getContext(), mChildPaddingHorizontal, mChildPaddingVertical);
		}

		tab.initialize(data, mTabResources != null ? mTabResources : getResources());
		// The active state is set before addView so that onViewAdded sees it and deactivates the
		// other tabs.
		tab.setActive(active);
		addView(((View)tab));

		// Notify active state
		if (active)
		{
			// The listener is told here, not by onViewAdded.
			onTabSelected(tab);
		}
	}

	/**
	 * Register onClick listener to SkodaTab child views. Called when adding/inflating of children is
	 * done. Clicking on one element will hide shadow indication from previously selected one.
	 */
	private void attachToChildren()
	{
		// This runs again for each added tab. setOnClickListener replaces the earlier listener, so
		// every tab keeps exactly one.
		for (int i = 0; i < getChildCount(); i++)
		{
			View view = getChildAt(i);
			if (view instanceof SkodaTab)
			{
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Active state
						setActive(((SkodaTab) view));

						// In case callbacks needed by parent
						onTabSelected((SkodaTab) view);
					}
				});
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The dividers are drawn after the children, so they appear on top of them.
		super.dispatchDraw(canvas);

		// Draw divider
		if (mShowDivider)
		{
			// Starting at 1 puts a divider on the left edge of every tab except the first.
			// Example: left 200, top 0, bottom 100, divider height 40 and width 4 give bounds 198,
			// 30, 202, 70.
			for (int i = 1; i < getChildCount(); i++)
			{
				View v = getChildAt(i);

				// Compute rectBounds with size height & width, centered in divider
				int l = v.getLeft();
				int t = (v.getBottom() - v.getTop() - mDividerHeight) / 2;
				int r = l + mDividerWidth / 2;
				int b = v.getBottom() - t;

				l = l - mDividerWidth / 2;
				mGradient.setBounds(l, t, r, b);
				mGradient.draw(canvas);
			}
		}
	}

	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);


		// Children inflated from XML also arrive here, so they get click listeners even though
		// init ran before they existed.
		if (child instanceof SkodaTab)
		{
			SkodaTab tab = (SkodaTab) child;
			attachToChildren();

			// Enter active state
			if (tab.isActive())
			{
				setActive(tab);
			}
		}
	}

	/**
	 * Marks one tab active without notifying the listener. mActivePosition is left unchanged if
	 * the tab is not a child.
	 */
	private void setActive(SkodaTab tab)
	{
		int definition = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof SkodaTab)
			{
				// set position
				if (child == tab)
				{
					mActivePosition = definition;
				}
				((SkodaTab) child).setActive(child == tab);
				definition++;
			}
		}
	}

	/**
	 * Set tab with specific position as active and remove active state from previous
	 *
	 * @param position Position of tab between children
	 */
	public void setActive(int position)
	{
		// An out-of-range position leaves all tabs inactive and mActivePosition unchanged. The
		// listener is not told.
		int definition = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof SkodaTab)
			{
				if (definition == position)
				{
					mActivePosition = definition;
				}
				((SkodaTab) child).setActive(definition == position);
				definition++;
			}
		}
	}

	/**
	 * Remove active state from all tabs and notify listener
	 */
	public void setInactiveAll()
	{
		for(int i = 0; i < getChildCount(); i++ )
		{
			View child = getChildAt(i);
			if (child instanceof SkodaTab)
			{
				((SkodaTab) child).setActive(false);
			}
		}

		mActivePosition = -1;
		if (mListener != null)
		{
			mListener.onTabSelected(mActivePosition, null);
		}
	}

	private void onTabSelected(SkodaTab tab)
	{
		// check position
		int definition = 0;
		// Counts the tabs before the given one. A tab that is not a child yields the number of
		// tabs, for example 3 with three tabs.
		for (int i = 0; i < getChildCount(); i++)
		{
			View view = getChildAt(i);
			if (view instanceof SkodaTab)
			{
				if (view == tab)
				{
					break;
				}
				definition++;
			}
		}

		mActivePosition = definition;

		if (mListener != null)
		{
			mListener.onTabSelected(mActivePosition, tab);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState state = new SavedState(parcelable);
		// The active tab is saved both by position and by view id. The id stays NO_ID when no tab
		// is active.
		state.mPosition = mActivePosition;
		state.mItems = mData;

		// Add active view
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof SkodaTab) {
				if (((SkodaTab) child).isActive())
				{
					state.mActiveId = child.getId();
					break;
				}
			}
		}

		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (!(state instanceof SkodaTabHost.SavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}
		SkodaTabHost.SavedState ss = (SkodaTabHost.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Restore data if any
		int position = ss.mPosition;
		ArrayList<SharedUiDefinition> items = ss.mItems;
		// An empty list counts the same as none. This is what a null list becomes after a parcel
		// round trip.
		if (ss.mItems == null || ss.mItems.isEmpty())
		{
			// Does not have data, already inflated, set active
			setActive(position);
			return;
		}

		// Find position of active tab
		if (ss.mActiveId != View.NO_ID)
		{
			// The saved id overrides the saved position and is matched against the current
			// children. If no child has that id, position ends at the number of tabs.
			position = 0;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				if (child instanceof SkodaTab)
				{
					if (child.getId() == ss.mActiveId)
					{
						break;
					}
					position++;
				}
			}
		}
		// The tabs are rebuilt from the saved items. This also notifies the listener when the
		// position is within the list.
		setTabs(items, position);
	}

	/**
	 * Saved state holding the items, the active position and the id of the active tab.
	 */
	static class SavedState extends BaseSavedState
	{
		int mPosition;
		ArrayList<SharedUiDefinition> mItems;
		int mActiveId = NO_ID;

		public SavedState(Parcel source)
		{
			super(source);
			if (source != null)
			{
				// mItems is always null at this point, so a fresh list is created for
				// readTypedList to fill.
				mItems = mItems == null ? new ArrayList<SharedUiDefinition>() : mItems;
				source.readTypedList(mItems, SharedUiDefinition.CREATOR);
				// Fields are read in the order writeToParcel writes them: items, then position,
				// then active id.
				mPosition = source.readInt();
				mActiveId = source.readInt();
			}
		}

		public SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			// A null mItems is read back as an empty list.
			out.writeTypedList(mItems);
			out.writeInt(mPosition);
			out.writeInt(mActiveId);
		}

		public static final Parcelable.Creator<SkodaTabHost.SavedState> CREATOR
				= new Parcelable.Creator<SkodaTabHost.SavedState>()
		{
			public SkodaTabHost.SavedState createFromParcel(Parcel in)
			{
				return new SkodaTabHost.SavedState(in);
			}

			public SkodaTabHost.SavedState[] newArray(int size)
			{
				return new SkodaTabHost.SavedState[size];
			}
		};
	}

	/**
	 * Listener, which will receive selection events from SkodaTabHost
	 */
	public interface TabListener
	{
		/**
		 * Called when tab selection is made and some tab is active now. If active state was removed,
		 * index is -1 and tab is null
		 *
		 * @param idx Index of selected tab
		 * @param tab Tab which is active now
		 */
		void onTabSelected(int idx, @Nullable SkodaTab tab);
	}

	/**
	 * Register listener for tab selections
	 *
	 * @param listener Listener to be informed upon action
	 */
	public void setTabSelectedListener(@Nullable TabListener listener)
	{
		mListener = listener;
	}

	/**
	 * Return index of active tab
	 *
	 * @return Index of active tab
	 */
	public int getActiveTabPosition()
	{
		return mActivePosition;
	}

	/**
	 * Return active tab if any
	 *
	 * @return Active tab reference or null
	 */
	@Nullable
	public SkodaTab getActiveTab()
	{
		// Returns null when mActivePosition is -1 or beyond the last tab.
		int definition = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof SkodaTab)
			{
				if (definition == mActivePosition)
				{
					return (SkodaTab) child;
				}
				definition++;
			}
		}

		return null;
	}
}
