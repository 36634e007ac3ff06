/*
 * Coordinates fuel-station searches for a fragment-based UI through one shared instance that wraps
 * the application context and holds the current SearchFilter and sort Filter, both persisted
 * through PreferenceManager. backendAbfrageStarten picks the search method, registers the caller's
 * callback in mCallsInProgress and hands this manager to a Locator. notifyStandortBestimmt then
 * dispatches the matching BackendCaller query, while the location-failure methods unregister the
 * callback and show a dialog. attach must run before any query is dispatched. UI methods act only
 * through the attached fragment's activity, and mBackendCallInProgress is shared state changed by
 * the search paths and the backend.
 */
package cz.beldavik.oneapp.clevertanken.ct;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import cz.quatano.android.oneapp.lib.activity.BaseActivity;
import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.tools.Locator;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;
import cz.beldavik.oneapp.clevertanken.ct.tools.PreferenceManager;
import cz.beldavik.oneapp.clevertanken.screen.car.MessageDialog;

import de.lansavia.clevertankenlibrary.BackendGlue;
import de.lansavia.clevertankenlibrary.ParserGlue;
import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.AlertNotification;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Filter;
import de.lansavia.clevertankenlibrary.models.FilterProvider;
import de.lansavia.clevertankenlibrary.models.GlobaleKampagne;
import de.lansavia.clevertankenlibrary.models.advertisment.Advertisement;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;
import de.lansavia.clevertankenlibrary.models.featured.FeaturedApp;

import java.util.ArrayList;
import java.util.List;

public class CleverTankenManager extends ContextWrapper implements FilterProvider, BackendGlue, ParserGlue {

    private static final String TAG = "CleverTankenManager";
    /**
     * Created on the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    private static CleverTankenManager INSTANCE;

    /**
     * Set by attach and cleared by detach; getActivity and getResources depend on it, so UI work
     * silently does nothing while it is null.
     */
    private Fragment mFragment;

    /**
     * Null until attach is called, yet notifyStandortBestimmt dereferences it for every search
     * method.
     */
    private BackendCaller mBackendCaller;
    private Favoriten mFavoriten;

    /**
     * True from the moment a search is registered until a registered callback is removed, a cancel
     * arrives or the backend resets it; while set, backendAbfrageStarten leaves the loading
     * indicator visible.
     */
    private boolean mBackendCallInProgress;
    /**
     * Makes the next backendAbfrageStarten call start a search even without forceRefresh; that
     * call resets it to false once the Locator is started.
     */
    boolean mValuesChanged = false;
    private SearchFilter mSearchFilter = new SearchFilter();
    /**
     * When non-null, written back as the filter's search method and cleared after a call that
     * starts no search, or after a favourites dispatch.
     */
    private SuchMethode mVorherigeSuchmethode;
    /**
     * The MAGIC default is replaced in the constructor by the persisted sort order.
     */
    private Filter mFilter = Filter.MAGIC;
    private Tracker mTracker;

    /**
     * Coordinates of the most recent location fix, stored before each query is dispatched.
     */
    private float mLastKnownLat;
    private float mLastKnownLon;
    /**
     * Callbacks of searches started here; removeCallback reports whether a callback was still
     * registered, which lets each end-of-search path tear down the loading state only once.
     */
    private List<BackendCaller.Callback> mCallsInProgress = new ArrayList<>();

    public static CleverTankenManager getInstance(final Context pContext) {
        if (INSTANCE == null) {
            INSTANCE = new CleverTankenManager(pContext);
        }
        return INSTANCE;
    }

    private CleverTankenManager(final Context pBase) {
        // Wrapping the application context rather than the caller's keeps the singleton from
        // holding on to an activity.
        super(pBase.getApplicationContext());
        // Restores the search filter and sort order saved by storeFilter and setFilter.
        mSearchFilter = PreferenceManager.loadSearchFilter(pBase.getApplicationContext());
        mFilter = Filter.getFilterById(PreferenceManager.loadSorting(pBase.getApplicationContext()));
    }

    public void storeFilter() {
        // Persists the live filter object, so every change made through getSearchFilter is
        // included.
        PreferenceManager.storeSearchFilter(getContext(), getSearchFilter(), 0);
    }

