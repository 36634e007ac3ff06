package cz.quatano.android.oneapp.lib.activity.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.fragment.car.CarBaseFragment;
import cz.quatano.android.oneapp.lib.fragment.car.CarHomeFragment;
import cz.quatano.android.oneapp.lib.fragment.car.application.ApplicationFragment;
import cz.quatano.android.oneapp.lib.fragment.car.connection.ConnectionWizard;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

/**
 * Car-mode screen that hosts one home fragment plus a short history of addon screens, kept by tag.
 * It hides MIB-only screens on disconnect and edit-only screens while driving.
 */
public class CarActivity extends CarBaseActivity implements ClientStateListener, DataListener<VehicleSpeed> {

   public static final int CONNECTION_WIZARD_CODE = 1606;

   private static final double EDIT_DISABLE_VEHICLE_SPEED = 7;
   private static final long DISABLE_ADDONS_ON_DISCONNECT_DELAY = 100;

   private static final String EXTRA_ADDON_SCREEN = "addonScreen";
   private static final String EXTRA_ADDON_INTENT = "addonIntent";
   private static final String EXTRA_WIDGET_CLASS = "widget_class";

   private static final String SIS_HOME_TAG = "homeTag";
   private static final String SIS_HISTORY_TAGS = "historyTags";

   /**
    * Only the most recently opened addon screen stays in history.
    */
   private static final int HISTORY_COUNT = 1;

   private HashSet<AddonBehaviorChangeListener> mAddonBehaviorListeners = new HashSet<>();

   private boolean mDisableMibAddons = false;
   private boolean mDisableEdit = false;

   private String mHomeTag;
   private ArrayList<String> mHistoryTags;

   private String mScreenFromIntent;
   private Intent mStartIntentFromIntent;

   private Handler mDisableMibAddonsHandler;
   /**
    * Posted with a delay on disconnect-like states and cancelled again on CONNECTED or
    * CONNECTION_UNSTABLE. A short drop therefore does not hide MIB-only screens.
    */
   private Runnable mDisableMibAddonsRunnable = new Runnable() {
      @Override
      public void run() {
         notifyDisableMibAddons(true);

         String[] mibOnlyScreens = App.getInstance().getAddonManager().getCarScreenManager().getMibOnlyScreens();

         if (mibOnlyScreens != null && mibOnlyScreens.length > 0) {
            removeApplications(mibOnlyScreens);
         }

         // Each disconnect-like state posts this again, so any copies still queued are cleared
         // once it has run.
         mDisableMibAddonsHandler.removeCallbacks(this);
      }

   };
   private boolean isActivityResultFinish = false;

   // ******************************* STATIC ******************************* //

   public static Intent createCarActivityAddonScreenIntent(Context context, @NonNull String aplicationName, Intent extraIntent) {
      return new Intent(context, CarActivity.class)
            .putExtra(EXTRA_ADDON_SCREEN, aplicationName)
            .putExtra(EXTRA_ADDON_INTENT, extraIntent);
   }

   public static Intent createCarActivityWidgetIntent(Context context, @Nullable String widgetName) {
      return new Intent(context, CarActivity.class)
            .putExtra(EXTRA_WIDGET_CLASS, widgetName);
   }

   // ******************************* LIFECYCLE ******************************* //

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      // The theme has to be set before super.onCreate so the views are built with the car-mode
      // theme.
      setTheme(R.style.OneAppTheme_CarMode);
      super.onCreate(savedInstanceState);

      // Created before any state callback can post the delayed disable.
      mDisableMibAddonsHandler = new Handler();
      setContentView(R.layout.car_activity_car_mobile);

