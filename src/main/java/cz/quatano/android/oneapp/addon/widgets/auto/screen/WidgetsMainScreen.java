/*
 * Shows the user's widget pages in a vertical paged view. A cursor loader reads the
 * UserWidgetPageEntry rows in position order into a WidgetsAdapter. When a widget class is passed
 * in the arguments, a second loader finds that widget's page and scrolls to it. Edit mode, whether
 * any widget exists, and a pending pager position are all stored in the fragment arguments.
 * Turning edit mode on adds an empty page and turning it off deletes empty pages, and the loader
 * then delivers the changed list. Between onResume and onPause the screen listens to the event bus
 * and to host behaviour changes. chooseWidgets opens a fullscreen picker, and a
 * NewWidgetsSelectedEvent closes it.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.screen;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.addon.widgets.Application;
import cz.quatano.android.oneapp.addon.widgets.auto.fragments.ChooseWidgetAutoFragment;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter.NewWidgetsSelectedEvent;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.adapter.WidgetsAdapter;
import cz.quatano.android.oneapp.addon.widgets.auto.views.AutoVerticalViewPagedBundle;
import cz.quatano.android.oneapp.addon.widgets.auto.views.IWidgetDashboardCallback;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.loader.WidgetsPageLoader;

import java.util.ArrayList;
import java.util.List;

public class WidgetsMainScreen extends AutoAddonScreen implements IWidgetDashboardCallback, AutoActivity.AddonBehaviorChangeListener {

	/**
	 * Keys into getArguments(), which stores this screen's state instead of fields.
	 */
	public static final String ARG_HAS_WIDGETS = "hasWidgets";
	public static final String ARG_PAGER_POSITION = "pagerPosition";
	private static final String ARG_EDIT_MODE = "editMode";
	private static final String ARG_WIDGET_CLASS = "widgetClass";
	/**
	 * -1 means there is no page to look for; onLoadFinished compares each loaded entry's id with
	 * it.
	 */
	private long pageId = -1;

	private LinearLayout emptyLayout;
	private AutoVerticalViewPagedBundle pageListView;
	private WidgetsAdapter adapter;

	private BottomNavigationButton editButton;
	private Button addNewWidgetButton;
	private FrameLayout widgetSelectionContainer;

	private RelativeLayout widgetLayout;

	@Override
	public int getScreenTitle() {
		return R.string.widgets_auto_dashboard_title;
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( getHost() != null && getHost() instanceof AutoActivity ) {
			( ( AutoActivity ) getHost() ).addAddonBehaviorChangeListener( this );
		}
		Application.getInstance().getBus().register( this );
	}

	public void setScreenTitle( int title ) {
		if ( getHost() != null && getHost() instanceof AutoActivity ) {
			( ( AutoActivity ) getHost() ).setTitle( title );
		}
	}

	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.widgets_auto_screen, container, false );
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		getLoaderManager().initLoader( R.id.loader_widgets, null, mCallbacksWidgets );
		// The position loader runs only when a widget class was passed in.
		if ( !TextUtils.isEmpty( getArguments().getString( ARG_WIDGET_CLASS ) )) {
			getLoaderManager().initLoader( R.id.loader_widgets_position, null, mCallbacksWidgetPosition );
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The reference is cleared here, which is why onDisableEdits checks editButton for null.
		editButton.setOnClickListener( null );
		editButton = null;
	}

	@Override
	public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		adapter = new WidgetsAdapter( getChildFragmentManager(), this );
		emptyLayout = view.findViewById( R.id.emptyViewLayout );
		widgetLayout = view.findViewById( R.id.widgetLayout );
		addNewWidgetButton = view.findViewById( R.id.addWigetButton );
		addNewWidgetButton.setOnClickListener( v -> {
			// Forcing the mode off makes the following toggle turn edit mode on, provided the edit
			// button is visible.
			getArguments().putBoolean( ARG_EDIT_MODE, false );
			onEditClick();
		} );
		editButton = view.findViewById( R.id.btn_edit_favorites );
		editButton.setOnClickListener( v -> onEditClick() );
		widgetSelectionContainer = view.findViewById( R.id.widgetSelection );
		pageListView = view.findViewById( R.id.pages );
		updateUi();
	}

	@Override
	public void onPause() {
		super.onPause();
		if ( getHost() != null && getHost() instanceof AutoActivity ) {
			( ( AutoActivity ) getHost() ).removeAddonBehaviorChangeListener( this );
		}
		Application.getInstance().getBus().unregister( this );
	}

	private void onEditClick() {
		// Example: if the mode is off and the button is visible, the result is true. If the mode
		// is on, the result is false. If the button is hidden because edits are disabled, the
		// result is false either way.
		final boolean value = !getArguments().getBoolean( ARG_EDIT_MODE, false ) && editButton.getVisibility() == View.VISIBLE;
		getArguments().putBoolean( ARG_EDIT_MODE, value );
		updateUi();
		setTitle( value );
		if ( !value ) {
			// Leaving edit mode goes back to the stored hasWidgets state. Entering it always shows
			// the widget layout so the added empty page can be seen.
			showWidgetLayout( getArguments().getBoolean( ARG_HAS_WIDGETS, false ) );
			//delete empty pages in case in edit mode when user clicks on Done (check icon)
			UserWidgetPageUtils.deleteEmptyPagesAsync( getContext() );
		} else {
			showWidgetLayout( true );
			//add empty page in case there is not in edit mode when user clicks on on Edit (pen icon)
			UserWidgetPageUtils.addSingleEmptyPageAtEndAsync( getContext() );
		}
	}

	private void updateUi() {
		final boolean value = getArguments().getBoolean( ARG_EDIT_MODE, false );
		if ( value ) {
			editButton.setImageAndBackground( getResources().getDrawable( R.drawable.icon_ok ),
					getResources().getColor( R.color.green ) );
		} else {
			editButton.setImageAndBackground( getResources().getDrawable( R.drawable.icon_edit ),
					getResources().getColor( R.color.ripple_default ) );
		}
		// Passes the new mode to the adapter with a true flag.
		if ( adapter != null ) adapter.setEditMode( value, true );
	}

	/**
	 * Check whether at least one widget is set and switch visibility of warning layout.
	 * @param pages Current pages
	 */
	private void checkWidgetLayoutVisibility( List<UserWidgetPageEntry> pages ) {
		// Example: a single page with no widgets gives false and shows the empty layout, but two
		// empty pages give true.
		boolean hasPages = pages != null && !pages.isEmpty();
		// if there is just one page and it has no widget saved so do not count hasWidgets as true
		if ( pages.size() == 1 ) {
			hasPages = !pages.get( 0 ).isEmpty();
		}
		getArguments().putBoolean( ARG_HAS_WIDGETS, hasPages );
		showWidgetLayout( hasPages );
	}

	private void showWidgetLayout( boolean value ) {
		if ( getHost() != null && getHost() instanceof AutoActivity ) {
			( ( AutoActivity ) getHost() ).showStatusBarTitle( value );
		}
		// The empty layout and the widget layout are always shown one at a time.
		emptyLayout.setVisibility( value ? View.GONE : View.VISIBLE );
		widgetLayout.setVisibility( value ? View.VISIBLE : View.GONE );
	}


	@Override
	public void notifyHostAboutPageState( UserWidgetPageEntry entry ) {
		// Forwards the page state only when this screen is nested in another WidgetsMainScreen and
		// is visible to the user. The forwarded flag is true only for a non-null entry with no
		// widgets.
		final Fragment parent = getParentFragment();
		if ( parent != null && parent instanceof WidgetsMainScreen && getUserVisibleHint() ) {
			( ( WidgetsMainScreen ) parent ).onWidgetsPageChange( entry != null && entry.isEmpty() );
		}
	}

	@Override
	public void chooseWidgets( long pageId, int position, boolean bigWidgets, int pagePosition ) {
		// INVISIBLE keeps the widget layout's space, while the picker is shown fullscreen through
		// Application.
		widgetLayout.setVisibility( View.INVISIBLE );
		widgetSelectionContainer.setVisibility( View.VISIBLE );
		Fragment fragment = ChooseWidgetAutoFragment.getInstance( pageId, position, bigWidgets, pagePosition );
		Application.getInstance().showFullscreenFragment( fragment, ChooseWidgetAutoFragment.class.getSimpleName() );
	}

	public void onWidgetsPageChange( boolean hasValidWidgets ) {

	}

	@Override
	public void onDisableEdits( boolean isDisabled ) {
		if ( editButton != null ) {
			// If edits become disabled while edit mode is on, onEditClick leaves edit mode,
			// deleting empty pages, before the button is hidden.
			if ( isDisabled && getArguments().getBoolean( ARG_EDIT_MODE, false ) ) {
				onEditClick();
			}
			editButton.setVisibility( isDisabled ? View.INVISIBLE : View.VISIBLE );
		}
	}

	@Subscribe
	public void onNewWidgetSelectedEvent( NewWidgetsSelectedEvent event ) {
		widgetLayout.setVisibility( View.VISIBLE );
		widgetSelectionContainer.setVisibility( View.GONE );
		// -1 means the event carries no position. Any other value becomes the pending pager
		// position, which the next pages load applies.
		if ( event.widgetPosition != -1 ) {
			getArguments().putInt( ARG_PAGER_POSITION, event.widgetPosition );
		}
		// The picker is looked up in the full-screen container by id and hidden only if it is
		// still there.
		Fragment fragment = getFragmentManager().findFragmentById( R.id.fullScreenContainer );
		if (fragment != null) Application.getInstance().hideFullscreenFragment(fragment);
	}

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacksWidgets = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader( int id, Bundle args ) {
			final CursorLoader cursorLoader = new CursorLoader( App.getInstance().getApplicationContext(),
					UserWidgetPageEntry.CONTENT_URI, null, null, null,
					"position ASC" );
			return cursorLoader;
		}

		@Override
		public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {
			// Results that arrive before onViewCreated has made the adapter are dropped.
			if ( adapter == null || data == null ) return;
			final List<UserWidgetPageEntry> list = new ArrayList<>();
			int position = -1;
			while ( data.moveToNext() ) {
				UserWidgetPageEntry entry = new UserWidgetPageEntry( data );
				list.add( entry );
				// An entry with a null id counts as id 0.
				final long entryId = entry.getId() != null ? entry.getId() : 0;
				if ( pageId != -1 && entryId == pageId ) {
					position = entry.getPosition();
				}
			}
			// On the first delivery the adapter is installed on the pager; after that only
			// setPages is called, with the flag telling it the data is new.
			final boolean newData = pageListView.getAdapter() != null;
			adapter.setPages( list, newData );
			if ( !newData ) {
				pageListView.setAdapter( adapter );
			}
			checkWidgetLayoutVisibility( list );
			// Once the page being looked for is found, pageId is cleared so later loads do not
			// match it again.
			if ( position != -1 ) {
				pageId = -1;
			}
			// A pending position is applied once and then reset to -1, so later reloads keep the
			// current page.
			if ( getArguments().getInt( ARG_PAGER_POSITION, -1 ) >= 0 ) {
				pageListView.setCurrentItem( getArguments().getInt( ARG_PAGER_POSITION, -1 ) );
				getArguments().putInt( ARG_PAGER_POSITION, -1 );
			}
		}

		@Override
		public void onLoaderReset( Loader<Cursor> loader ) {
		}
	};

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacksWidgetPosition = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader( int id, Bundle args ) {
			// The class is removed from the arguments so a loader created again for this screen
			// will not repeat the lookup.
			final String widgetClass = getArguments().getString( ARG_WIDGET_CLASS );
			//cleaning arguments to ensure wont be reused
			getArguments().remove( ARG_WIDGET_CLASS );
			return new WidgetsPageLoader( App.getInstance().getApplicationContext(), widgetClass );
		}

		@Override
		public void onLoadFinished( Loader<Cursor> loader, Cursor data ) {
			WidgetsPageLoader widgetsPageLoader = ( WidgetsPageLoader ) loader;
			// Once the position is valid, it is shown, or kept as the pending pager position while
			// the pages are not loaded yet, and this loader is destroyed, so it won't deliver again.
			if ( widgetsPageLoader.isPositionValid() ) {
				if ( pageListView.getAdapter() != null ) {
					pageListView.setCurrentItem( widgetsPageLoader.getPosition() );
				} else {
					// If the pages are not loaded yet, the position is left in the arguments, and
					// the widgets loader's onLoadFinished applies it.
					getArguments().putInt( ARG_PAGER_POSITION, widgetsPageLoader.getPosition() );
				}
				getLoaderManager().destroyLoader( R.id.loader_widgets_position );
			}
		}

		@Override
		public void onLoaderReset( Loader<Cursor> loader ) {

		}
	};

	/**
	 * true sets the edit-mode title, and false restores the dashboard title from getScreenTitle.
	 */
	private void setTitle( boolean value ) {
		if ( !value ) {
			setScreenTitle( getScreenTitle() );
		} else {
			setScreenTitle( R.string.widgets_auto_edit_title );
		}
	}

	@Override
	public void onEditAvailabilityChanged( boolean value ) {
		//Nothing to do
	}

	@Nullable
	@Override
	protected String getGtmValue() {
		// A fixed key that identifies this screen to AutoAddonScreen.
		return "aa_widgets";
	}
}