    public void attach(Fragment pFragment) {
        mFragment = pFragment;
        // The BackendCaller and Favoriten instances are fetched here, not in the constructor, so a
        // fragment must be attached before a location result can be turned into a query.
        mBackendCaller = BackendCaller.getInstance(getContext().getApplicationContext());
        mFavoriten = Favoriten.getInstance(getContext().getApplicationContext());
    }

    public void detach() {
        mFragment = null;
    }

    public void setFilter(Filter pFilter) {
        mFilter = pFilter;
        // The sort choice is saved by its id and restored through Filter.getFilterById in the
        // constructor.
        PreferenceManager.storeSorting(getContext(), pFilter.getId());
    }

    public ViewType getViewType() {
        // Fixed to MIRRORLINK, which makes notifyStandortBestimmt send 0 for the outdated-entries
        // setting on every query.
        return ViewType.MIRRORLINK;
    }

    public void showLoadingIndicatorMap() {
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBarMap) != null)) {
            getActivity().findViewById(R.id.progressBarMap).setVisibility(View.VISIBLE);
        }
    }

    public SearchFilter getSearchFilter() {
        return mSearchFilter;
    }

    /**
     * Methode, um die gewählte Spritsorte an den Server zu
     * senden und damit eine Liste von Tankstellen entgegen zu nehmen.
     * Zuvor wird über den {@link Locator} der Standort bestimmt.
     *
     * @param favoritenOnly nur Favoriten abfragen
     * @param forceRefresh Abfrage auch ohne geänderte Filterwerte starten
     * @param showLoadingIndicator wird nicht ausgewertet
     * @param pCallback Callback für das Ergebnis
     * @return true, wenn eine Abfrage gestartet wurde
     */
    public boolean backendAbfrageStarten(boolean favoritenOnly, boolean forceRefresh, boolean showLoadingIndicator, BackendCaller.Callback pCallback) {
        Logger.m(TAG, "backendAbfrageStarten");

        SearchFilter vorhFilter = getTmpSearchFilter();

        Logger.d(TAG, "favorites only: " + favoritenOnly);
        Logger.d(TAG, "suchmethode : " + mSearchFilter.getSuchmethode());
        Logger.d(TAG, "suchmethode tmp: " + vorhFilter.getSuchmethode());

        // When the pending filter differs from the live one, its values are copied field by field
        // into mSearchFilter and the change flag is raised, which makes this call start a search.
        if (haveValuesChanged(vorhFilter, "", "")) {
            mSearchFilter.setRadius(vorhFilter.getRadius());
            mSearchFilter.setSuchmethode(vorhFilter.getSuchmethode());
            mSearchFilter.setFestgelegterOrt(vorhFilter.getFestgelegterOrt());
            mSearchFilter.setCurrentSpritsorte(vorhFilter.getCurrentSpritsorte());
            mSearchFilter.setSpritsorte(vorhFilter.getSpritsorte());
            mSearchFilter.setVeralteteAnzeigen(vorhFilter.getVeralteteAnzeigen());
            mSearchFilter.setLimit(vorhFilter.getLimit());
            mValuesChanged = true;
        }

        Logger.d(TAG, "values changed: " + mValuesChanged);
        Logger.d(TAG, "doBackendCall: " + true);
        Logger.d(TAG, "force refresh: " + forceRefresh);
        Logger.d(TAG, "backend call in progress: " + mBackendCallInProgress);
        // A favourites-only request always queries FAVORITEN; otherwise the filter's method is
        // used, except that a filter left on FAVORITEN falls back to its previous method. Example:
        // after switching from AKTUELLER_STANDORT to FAVORITEN, a call with favoritenOnly false
        // queries AKTUELLER_STANDORT.
        SuchMethode suchmethode;
        if (favoritenOnly) {
            suchmethode = SuchMethode.FAVORITEN;
        } else {
            suchmethode = mSearchFilter.getSuchmethode();
        }
        if (!favoritenOnly && (mSearchFilter.getSuchmethode() == SuchMethode.FAVORITEN) && (mSearchFilter.getPreviousSuchmethode() != null)) {
            suchmethode = mSearchFilter.getPreviousSuchmethode();
        }
        // A fixed-place search without a place name is rejected with a toast before anything is
        // registered, so no callback or progress flag is left behind.
        if ((suchmethode == SuchMethode.FESTGELEGTER_ORT) && mSearchFilter.getFestgelegterOrt().equals("")) {
            makeToastNotification(getResources().getString(R.string.fehlender_ort_msg));
            return false;
        } else {
            if (mValuesChanged || forceRefresh) {
                // The callback is registered before the Locator starts, so the notify methods can
                // find and remove it when the location step ends.
                mBackendCallInProgress = true;
                mCallsInProgress.add(pCallback);
                // Standort bestimmen, um Tankstellenliste dann abrufen
                // zu koennen
                Locator locator = new Locator(this, pCallback, suchmethode);
                locator.bestimmeStandort();
                // Cleared after starting, so a repeated call without new values or forceRefresh
                // returns false instead of searching again.
                mValuesChanged = false;
                return true;
            } else {
                // No search is started: a saved method is restored and, unless another search is
                // still running, the loading indicator is hidden.
                if (mVorherigeSuchmethode != null) {
                    this.mSearchFilter.setSuchmethode(mVorherigeSuchmethode);
                    mVorherigeSuchmethode = null;
                }
                if (!mBackendCallInProgress) {
                    dismissLoadingIndicator();
                }
                return false;
            }
        }
    }

    protected boolean haveValuesChanged(final SearchFilter vorhFilter, final String netDsite, final String netDsiteUserAgent) {
        // True if radius, search method, place, fuel int, outdated setting or limit differ between
        // the two filters, or if either string argument is non-empty; mTime, the fuel enum and the
        // previous method are not compared.
        return (vorhFilter.getRadius() != mSearchFilter.getRadius())
                || (vorhFilter.getSuchmethode() != mSearchFilter.getSuchmethode())
                || !vorhFilter.getFestgelegterOrt().equals(mSearchFilter.getFestgelegterOrt())
                || (vorhFilter.getSpritsorte() != mSearchFilter.getSpritsorte())
                || (vorhFilter.getVeralteteAnzeigen() != mSearchFilter.getVeralteteAnzeigen())
                || (vorhFilter.getLimit() != mSearchFilter.getLimit())
                || !netDsite.equals("") || !netDsiteUserAgent.equals("");
    }

    public SearchFilter getTmpSearchFilter() {
        // Copy erstellet ein neues Objekt deswegen nur mSearchFilter zurückgeben.
        return mSearchFilter;
    }

    @Override
    public Resources getResources() {
        // While a fragment is attached its resources are used, so strings follow that fragment's
        // configuration.
        if (mFragment != null) {
            return mFragment.getResources();
        } else {
            return super.getResources();
        }
    }

    @Override
    public Object getSystemService(String pName) {
        // For the phone service on API 23 and later, throws NullPointerException unless
        // READ_PHONE_STATE is granted; every other request goes straight to the wrapped context.
        if (pName.equals("phone")&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
            {
                throw new NullPointerException("Start Handling runtime permissions!!!");
            }
        }
        return super.getSystemService(pName);
    }

    @Override
    public boolean removeCallback(BackendCaller.Callback backendCallListener) {
        // List.remove drops only the first matching entry and returns false if the callback was
        // already removed or never added.
        return mCallsInProgress.remove(backendCallListener);
    }

    @Override
    public void notifyBackendCallCanceled(String pMsg) {
        // Only the progress flag is reset; the callback stays in mCallsInProgress.
        mBackendCallInProgress = false;
    }

    @Override
    public void showLoadingIndicator() {
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBar) != null)) {
            getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoadingIndicator() {
        // Hides both the list and the map progress bars; each lookup is guarded because either
        // view may be absent from the current layout.
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBar) != null)) {
            getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBarMap) != null)) {
            getActivity().findViewById(R.id.progressBarMap).setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissLoadingIndicatorMap() {
        // Same effect as dismissLoadingIndicator, hiding the map bar first.
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBarMap) != null)) {
            getActivity().findViewById(R.id.progressBarMap).setVisibility(View.GONE);
        }
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBar) != null)) {
            getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    @Override
    public void activateLoginButton() {
    }

    @Override
    public void showAlertDialog(final String pTitle, final String pMessage) {
        // Posting to the main looper lets this be called from a background thread; the fragment's
        // visibility is checked when the runnable runs, not when it is posted, and the message is
        // shown as an error dialog.
        Handler mainHandler = new Handler(getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (mFragment != null && mFragment.isVisible()) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
                    builder.setText(pMessage);
                    builder.setType(MessageDialog.DialogType.ERROR);
                    builder.addPositiveButton(getString(R.string.button_ok));
                    builder.show(getActivity(), 0);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void showLoginLoadingIndicator(boolean pIsLoadingIndicatorVisible) {
        if ((getActivity() != null) && (getActivity().findViewById(R.id.progressBar) != null)) {
            getActivity().findViewById(R.id.progressBar).setVisibility(pIsLoadingIndicatorVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAdvertisement(Advertisement.AdPlacement pAdPlacement, final Advertisement pAdvertisement) {
    }

    @Override
    public void clearAdvertisement(Advertisement.AdPlacement pAdPlacement) {
    }

    @Override
    public void makeToastNotification(String text) {

        // Posted to the main looper so it works from any thread; the toast uses the application
        // context and appears even with no fragment attached.
        Handler mainHandler = new Handler(getMainLooper());
        final String textFinal = text;

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), textFinal, Toast.LENGTH_SHORT).show();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void setKampagne(GlobaleKampagne pKampagne) {
    }

    @Override
    public void setBackendCallInProgress(boolean b) {
        mBackendCallInProgress = b;
    }

    public void notifyStandortBestimmt(float pLat, float pLng, BackendCaller.Callback pCallback, SuchMethode pSuchmethode) {
        Logger.m(TAG, "notifyStandortBestimmt");
        // Set the last know locations.
        mLastKnownLat = pLat;
        mLastKnownLon = pLng;

        int veraltet = mSearchFilter.getVeralteteAnzeigen();
        // getViewType always returns MIRRORLINK, so veraltet is 0 on every query.
        if (getViewType() == ViewType.MIRRORLINK) {
            veraltet = 0;
        }

        SuchMethode suchMethode = pSuchmethode;
        // A null method from the caller falls back to the filter's current method.
        if (pSuchmethode == null) {
            suchMethode = mSearchFilter.getSuchmethode();
        }
        // Marked before dispatch; the branches below dereference mBackendCaller and mFavoriten,
        // which only attach sets.
        mBackendCallInProgress = true;
        // Checked because switching on a null enum would throw NullPointerException.
        if (suchMethode != null) {
            switch (suchMethode) {
                case AKTUELLER_STANDORT: {
                    // Only this branch sends the fix coordinates; the fixed-place branch sends the
                    // place name instead.
                    this.mBackendCaller.sucheTankstellenAktuellerStandort(this, this,
                            mSearchFilter.getSpritsorte(), mSearchFilter.getRadius(), pLat, pLng,
                            veraltet, mSearchFilter.getLimit(), pCallback);
                }
                break;
                case FESTGELEGTER_ORT:
                    this.mBackendCaller.sucheTankstellenFestgelegterOrt(this, this, mSearchFilter.getSpritsorte(),
                            mSearchFilter.getFestgelegterOrt(), mSearchFilter.getRadius(), veraltet, mSearchFilter.getLimit(), pCallback);
                    break;
                case FAVORITEN:
                    List<Integer> favoriten = mFavoriten.getFavoriten();
                    // With no favourites stored no request is sent: the callback is finished at
                    // once with a null result, and the progress state is cleared only if the
                    // callback was still registered.
                    if (favoriten.size() > 0) {
                        this.mBackendCaller.sucheFavoriten(this, this,
                                mSearchFilter.getSpritsorte(), veraltet, mSearchFilter.getLimit(), favoriten, pCallback);
                    } else {
                        // Keine Favoriten gespeichert
                        pCallback.onFinish(SuchMethode.FAVORITEN, null);
                        if (removeCallback(pCallback)) {
                            dismissLoadingIndicator();
                            mBackendCallInProgress = false;
                        }
                    }
                    // Runs in the favourites branch whether or not a request was sent.
                    if (mVorherigeSuchmethode != null) {
                        this.mSearchFilter.setSuchmethode(mVorherigeSuchmethode);
                        mVorherigeSuchmethode = null;
                    }
                    break;
            }
        } else {
            Logger.i(TAG, "mSuchmethode = null");
            // With no search method at all nothing is sent, so the pending callback is cleaned up
            // here.
            if (removeCallback(pCallback)) {
                dismissLoadingIndicator();
                mBackendCallInProgress = false;
            }
        }
    }

    public void notifyKeinLocationFixVorhanden(BackendCaller.Callback pCallback) {
        Logger.m(TAG, "notifyKeinLocationFixVorhanden");
        // removeCallback's result keeps a second notification for the same callback from repeating
        // the indicator and flag reset.
        if (removeCallback(pCallback)) {
            dismissLoadingIndicator();
            mBackendCallInProgress = false;
        }
        Activity lActivity = getActivity();
        // The dialog is skipped when no activity is attached and for favourites searches,
        // comparing the method names as strings.
        if (lActivity != null && !getSuchmethode().toString().equals(SuchMethode.FAVORITEN.toString())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lActivity);
            alertDialogBuilder.setTitle(R.string.error_location_title);
            alertDialogBuilder.setMessage(R.string.error_location_message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface pDialog, int pId) {
                    // Auf OK-Button klicken
                }
            });
            alertDialogBuilder.show();
        }
    }

    public void notifyLocationFixTimeout(BackendCaller.Callback pCallback) {
        Logger.m(TAG, "notifyLocationFixTimeout");
        if (removeCallback(pCallback)) {
            dismissLoadingIndicator();
            mBackendCallInProgress = false;
        }
        Activity lActivity = getActivity();
        boolean lIsValidActivityForShowingDialog = false;
        // A BaseActivity decides through isTransactionSave whether a dialog may be shown; any
        // other activity only needs to be not finishing, and without an activity no dialog
        // appears.
        if (lActivity != null && lActivity instanceof BaseActivity) {
            lIsValidActivityForShowingDialog = ((BaseActivity) lActivity).isTransactionSave();
        } else if (lActivity != null) {
            lIsValidActivityForShowingDialog = !lActivity.isFinishing();
        }
        if (lIsValidActivityForShowingDialog) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lActivity);

            alertDialogBuilder.setTitle(R.string.error_location_missing_title);
            alertDialogBuilder.setMessage(R.string.error_location_missing_message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface pDialog, int pId) {
                    // Auf OK-Button klicken
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void notifyLoginResult(BackendCaller.LoginResponse pLoginResponse) {

    }

    @Override
    public void notifyFeaturedApps(List<FeaturedApp> pFeaturedAppsList) {

    }

    @Override
    public void notifyStartInfo(AlertNotification pAlertNotification) {

    }

    public Context getContext() {
        // Returns this wrapper, which is backed by the application context, not the fragment's
        // activity.
        return this;
    }

    public Activity getActivity() {
        // Null whenever no fragment is attached or the fragment itself has no activity.
        if (mFragment != null) {
            return mFragment.getActivity();
        }
        return null;
    }

    @Override
    public int getVeralteteAnzeigen() {
        // The FilterProvider value is 0 here, independent of the search filter's own outdated
        // setting.
        return 0;
    }

    public SuchMethode getSuchmethode() {
        return mSearchFilter.getSuchmethode();
    }

    public float getLastKnownLat() {
        return mLastKnownLat;
    }

    public void setLastKnownLat(float pLastKnownLat) {
        mLastKnownLat = pLastKnownLat;
    }

    public float getLastKnownLon() {
        return mLastKnownLon;
    }

    public void setLastKnownLon(float pLastKnownLon) {
        mLastKnownLon = pLastKnownLon;
    }

    public boolean getBackendCallInProgress() {
        return mBackendCallInProgress;
    }

    @Override
    public Filter getActiveFilter() {
        return mFilter;
    }
}
