/*
 * Pages a list of widget class names for a RecyclerView, two per page for big widgets and four for
 * small ones, and binds each page to its own ChooseWidgetPageAutoFragment. The list comes from the
 * big or small widget manager of the app's addon manager, minus the names passed to setFiltered,
 * and updateData rebuilds it and refreshes every page. A local broadcast receiver calls updateData
 * when an addon is initialized or released. resume registers that receiver and pause unregisters
 * it, so the two calls are meant to come in pairs.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.fragments.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addon.widgets.auto.fragments.ChooseWidgetPageAutoFragment;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.ui.square.SquareFrameLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Pages (Card view) container to hold widget view containers.
 * Basically three view levels widget - page - card.
 */

public class WidgetsPagerAutoAdapter extends RecyclerView.Adapter<WidgetsPagerAutoAdapter.WidgetHolder> {

	/**
	 * Widgets per page in big mode; getItemCount and getPageData both divide the list by one of
	 * these two sizes.
	 */
	public static final int BIG_WIDGETS = 2;
	public static final int SMALL_WIDGETS = 4;
	private final Context mContext;
	private final long mPageId;
	private final int mWidgetPosition;
	private final boolean mBigWidgets;
	/**
	 * Class names dropped from the available list on each updateData; it starts as an empty array
	 * so the constructor's first updateData has something to loop over.
	 */
	private String[] mFiltered;
	private String[] mWidgets;

	private int pagePosition;

	private BroadcastReceiver mAddonsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			if ( intent.getAction() != null ) {
				String action = intent.getAction();
				switch ( action ) {
					case "cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED":
					case "cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED":
						// in case of addons initialized and released, reload list of available widgets
						updateData();
				}
			}
		}
	};

	private FragmentManager fm;

	/**
	 * Create adapter for pages
	 *
	 * @param fm             FragmentManager instance
	 * @param pageId         ID of the page
	 * @param widgetPosition Position of the card (view) in page
	 * @param bigWidgets     Flag indicating that pages is for big widget (two columns per page) else small widgets (four tiles per page)
	 */
	public WidgetsPagerAutoAdapter( Context context, FragmentManager fm, long pageId, int widgetPosition, boolean bigWidgets, int position ) {
		this.fm = fm;
		mContext = context.getApplicationContext();
		mPageId = pageId;
		mWidgetPosition = widgetPosition;
		mBigWidgets = bigWidgets;
		pagePosition = position;
		// Must be set before updateData, whose loop reads mFiltered and would fail on null.
		mFiltered = new String[0];
		updateData();
	}

	@Override
	public WidgetHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
		final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.widgets_auto_container,
				parent,
				false);

		return new WidgetHolder( item );
	}

	@Override
	public void onBindViewHolder( WidgetHolder holder, int position ) {
		holder.bindWidget(fm, mBigWidgets, getPageData( position ), mPageId, mWidgetPosition, position, pagePosition);
	}

	@Override
	public int getItemCount() {
		double divider = mBigWidgets ? BIG_WIDGETS : SMALL_WIDGETS;
		// The divider is a double so the division is not integer division: 5 small widgets give
		// ceil(5 / 4.0) = 2 pages, where 5 / 4 would give 1 and lose the fifth widget.
		return mWidgets != null ? ( int ) Math.ceil( mWidgets.length / divider ) : 0;
	}

	/**
	 * Registers the same receiver for both actions and reloads, since addons may have changed
	 * while the receiver was not registered.
	 */
	public void resume() {
		// register receiver
		LocalBroadcastManager.getInstance(mContext).
				registerReceiver(mAddonsReceiver, new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED"));
		LocalBroadcastManager.getInstance(mContext).
				registerReceiver(mAddonsReceiver, new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED"));
		updateData();
	}

	public void pause() {
		// pause any receivers
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAddonsReceiver);
	}

	private void updateData() {
		List<String> mAvailableWidgets = (mBigWidgets ? App.getInstance().getAddonManager().getBigWidgetManager() :
				App.getInstance().getAddonManager().getSmallWidgetManager()).getAllWidgetClasses();
		// List.remove(Object) removes only the first match, and names not in the list are ignored.
		for(String widget: mFiltered) mAvailableWidgets.remove(widget);

		mWidgets = mAvailableWidgets.toArray( new String[ mAvailableWidgets.size() ] );
		notifyDataSetChanged();
	}

	/**
	 * Example: in small mode with 6 widgets, page 1 gives from = 4 and postfix = 8, which is
	 * clamped to 6, so the page holds the widgets at indexes 4 and 5.
	 */
	public String[] getPageData( int page ) {
		final int pageItemsNumber = mBigWidgets ? BIG_WIDGETS : SMALL_WIDGETS;
		final int from = page * pageItemsNumber;
		final int postfix = from + pageItemsNumber;
		return Arrays.copyOfRange( mWidgets, from,
				postfix > mWidgets.length ? mWidgets.length : postfix );
	}

	/**
	 * The array is kept as given and the list is rebuilt right away.
	 */
	public void setFiltered(String[] widgets) {
		mFiltered = widgets;
		updateData();
	}

	public static class WidgetHolder extends RecyclerView.ViewHolder {

		private FrameLayout frameContainer;

		public WidgetHolder( View itemView ) {
			super( itemView );
			frameContainer = (FrameLayout) itemView.findViewById(R.id.widget_container);
		}

		public void bindWidget(
				FragmentManager fm,
				final boolean isBig, String[] widgets, long pageId, int widgetPosition, int position, int pagePosition ) {
			// Every inflated item starts with the same container id. The old fragment is removed
			// and the container is then given a fresh generated id, so the replace targets this
			// holder's container and not another page's.
			Fragment current = fm.findFragmentById(frameContainer.getId());
			if(current != null) fm.beginTransaction().remove(current).commit();

			int uniqueId = getUniqueId();
			frameContainer.setId(uniqueId);
			fm.beginTransaction().replace(uniqueId,
					ChooseWidgetPageAutoFragment.getInstance(isBig, widgets, pageId, widgetPosition, position, pagePosition)).commit();

		}

		public int getUniqueId() {
			return View.generateViewId();
		}

		/**
		 * Passes the visibility to the layout's first child, but only if that child is an
		 * AddonWidget. A null layout is ignored.
		 */
		private void informWidgetVisibility( SquareFrameLayout layout, boolean visible ) {
			if ( layout == null ) return;
			View view = layout.getChildAt( 0 );
			if ( view != null && view instanceof AddonWidget ) {
				( ( AddonWidget ) view ).onVisibilityChanged( visible );
			}
		}
	}
}
