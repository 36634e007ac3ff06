/*
 * Hosts app-mode addon screens as fragments in the drawer_content frame, with a RecyclerView
 * navigation drawer that picks which screen to start. A screen can also be requested by intent,
 * either at launch or through onNewIntent. The request is held in two fields until
 * showScreenFromIntent can commit it, and onResume retries it. Hosted screens call back through
 * the AppModeAddonScreenHost methods to install a toolbar, lock or unlock the drawer and change
 * the status-bar padding, and replaceAddonScreen resets these before each new screen. onResume
 * attaches the MIB drive indicator, the ride-status subscription and the reminder dialogs, and
 * onPause detaches the listener and subscription.
 */
package cz.quatano.android.oneapp.lib.activity.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreenHost;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ViewUtils;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.adapter.AppNavigationDrawerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.component.screen.AppScreenComponent;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;
import cz.quatano.android.oneapp.lib.fragment.dialog.LoginRemindDialog;
import cz.quatano.android.oneapp.lib.fragment.dialog.UpdateRemindDialogFragment;
import cz.quatano.android.oneapp.lib.misc.OnRecyclerItemClickListener;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;
import cz.quatano.android.oneapp.lib.ui.MibStateDriveIndicator;
import cz.quatano.android.oneapp.lib.utils.LoginReminderLock;
import cz.quatano.android.oneapp.lib.utils.UpdateReminderLock;
import cz.quatano.misc.MiscUtils;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import timber.log.Timber;