      // On re-creation the fragment manager restores the fragments itself, so only the tags that
      // describe them are restored. No wizard check is made and no home fragment is created.
      if (savedInstanceState != null) {
         // Restore last known state
         mHomeTag = savedInstanceState.getString(SIS_HOME_TAG);
         mHistoryTags = savedInstanceState.getStringArrayList(SIS_HISTORY_TAGS);
      }
      else {
         checkConnection();

         // init default state
         mHomeTag = null;
         mHistoryTags = new ArrayList<>();

         showHomeFragment();
         // Check if the Activity has been started with a request
         mScreenFromIntent = getIntent().getStringExtra(EXTRA_ADDON_SCREEN);
         mStartIntentFromIntent = getIntent().getParcelableExtra(EXTRA_ADDON_INTENT);

         showScreenFromIntent();
      }
   }

   // **************************** MIRROR LINK **************************** //

   @Override
   protected void onMlDisplayChanged() {
      super.onMlDisplayChanged();

      // Notify mirrorlink connection wizard if displayed on MirrorLink display
      final CarActivity fActivity = this;
      // Posted to the main thread; only a resumed ConnectionWizard in the content view is told
      // about the change.
      mMainThreadHandler.post(() -> {
         Fragment fragment = fActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
         if (fragment != null && fragment instanceof ConnectionWizard && fragment.isResumed()) {
            ((ConnectionWizard) fragment).onMlDisplayChanged(fActivity.isMirrorLinkDisplayConnected());
         }
      });
   }

   @Override
   protected void onMlChanged() {
      super.onMlChanged();

      // Notify mirrorlink connection wizard if connected to MirrorLink
      final CarActivity fActivity = this;
      mMainThreadHandler.post(() -> {
         Fragment fragment = fActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
         if (fragment != null && fragment instanceof ConnectionWizard && fragment.isResumed()) {
            ((ConnectionWizard) fragment).onMlConnectionChanged(fActivity.isMirrorLinkConnected());
         }
      });
   }

   // **************************** CHECK CONNECTION **************************** //

   /**
    * Check settings on device
    */
   private void checkConnection() {

      if (ConnectionUtils.getCurrentConnectionState(this, new HashSet<>()) != ConnectionUtils.ConnectionState.OK) {
         if (App.getInstance().getAuthorizationManager().getAppSettings().isConnectionWizardAllowed()) {
            // The wizard goes on the back stack above the car content, so Back pops it through the
            // default handling.
            getSupportFragmentManager()
                  .beginTransaction()
                  .add(android.R.id.content, new ConnectionWizard())
                  .addToBackStack(null)
                  .commit();
         }
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Check if there is a request for new Intent
      mScreenFromIntent = intent.getStringExtra(EXTRA_ADDON_SCREEN);
      mStartIntentFromIntent = intent.getParcelableExtra(EXTRA_ADDON_INTENT);

      showScreenFromIntent();
   }

   private void showScreenFromIntent() {
      // If not empty show the application
      if (!TextUtils.isEmpty(mScreenFromIntent) && isTransactionSave()) {
         showApplicationFragment(mScreenFromIntent, mStartIntentFromIntent);
         mScreenFromIntent = null;
         mStartIntentFromIntent = null;
      }
   }

   // ******************************* FRAGMENTS ******************************* //

   /**
    * Replace content to navigation or to last history entry
    */
   private Fragment replaceContentFragment(@NonNull FragmentTransaction ft, @Nullable CarBaseFragment newInstance, String tag, boolean addToHistory) throws Exception {

      if (!isTransactionSave()) {
         // at this point we are unable to commit fragment transactions,
         // probably activity is in background or not resumed and executing transaction might cause illegal state
         return null;
      }

      // MIB-only screens are refused while MIB addons are disabled. Returning the visible fragment
      // leaves the transaction unchanged, so the caller commits nothing new.
      if (addToHistory && mDisableMibAddons) {
         // Check if the application is allowed in non MirrorLink mode
         String[] array = App.getInstance().getAddonManager().getCarScreenManager().getMibOnlyScreens();
         for (String screen : array) {
            if (screen.equals(tag)) {
               return getVisibleFragment();
            }
         }
      }

      // Edit-only screens are refused while editing is disabled, for example while the vehicle is
      // moving.
      if (addToHistory && mDisableEdit) {
         // Check if the application is allowed in non Edit mode
         String[] array = App.getInstance().getAddonManager().getCarScreenManager().getEditOnlyScreens();
         for (String screen : array) {
            if (screen.equals(tag)) {
               return getVisibleFragment();
            }
         }
      }

      Fragment visible = getVisibleFragment();
      // The same tag is already showing, so the transaction stays empty and the history order does
      // not change.
      if (visible != null && TextUtils.equals(visible.getTag(), tag)) {
         // trying to replace same instance do nothing
         return visible;
      }
      else {
         Fragment cached = getSupportFragmentManager().findFragmentByTag(tag);
         if (cached != null) {

            // Rule kept by this method: every tagged fragment in the manager is either the home
            // fragment or listed in mHistoryTags. A cached fragment that is in neither throws, and
            // the caller logs it and aborts without committing.
            if (addToHistory) {
               // if requested to add to history check if history contains the tag
               if (mHistoryTags.remove(tag)) {
                  // History contained the record, just add it again to the front
                  mHistoryTags.add(0, tag);
               }
               else {
                  throw new Exception(
                        String.format(
                              "TAG found in transaction but not in history" +
                                    "\n\tHistory: %s" +
                                    "\n\tTAG: %s",
                              mHistoryTags.toString(),
                              tag));
               }
            }
            else {
               // Not adding to History, check if the TAG was Home fragment. If not throw exception.
               if (!TextUtils.equals(tag, mHomeTag)) {
                  throw new Exception(
                        String.format(
                              "TAG found in transaction" +
                                    " was not a Home fragment" +
                                    "\n\tHome TAG: %s" +
                                    "\n\tTAG: %s",
                              mHomeTag,
                              tag));
               }
            }

            if (visible != null) {
               ft.detach(visible);
            }

            ft.attach(cached);
            return cached;

         }
         else {
            if (newInstance != null) {
               // history check
               if (mHistoryTags.contains(tag) || TextUtils.equals(mHomeTag, tag)) {
                  // A tag listed in history or as home that has no fragment means the saved tags
                  // and the manager's fragments are out of step, so this throws rather than
                  // creating a duplicate.
                  throw new Exception(
                        String.format(
                              "TAG not found in transaction but found in history" +
                                    "\n\tHistory: %s" +
                                    "\n\tHome TAG: %s" +
                                    "\n\tTAG: %s",
                              mHistoryTags.toString(),
                              mHomeTag,
                              tag));
               }
               else {

                  if (addToHistory) {

                     // keep state
                     mHistoryTags.add(0, tag);

                     // History is newest-first and capped at HISTORY_COUNT entries. With history
                     // [b] and a new tag a, the list becomes [a, b], r starts at 1, and b is
                     // dropped so only [a] is left. Each dropped tag's fragment is also removed in
                     // this transaction, so its state is destroyed rather than kept detached.
                     int r = mHistoryTags.size() - 1;
                     for (; r >= HISTORY_COUNT; r--) {
                        // we can destroy older history
                        String removeTag = mHistoryTags.remove(r);

                        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(removeTag);
                        if (oldFragment != null) {
                           ft.remove(oldFragment);
                        }
                     }
                  }
                  else {

                     // there is already a Home fragment
                     // remove old one
                     if (!TextUtils.isEmpty(mHomeTag)) {
                        // remove the fragment if already exists - maybe it's not the case
                        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(mHomeTag);
                        if (oldFragment != null) {
                           ft.remove(oldFragment);

                           // visible was removed so it is counted as already detached
                           // so there is no need to detach fragment again
                           if (oldFragment == visible) {
                              visible = null;
                           }
                        }
                     }

                     // save the new home tag
                     mHomeTag = tag;
                  }

                  if (visible != null) {
                     ft.detach(visible);
                  }

                  // add new fragment
                  ft.replace(R.id.car_content_container, newInstance, tag);

                  return newInstance;
               }
            }
            else {
               // No cached fragment and no new instance, as when opening history or home that no
               // longer exists: nothing changes.
               return visible;
            }
         }
      }
   }

   @Nullable
   public Fragment getVisibleFragment() {
      return getSupportFragmentManager().findFragmentById(R.id.car_content_container);
   }

   private void removeFromHistory(@NonNull String... applicationName) {

      if (!isTransactionSave()) {
         // at this point we are unable to commit fragment transactions,
         // probably activity is in background or not resumed and executing transaction might cause illegal state
         return;
      }

      Fragment visible = getVisibleFragment();
      String currentTag = visible == null ? null : visible.getTag();

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      for (String name : applicationName) {
         // The home fragment is never removed. If the removed screen is the visible one, home is
         // attached in the same transaction so the container is not left empty.
         if (!TextUtils.equals(name, mHomeTag)) {
            if (TextUtils.equals(name, currentTag)) {
               // replacing fragment means to remove it from fragments
               try {
                  replaceContentFragment(ft, null, mHomeTag, false);
               }
               catch (Exception e) {
                  Timber.e(e, "RemoveFromHistory - could not show home fragment");
               }
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment != null) {
               ft.remove(fragment);
            }
            mHistoryTags.remove(name);
         }
      }
      ft.commit();
      notifyHistoryChange();
   }

   // **************************** SHOW FRAGMENTS **************************** //

   public void showApplicationFragment(
         @NonNull String applicationPackageName,
         Intent startIntent) {

      if (!isTransactionSave()) {
         // at this point we are unable to commit fragment transactions,
         // probably activity is in background or not resumed and executing transaction might cause illegal state
         return;
      }

      // With application name as caching TAG
      String tag = applicationPackageName;
      try {
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

         ApplicationFragment fragment = ApplicationFragment.getInstance(applicationPackageName, startIntent);
         Fragment newFragment = replaceContentFragment(ft, fragment, tag, true);

         // commitNow makes a reused fragment current before onNewIntent is forwarded to it below.
         ft.commitNow();
         notifyHistoryChange();
         // A different instance came back, so an existing fragment was re-attached instead of the
         // new one. It still receives the start intent.
         if (newFragment != null && newFragment != fragment && newFragment instanceof ApplicationFragment) {
            if (tag.equals(newFragment.getTag())) {
               // Fragment already exists and had a request from Intent
               ((ApplicationFragment) newFragment).onNewIntent(startIntent);
            }
         }
      }
      catch (Exception e) {
         Timber.e(e, "showApplicationFragment - could not replace fragment");
      }
   }

   public void removeApplications(@NonNull String... applicationNames) {
      removeFromHistory(applicationNames);
   }

   public void showHomeFragment() {

      if (!isTransactionSave()) {
         // at this point we are unable to commit fragment transactions,
         // probably activity is in background or not resumed and executing transaction might cause illegal state
         return;
      }

      CarHomeFragment homeFragment = null;
      try {
         if (TextUtils.isEmpty(mHomeTag)) {
            // Create an Instance
            String widget = getIntent().getStringExtra(EXTRA_WIDGET_CLASS);
            homeFragment = CarHomeFragment.init(!TextUtils.isEmpty(widget), widget);
            // Delete widget command from Intent as it was already requested
            getIntent().removeExtra(EXTRA_WIDGET_CLASS);
         }
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
         // When mHomeTag is set, no instance is passed and the cached home fragment is
         // re-attached. A new home fragment is tagged with its class name.
         replaceContentFragment(ft, homeFragment, homeFragment == null ? mHomeTag : homeFragment.getClass().getName(), false);
         ft.commit();
         notifyHistoryChange();
      }
      catch (Exception e) {
         Timber.e(e, "showHomeFragment - could not show home fragment");
      }
   }

   // ******************************* HISTORY ******************************* //

   @SuppressWarnings("unchecked")
   @Override
   protected void onStart() {
      super.onStart();
      //noinspection unchecked
      MibClient client = App.getInstance().getAddonManager().getMibDataClient();
      client.addClientStateListener(this);
      client.addDataListener(this, VehicleSpeed.class);

      notifyHistoryChange();
   }

   @Override
   protected void onStop() {
      MibClient client = App.getInstance().getAddonManager().getMibDataClient();
      //noinspection unchecked
      client.releaseClientStateListener(this);
      client.releaseDataListener(this);
      // A pending disable is dropped so it does not run while the activity is stopped.
      mDisableMibAddonsHandler.removeCallbacks(mDisableMibAddonsRunnable);

      super.onStop();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      outState.putString(SIS_HOME_TAG, mHomeTag);
      // Saved together with the fragments so the tag rule in replaceContentFragment still holds
      // after re-creation.
      outState.putStringArrayList(SIS_HISTORY_TAGS, mHistoryTags);
   }

   // ******************************* BACK ******************************* //

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      switch (requestCode) {
         case CONNECTION_WIZARD_CODE:
            // Finishing is deferred until the activity is resumed. onResume calls
            // resolveWizardCancel again for a result that arrives earlier.
            if (resultCode == RESULT_CANCELED) {
               isActivityResultFinish = true;
               resolveWizardCancel();
            }
            else {
               isActivityResultFinish = false;
            }
            break;
         default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
      }
   }

   @Override
   public void onBackPressed() {
      if (!onBackPressedFragments()) {
         Fragment fragment = getVisibleFragment();
         // Back pops the back stack, or leaves when home or nothing is showing. From any other
         // screen it returns to home first.
         if (getSupportFragmentManager().getBackStackEntryCount() > 0 || fragment == null || TextUtils.equals(fragment.getTag(), mHomeTag)) {
            super.onBackPressed();
         }
         else {
            showHomeFragment();
         }
      }
   }

   // ******************************* LIFECYCLE ******************************* //

   @Override
   protected void onResume() {
      super.onResume();
      resolveWizardCancel();
      refreshHistory();
      showScreenFromIntent();
   }

   /**
    * Resolve ConnectionWizard cancelation and check sis mResumed variable
    */
   private void resolveWizardCancel() {

      //call finish after resolve callback from first fragmetn onActivityResult.
      if (isActivityResultFinish && mResumed) {
         isActivityResultFinish = false;
         finish();
      }
   }

   @Override
   public void finish() {
      // Without MirrorLink the activity is not finished; the application mode is switched to APP
      // instead.
      if (isMirrorLinkConnected()) {
         super.finish();
      }
      else {
         App.getInstance().getActivityWatcher().changeApplicationMode(ActivityWatcher.ApplicationMode.APP);
      }
   }

   // ******************************* HISTORY ******************************* //

   /**
    * Show fragment from history row
    */
   public void showHistoryFragment(int rowId) {

      // rowId indexes mHistoryTags, newest first. An index past the end is ignored.
      if (rowId < mHistoryTags.size()) {
         String tag = mHistoryTags.get(rowId);
         if (isTransactionSave() && !TextUtils.isEmpty(tag)) {
            try {
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               replaceContentFragment(ft, null, tag, true);
               ft.commit();
               notifyHistoryChange();
            }
            catch (Exception e) {
               Timber.e(e, "showHistoryFragment - Could not restore fragment from history");
            }
         }
      }
   }

   /**
    * Called when history changes
    * For current fragment that supports history notify it
    * that History has changed and it needs to update views
    */
   private void notifyHistoryChange() {

      try {

         // executing pending transaction is needed to ensure all transactions
         // are really committed - commit with stateAllowed and then pop backstack
         // may not commit!!!!
         getSupportFragmentManager().executePendingTransactions();
      }
      catch (Exception e) {
         // probably somebody already executing transactions - ignore
         Timber.d(e, "probably somebody already executing transactions - ignore");
      }

      Fragment fragment = getVisibleFragment();
      if (fragment != null && fragment instanceof ApplicationFragment) {
         ApplicationFragment applicationFragment = (ApplicationFragment) fragment;
         // A copy is passed, so the fragment cannot change the activity's history.
         applicationFragment.updateHistory(new ArrayList<>(mHistoryTags));
      }
   }

   public void refreshHistory() {
      // iterate over a copy, removeFromHistory modifies mHistoryTags
      for (String tag : new ArrayList<>(mHistoryTags)) {
         // Tags whose addon screen no longer resolves, for example an uninstalled addon, are
         // dropped.
         List<CarScreenComponent> resolve = App.getInstance().getAddonManager().getCarScreenManager().findComponents(tag);
         if (resolve == null || resolve.isEmpty()) {
            removeFromHistory(tag);
         }
      }
   }

   // ******************************* WIDGETS ******************************* //

   public void onWidgetCommand() {
      if (!isTransactionSave()) {
         // at this point we are unable to commit fragment transactions,
         // probably activity is in background or not resumed and executing transaction might cause illegal state
         return;
      }

      FragmentManager fm = getSupportFragmentManager();
      // Each call queues one pop, so every back stack entry, such as the wizard, is popped.
      for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
         fm.popBackStack();
      }

      // get currently commited fragments and delete them
      List<Fragment> fragments = fm.getFragments();
      if (fragments != null) {

         FragmentTransaction ft = fm.beginTransaction();
         for (Fragment fragment : fragments) {
            if (fragment != null) {
               ft.remove(fragment);
            }
         }
         // Removed synchronously so the home fragment below is built into an empty manager with
         // empty tags.
         ft.commitNow();
      }

      mHomeTag = null;
      mHistoryTags.clear();
      showHomeFragment();
   }

   // **************************** MIB CLIENT STATE **************************** //

   /**
    * Called when the MIB client state changes, enables or disables MIB-only AddOns
    */
   @Override
   public void onStateChanged(ClientState state) {
      switch (state.state) {
         // Enable mib on demand apps
         case CONNECTED:
         case CONNECTION_UNSTABLE:
            mDisableMibAddonsHandler.removeCallbacks(mDisableMibAddonsRunnable);
            notifyDisableMibAddons(false);
            break;

         case DISCONNECTED:
            // Disable mib on demand apps
         case DISCOVERING:
         case CONNECTING:

            // Disable Mib-only AddOns after a short delay
            mDisableMibAddonsHandler.postDelayed(mDisableMibAddonsRunnable, DISABLE_ADDONS_ON_DISCONNECT_DELAY);

            // Enable editation again
            notifyDisableEdit(false);

            break;
      }
   }


   // **************************** ADDON BEHAVIOR CHANGE LISTENERS **************************** //

   /**
    * Interface used to notify addons with special requirements of their state.
    */
   public interface AddonBehaviorChangeListener {

      /**
       * This method notifies on mirrorLink state  for addons that do not wish to be visible in this state
       *
       * @param disableMibOnlyAddons If true addon is requested to not be visible in mirrorLink
       */
      void onDisableMibOnlyAddons(boolean disableMibOnlyAddons);

      /**
       * Notifies addons whether editing is disabled
       *
       * @param disableEdit If true editing is disabled
       */
      void onDisableEdits(boolean disableEdit);
   }

   /**
    * Change listener for addons and other components
    */
   public void addAddonBehaviorChangeListener(AddonBehaviorChangeListener listener) {
      mAddonBehaviorListeners.add(listener);

      // The current state is pushed straight away so a new listener does not wait for the next
      // change. Being a set, adding the same listener twice keeps one entry.
      listener.onDisableMibOnlyAddons(mDisableMibAddons);
      listener.onDisableEdits(mDisableEdit);
   }

   /**
    * Change listener for addons and other components
    */
   public void removeAddonBehaviorChangeListener(AddonBehaviorChangeListener listener) {
      mAddonBehaviorListeners.remove(listener);
   }

   /**
    * Notify addons that MirrorLink state has changed and they might want to change
    * their state
    *
    * @param state true to disable MIB-only addons
    */
   private void notifyDisableMibAddons(final boolean state) {

      // Only a real change is acted on. The flag is set at once so replaceContentFragment sees it,
      // and listeners are called on the UI thread.
      if (mDisableMibAddons != state) {
         mDisableMibAddons = state;
         final CarActivity fActivity = this;
         runOnUiThread(() -> {
            for (AddonBehaviorChangeListener listener : fActivity.mAddonBehaviorListeners) {
               listener.onDisableMibOnlyAddons(state);
            }
         });
      }
   }


   /**
    * Notify addons that mEdit state has changed and they might want to change
    * their state
    *
    * @param state disable edit
    */
   private void notifyDisableEdit(final boolean state) {

      if (mDisableEdit != state) {
         mDisableEdit = state;

         final CarActivity fActivity = this;
         runOnUiThread(() -> {

            // Edit-only apps are no longer available, remove them from history
            if (state) {
               String[] editOnly = App.getInstance().getAddonManager().getCarScreenManager().getEditOnlyScreens();
               if (editOnly != null && editOnly.length > 0) {
                  removeApplications(editOnly);
               }
            }

            for (AddonBehaviorChangeListener listener : fActivity.mAddonBehaviorListeners) {
               listener.onDisableEdits(state);
            }
         });
      }
   }

   // **************************** MIB DATA **************************** //

   @Override
   public void onDataUpdate(@NonNull VehicleSpeed data) {
      double vSpeed = 0;

      try {
         vSpeed = SpeedUnit.convert(data.getSpeed(), data.getUnit(), SpeedUnit.kmh);
      }
      catch (Exception ignore) {/*ignore*/}

      // The threshold is in km/h. 7.0 km/h disables editing, while 6.9 km/h, or a failed
      // conversion, which leaves 0, enables it again.
      notifyDisableEdit(vSpeed >= EDIT_DISABLE_VEHICLE_SPEED);
   }

   public boolean isDisableEdit() {
      return mDisableEdit;
   }

}