public class DrawerActivity extends AppBaseActivity implements OnRecyclerItemClickListener, AppModeAddonScreenHost,
		DrawerLayout.DrawerListener, Action1<RideStatus> {

	/**
	 * Carries the screen class name, which findScreenComponent resolves to a registered component.
	 */
	private static final String EXTRA_ADDON_SCREEN = "addonScreen";
	/**
	 * Carries a nested Intent that is handed to the opened screen through setIntent.
	 */
	private static final String EXTRA_ADDON_INTENT = "addonIntent";

	/**
	 * Also checked by checkUpdateRemind, so the update dialog is not stacked on an open login
	 * dialog.
	 */
	public static final String TAG_LOGIN_REMIND_DIALOG = LoginRemindDialog.class.getName();


	private AppNavigationDrawerAdapter mAdapter;
	private DrawerLayout mDrawerLayout;
	private FrameLayout mDrawerContent;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set when login succeeds while the activity is not resumed; onResume consumes it and
	 * schedules recreate().
	 */
	private boolean mRecreate;
	private MibStateDriveIndicator mMibIndicator;
	private FrameLayout mToastContainer;
	/**
	 * A one-shot action deferred until the drawer finishes closing; onDrawerClosed runs it once
	 * and clears it, and a later click overwrites an unrun one.
	 */
	private Runnable mDrawerCloseAction;
	private RecyclerView mRecyclerView;
	/**
	 * This field and mScreenFromIntent hold a pending screen request; both are cleared together
	 * once showScreenFromIntent acts on them.
	 */
	private Intent mStartIntentFromIntent;
	private Subscription mRideStatusSubscription;
	private String mScreenFromIntent;

	/**
	 * screenName must be the screen's fully qualified class name, because findComponents is
	 * queried with it.
	 */
	public static Intent createDrawerActivityAddonScreenIntent(Context context, @NonNull String screenName, Intent intent) {
		return new Intent(context, DrawerActivity.class)
				.putExtra(EXTRA_ADDON_SCREEN, screenName)
				.putExtra(EXTRA_ADDON_INTENT, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRecreate = false;

		setContentView(R.layout.app_activity_drawer);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
		mRecyclerView = (RecyclerView) findViewById(R.id.drawer_recycler);
		mMibIndicator = (MibStateDriveIndicator) findViewById(R.id.mibIndicator);
		mToastContainer = (FrameLayout) findViewById(R.id.toast);

		// Starts with no toolbar, so no drawer toggle exists yet and the activity itself becomes
		// the drawer listener.
		restoreScreenHost();

		// Init adapter
		mAdapter = new AppNavigationDrawerAdapter(this);
		mAdapter.setItemClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// A recreated activity does not re-read the launch extras, so the launch screen is not
		// opened again on top of the restored fragments.
		if (savedInstanceState == null) {
			mScreenFromIntent = getIntent().getStringExtra(EXTRA_ADDON_SCREEN);
			mStartIntentFromIntent = getIntent().getParcelableExtra(EXTRA_ADDON_INTENT);
			// If a fragment transaction is not allowed yet, the fields stay set and onResume tries
			// again.
			showScreenFromIntent();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces any pending request; an intent without these extras clears it to null.
		mScreenFromIntent = intent.getStringExtra(EXTRA_ADDON_SCREEN);
		mStartIntentFromIntent = intent.getParcelableExtra(EXTRA_ADDON_INTENT);
		showScreenFromIntent();

	}

	private void showScreenFromIntent() {
		// The request is consumed only when isTransactionSave() is true; an unknown screen name is
		// still cleared, so it is not retried.
		if (!TextUtils.isEmpty(mScreenFromIntent) &&
				isTransactionSave()) {
			AppScreenComponent component = findScreenComponent(mScreenFromIntent);
			if (component != null) {
				replaceAddonScreen(component, mStartIntentFromIntent);
			}
			mScreenFromIntent = null;
			mStartIntentFromIntent = null;
		}
	}

	@Override
	public void showContentBelowStatusBar(boolean show) {
		// Below Lollipop this method has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (show) {
				// true lets content draw under the status bar with no inset; false pads the top by
				// the status-bar height.
				mDrawerContent.setFitsSystemWindows(false);
				mDrawerContent.setPadding(0, 0, 0, 0);
			} else {
				mDrawerContent.setFitsSystemWindows(true);
				mDrawerContent.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
			}
		}
	}

	@Override
	public void setNavigationDrawerEnabled(boolean enabled, Class<? extends AppModeAddonScreen> parentScreenClass) {
		if (enabled) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			// The adapter highlights the parent screen, so a sub-screen still marks its drawer
			// entry; with null only an error is logged and the drawer stays unlocked.
			if (parentScreenClass != null) {
				mAdapter.setSelectedScreen(parentScreenClass);
			} else {
				AppModeAddonScreen screen = getVisibleScreen();
				Timber.e("Parent screen could not be null when navigation drawer is enabled. Currently visible screen: %s",
						screen != null ? screen.getClass().getName() : "null");
			}
		} else {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		// The toggle exists only while a toolbar is installed, so the hamburger indicator follows
		// the lock state.
		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(enabled);
			mDrawerToggle.syncState();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setSupportActionBar(@Nullable Toolbar toolbar) {
		super.setSupportActionBar(toolbar);

		if (toolbar != null) {
			// The subclass forwards open and close events to the activity's own handlers, so
			// keyboard hiding and deferred actions run whether the toggle or the activity is the
			// listener.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_drawer, R.string.close_drawer) {
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					DrawerActivity.this.onDrawerOpened(drawerView);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					DrawerActivity.this.onDrawerClosed(drawerView);
				}
			};

			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setSubtitle(null);
			}

			mDrawerToggle.syncState();

			// Applies the medium font to every view inside the toolbar.
			Typeface typeface = Fonts.getTypeface(this, Fonts.MEDIUM(this));
			ViewUtils.setTypeFaceRecursively(toolbar, typeface);
		} else {
			// Without a toolbar, drawer events come straight to this activity's DrawerListener
			// methods.
			mDrawerToggle = null;
			mDrawerLayout.setDrawerListener(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// The toggle must resync its indicator after a configuration change.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfiguration);
		}
	}

	/**
	 * Returns the host to its defaults, with status-bar padding and no toolbar, so settings from
	 * the previous screen do not carry over.
	 */
	private void restoreScreenHost() {
		showContentBelowStatusBar(false);
		setSupportActionBar(null);
	}

	@Override
	public void onItemClick(int position) {
		if (mAdapter != null) {
			// An item of view type 10 switches the whole app to CAR mode instead of opening a
			// screen.
			if (mAdapter.getItemViewType(position) == 10) {
				// Change application mode
				App.getInstance().getActivityWatcher().changeApplicationMode(ActivityWatcher.ApplicationMode.CAR);
			} else {
				AppScreenComponent component = mAdapter.getItem(position);
				if (component != null) {
					Intent intent = new Intent(this, component.getScreenClass());
					intent.setAction(Intent.ACTION_MAIN);
					// While the drawer is open, the start is deferred until the drawer has fully
					// closed; otherwise it runs at once.
					if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
						mDrawerCloseAction = () -> App.getInstance().getAddonManager().startScreen(intent);
						mDrawerLayout.closeDrawer(GravityCompat.START);
					} else {
						App.getInstance().getAddonManager().startScreen(intent);
					}
				}
			}
		}
	}

	@Override
	public void releaseScreen(AddonScreen addonScreen) {
		// Only the fragment tagged with the screen's class name is removed, matching the tag set
		// in replaceAddonScreen; nothing happens while transactions are not allowed.
		if (isTransactionSave()) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(addonScreen.getClass().getName());
			AppModeAddonScreen visibleScreen = getVisibleScreen();
			if (fragment != null && fragment instanceof AppModeAddonScreen) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
			}
		}
	}

	@Nullable
	private AppScreenComponent findScreenComponent(String screenClassName) {
		List<AppScreenComponent> components = App.getInstance().getAddonManager().getAppScreenManager()
				.findComponents(screenClassName);

		// Exactly one match is required. For example, two components for one class name log
		// "Multiple", and zero or null logs "None"; both return null.
		if (components == null || components.size() != 1) {
			Timber.e("%s registered components for class name %s", components == null || components.size() == 0 ? "None" : "Multiple", screenClassName);
		} else {
			return components.get(0);
		}

		return null;
	}

	@Nullable
	private AppModeAddonScreen getVisibleScreen() {
		// Only a fragment in drawer_content that is an AppModeAddonScreen counts as visible.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
		if (fragment != null && fragment instanceof AppModeAddonScreen) {
			return (AppModeAddonScreen) fragment;
		}

		return null;
	}


	public boolean replaceAddonScreen(AppScreenComponent component, Intent intent) {
		boolean result;

		AppModeAddonScreen visibleScreen = getVisibleScreen();
		// When the requested class is already visible, the existing instance just receives the new
		// intent, so no fragment is replaced and its state is kept.
		if (visibleScreen != null && TextUtils.equals(component.getScreenClass().getName(), visibleScreen.getClass().getName())) {
			visibleScreen.setIntent(intent);
			result = true;
		} else {
			AppModeAddonScreen newScreen = component.getComponentInstance(this);
			if (newScreen != null) {
				newScreen.setIntent(intent);

				restoreScreenHost();
				// The class name is used as the fragment tag, which releaseScreen looks up later.
				replaceFragments(new int[]{R.id.drawer_content}, new Fragment[]{newScreen}, new String[]{component.getScreenClass().getName()}, false, null);

				result = true;
			} else {
				// false means the component produced no screen instance, so nothing changed.
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		MiscUtils.hideKeyboard(this);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		MiscUtils.hideKeyboard(this);
		if (mDrawerCloseAction != null) {
			mDrawerCloseAction.run();
			mDrawerCloseAction = null;
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the toggle handle the home button to open or close the drawer.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void doLogin() {
		// Request code 753 is matched in onActivityResult to detect a completed login.
		startActivityForResult(LoginActivity.getLoginActivityIntent(this), 753);
	}

	public void showOneAppInPlayStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Falls back to the web store page when no app handles the market: scheme.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before the superclass teardown; onItemClick checks it for null.
		mAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 753 && resultCode == RESULT_OK) {
			// After a successful login the activity rebuilds at once if resumed; otherwise the
			// rebuild waits for onResume.
			if (mResumed) {
				recreate();
			} else {
				mRecreate = true;
			}
		}
	}

	@Override
	public void onBackPressed() {
		boolean consumed = false;

		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				// Every resumed addon or core fragment is asked in turn, even after one has
				// consumed the press, because |= does not short-circuit.
				if (fragment instanceof AddonScreen && fragment.isResumed()) {
					consumed |= ((AddonScreen) fragment).onBackPressed();
				} else if (fragment instanceof BaseCoreFragment && fragment.isResumed()) {
					consumed |= ((BaseCoreFragment) fragment).onBackPressed();
				}

			}
		}

		// The default back handling runs only if no fragment consumed the press.
		if (!consumed) {
			super.onBackPressed();
		}

	}

	@Override
	protected void onPause() {
		// Paired with mAdapter.resume() in onResume.
		mAdapter.pause();

		super.onPause();

		// Unregister drive state indicator from IC
		MibClient client = Application.getInstance().getMibDataClient();
		// Undoes the registration made in onResume, so the indicator stops receiving client state
		// while paused.
		if (client != null && mMibIndicator != null) {
			client.releaseClientStateListener(mMibIndicator);
		}

		// Detach listener
		if (mRideStatusSubscription != null && !mRideStatusSubscription.isUnsubscribed()) {
			// Nulled so onResume subscribes again.
			mRideStatusSubscription.unsubscribe();
			mRideStatusSubscription = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		mAdapter.resume();

		// With no screen shown, this acts as a click on drawer position 1 to open a default
		// screen; a pending intent screen is then applied next and can replace it.
		if (getVisibleScreen() == null) {
			onItemClick(1);
		}
		showScreenFromIntent();

		// Register drive state indicator to IC
		MibClient client = Application.getInstance().getMibDataClient();
		if (client != null && mMibIndicator != null) {
			client.addClientStateListener(mMibIndicator);
		}

		// Attach listener
		if (mRideStatusSubscription == null || mRideStatusSubscription.isUnsubscribed()) {
			mRideStatusSubscription = RideStatusBus.getInstance()
					.subscribe(this);
		}

		// Check login remind
		checkLoginRemind();
		checkUpdateRemind();

		// Recreate activity if necessary
		if (mRecreate) {
			// Cleared before posting, so the rebuild is scheduled once; it runs 500 ms later on
			// the main thread.
			mRecreate = false;
			final DrawerActivity activity = this;

			ThreadUtils.getMainThreadHandler().postDelayed(activity::recreate, 500);
		}
	}

	private void checkLoginRemind() {
		// The mResumed check matters because call() posts this check with a delay, and the
		// activity may have paused by then.
		if (mResumed && LoginReminderLock.isReminder()) {
			new LoginRemindDialog().show(getSupportFragmentManager(), TAG_LOGIN_REMIND_DIALOG);
		}
	}

	private void checkUpdateRemind() {
		// The update dialog opens only if neither reminder dialog is already present.
		if (mResumed && UpdateReminderLock.isReminder(this)) {
			Fragment loginRemindDialog = getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_REMIND_DIALOG);
			Fragment updateRemindDialog = getSupportFragmentManager().findFragmentByTag(UpdateRemindDialogFragment.class.getName());

			// Open remind dialog when is not other Dialog present
			if (null == loginRemindDialog && null == updateRemindDialog) {
				new UpdateRemindDialogFragment().show(getSupportFragmentManager(), UpdateRemindDialogFragment.class.getName());
			}
		}
	}

	@Override
	public void call(RideStatus rideStatus) {
		// Update indicator
		mMibIndicator.call(rideStatus);

		// Check login reminder on certain conditions
		if (null != rideStatus) {
			// Only ENDED and PAUSED rides trigger a login-reminder check, 1000 ms later on the
			// main thread; other states only update the indicator.
			switch (rideStatus.getState()) {
				case ENDED:
				case PAUSED:
					final DrawerActivity activity = this;

					ThreadUtils.getMainThreadHandler().postDelayed(activity::checkLoginRemind, 1000);
					break;
			}
		}
	}

	/**
	 * A non-null view replaces the container's content and shows it; null empties and hides the
	 * container. Nothing happens if the layout has no toast container.
	 */
	public void setToastContent(@Nullable View toastView) {
		if (mToastContainer != null) {
			mToastContainer.removeAllViews();

			if (toastView != null) {
				mToastContainer.addView(toastView);
				mToastContainer.setVisibility(View.VISIBLE);
			} else {
				mToastContainer.setVisibility(View.GONE);
			}
		}
	}
}
