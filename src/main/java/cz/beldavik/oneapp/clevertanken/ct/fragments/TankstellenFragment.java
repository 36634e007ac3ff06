/*
 * Shows a list of gas stations, either from the general search or from favorites only, inside a
 * pull-to-refresh RecyclerView. The fragment asks CleverTankenManager for a backend query through
 * doListReload, then gets the JSON back in onFinish. There it parses the JSON into
 * mGasStationResponse and copies the stations into mTankstellen. That copy is sorted by the active
 * filter and handed to the adapter. Broadcast receivers for favorites, settings and sorting
 * re-trigger reloads or re-sorts. Timestamps kept in preferences and the search filter's time
 * decide when a real backend call is forced. onAttach must run before onCreate, because the
 * adapter is built from the manager and provider resolved there.
 */
package cz.beldavik.oneapp.clevertanken.ct.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.adapter.TankstellenAdapter;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.FavoritesBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.GeneralBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.SettingsBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.SortBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.tools.DividerItemDecoration;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;
import cz.beldavik.oneapp.clevertanken.ct.tools.PreferenceManager;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.backend.GasStationResponse;
import de.lansavia.clevertankenlibrary.backend.JsonParser;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.FilterProvider;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.comparator.DistanceComparator;
import de.lansavia.clevertankenlibrary.models.comparator.NameComperator;
import de.lansavia.clevertankenlibrary.models.comparator.PriceComparator;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the BackendCaller callback, so the station results for each query started in
 * doListReload come back to onFinish.
 */
public class TankstellenFragment extends Fragment implements BackendCaller.Callback {

    public static final String TAG = TankstellenFragment.class.getSimpleName();
    private static final String STATE_DO_RELOAD = "state_do_reload";
    /**
     * 360000 ms is 360 seconds, so a backend call is forced once more than six minutes have passed
     * since the last stored call time.
     */
    private static final long REFRESH_TIMEOUT = 360000L;
    private TankstellenAdapter mTankstellenAdapter;
    private CleverTankenManager mCleverTankenManager;
    private GasStationResponse mGasStationResponse;
    /**
     * The displayed, sortable list, always a separate copy of the response's list so that
     * resetting to the original order stays possible.
     */
    private List<Tankstelle> mTankstellen;
    private boolean mFavoritesOnly;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTvKeineErgebnisse;
    /**
     * Both flags are read in onResume; mDoInitialCall is passed as initialCall and so forces the
     * backend query, and it is cleared right after each reload attempt.
     */
    private boolean doReload = true;
    private boolean mFavoritesChanged;
    private boolean mSearchFilterChanged;
    private Favoriten mFavoriten;
    private IntentFilter mReceiverIntentFilter;
    private FilterProvider mFilterProvider;
    /**
     * Static, so it is shared by every instance of this fragment; only a favorites-only instance
     * writes it, in onFinish.
     */
    private static boolean isFavoriteListEmpty;
    /**
     * Maps each sort broadcast to the matching sort method, so a sort chosen elsewhere re-sorts
     * this list in place without a backend call.
     */
    private final SortBroadcast.SortingBroadcastReceiver mSortingBroadcastReceiver = new SortBroadcast.SortingBroadcastReceiver() {
        @Override
        public void onSortingMagic() {
            sortiereTankstellenNachMagic();
        }

        @Override
        public void onSortingName() {
            sortiereTankstellenNachAlphabet();
        }

        @Override
        public void onSortingDistance() {
            sortiereTankstellenNachDistanz();
        }

        @Override
        public void onSortingPrice() {
            sortiereTankstellenNachPreis();
        }
    };

    /**
     * Time of the manager's search filter at the last started backend call; when the filter's time
     * is newer, onResume forces a fresh query.
     */
    private long mSearchFilterTime;
    private boolean mDoInitialCall = true;

    /**
     * Reports the result of the last finished favorites-only query, or false if none has finished
     * yet.
     */
    public static boolean isFavoriteListEmpty() {
        return isFavoriteListEmpty;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        mCleverTankenManager = CleverTankenManager.getInstance(activity);
        mCleverTankenManager.attach(this);

        // The manager serves as the filter provider when it is one; otherwise the parent fragment
        // is tried.
        if (mCleverTankenManager instanceof FilterProvider) {
            mFilterProvider = mCleverTankenManager;
        }
        if (mFilterProvider == null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof FilterProvider) {
                mFilterProvider = (FilterProvider) parentFragment;
            }
        }
        // Failing here stops the attach, since sorting and the adapter both depend on a filter
        // provider.
        if(mFilterProvider == null) {
            throw new IllegalArgumentException("Tankstellen Fragment: Parent Activity or Fragment needs to implement FilterProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument the fragment stays in the general search mode.
        if (getArguments() != null && getArguments().containsKey("extra.favorites.only")) {
            mFavoritesOnly = getArguments().getBoolean("extra.favorites.only", false);
        }
        // mTankstellen is normally still null here; the adapter receives real lists later through
        // setTankstellen.
        mTankstellenAdapter = new TankstellenAdapter(mCleverTankenManager, mFilterProvider, mTankstellen, mOnItemClickListener, !mFavoritesOnly);
        // Registered here and unregistered in onDestroy, so the receivers live as long as the
        // fragment instance, not just while it is visible.
        FavoritesBroadcast.register(getContext(), mFavoritesBroadcastReceiver);
        SettingsBroadcast.register(getContext(), mSettingsBroadcastReceiver);
        SortBroadcast.register(getContext(), mSortingBroadcastReceiver);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mirrorlink_fragment_tankstelle, container, false);
        Logger.d(TAG, "ON CREATE VIEW");
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.blue_light, R.color.blue_extra_light, R.color.blue_light, R.color.blue_extra_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // In favorites search mode on the general list a pull does not query the backend;
                // it only stops the spinning indicator.
                if (mCleverTankenManager.getSuchmethode() == SuchMethode.FAVORITEN && !mFavoritesOnly) {
                    refreshComplete();
                } else {
                    silentRefresh(true);
                }
            }
        });

        mTvKeineErgebnisse = (TextView) root.findViewById(R.id.tv_keine_ergebnisse);
        if (mFavoritesOnly) {
            mTvKeineErgebnisse.setText(getResources().getString(R.string.keine_favoriten));
        } else {
            mTvKeineErgebnisse.setText(getResources().getString(R.string.keine_ergebnisse));
        }
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recyclerView);
        rv.setLongClickable(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        rv.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.mirrorlink_list_divider));
        rv.setLayoutManager(llm);
        rv.setAdapter(mTankstellenAdapter);

        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.traceCall(TAG, "onResume");

        // Loaded lazily here because silentRefresh needs the favorites count; before the first
        // resume that check is skipped.
        if (mFavoriten == null) {
            mFavoriten = Favoriten.getInstance(mCleverTankenManager.getApplicationContext());
        }
        // A favorites change only matters for the favorites-only list, which must be queried again
        // to match.
        if (mFavoritesChanged && mFavoritesOnly) {
            mFavoritesChanged = false;
            doReload = true;
            mDoInitialCall = true;
        }
        if (mSearchFilterChanged) {
            mSearchFilterChanged = false;
            doReload = true;
            mDoInitialCall = true;
        }
        // Catches search filter changes made while this fragment was not resumed, such as a new
        // location or fuel type.
        if (mSearchFilterTime < mCleverTankenManager.getSearchFilter().getTime()) {
            doReload = true;
            mDoInitialCall = true;
        }

        if (doReload) {
            // If the manager did not start a query, the empty-list message is still updated so it
            // matches the current adapter contents.
            boolean updateStarted = doListReload(mDoInitialCall, true, false);
            mDoInitialCall = false;
            if (!updateStarted) {
                // backend call was not started -> keep the reload pending
                doReload = true;
                checkEmptyList();
            }
        } else {
            checkEmptyList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "configuration changed");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; without it the receivers would keep calling into a
        // destroyed fragment.
        FavoritesBroadcast.unregister(getContext(), mFavoritesBroadcastReceiver);
        SettingsBroadcast.unregister(getContext(), mSettingsBroadcastReceiver);
        SortBroadcast.unregister(getContext(), mSortingBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The provider is cleared here, which is why onFinish checks it for null before sorting.
        mCleverTankenManager.detach();
        mFilterProvider = null;
    }

    //region sort
    public void sortiereNachAktivemFilter() {
        // Any filter other than price, alphabet or distance, including the default one, falls back
        // to the original response order.
        switch (mFilterProvider.getActiveFilter()) {
            case PREIS:
                sortiereTankstellenNachPreis();
                break;
            case ALPHABET:
                sortiereTankstellenNachAlphabet();
                break;
            case DISTANZ:
                sortiereTankstellenNachDistanz();
                break;
            default:
                sortiereTankstellenNachMagic();
                break;
        }
    }

    public void sortiereTankstellenNachMagic() {
        Logger.traceCall(TAG, "sortiereTankstellenNachMagic");
        sortiereTankstellen(null);
    }

    public void sortiereTankstellenNachPreis() {
        Logger.traceCall(TAG, "sortiereTankstellenNachPreis");
        sortiereTankstellen(new PriceComparator());
    }

    public void sortiereTankstellenNachAlphabet() {
        Logger.traceCall(TAG, "sortiereTankstellenNachAlphabet");
        sortiereTankstellen(new NameComperator());
    }

    public void sortiereTankstellenNachDistanz() {
        Logger.traceCall(TAG, "sortiereTankstellenNachDistanz");
        sortiereTankstellen(new DistanceComparator());
    }

    private void sortiereTankstellen(Comparator<Tankstelle> comparator) {
        // Sorting is skipped while detached, because the adapter's view and the response may no
        // longer be valid.
        if (!isAdded()) return;
        if (mTankstellen == null) return; // nothing to sort

        // A null comparator means the default order: the list is rebuilt from the response, or
        // emptied if no response exists yet.
        if (comparator == null) {
            // reset list to original
            mTankstellen = new ArrayList<>(mGasStationResponse != null ? mGasStationResponse.getTankstelles() : new ArrayList<Tankstelle>());
        } else {
            // Sorts mTankstellen in place; because it is a copy, the response list keeps its
            // original order for a later reset.
            Collections.sort(mTankstellen, comparator);
        }
        // The adapter is given the list again because the reset branch replaces mTankstellen with
        // a new object.
        mTankstellenAdapter.setTankstellen(mTankstellen);
        mTankstellenAdapter.notifyDataSetChanged();
    }
    //endregion

    /**
     * schalte das Refresh Symbol ab
     */
    public void refreshComplete() {
        // Looks the layout up again when the field is not set yet but the view exists, so calls
        // from a callback can still stop the animation.
        if (mRefreshLayout == null && getView() != null) {
            mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        }

        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        // Both the swipe animation and the manager's global loading indicator are turned off
        // together.
        mCleverTankenManager.dismissLoadingIndicator();
    }

    /**
     * zeigt an, dass keine Treffer da sind
     */
    public void zeigeKeineTreffer() {
        // Clears the displayed list in place and refreshes the adapter; the response list is left
        // unchanged.
        if (mTankstellen != null) {
            mTankstellen.clear();
            mTankstellenAdapter.setTankstellen(mTankstellen);
            mTankstellenAdapter.notifyDataSetChanged();
        }
        checkEmptyList();
    }

    public void checkEmptyList() {
        if (mTvKeineErgebnisse == null) {
            // if we get called from the callback this still might be null
            return;
        }

        // A missing adapter counts as empty, so the no-results text is shown.
        if (mTankstellenAdapter == null || mTankstellenAdapter.getItemCount() <= 0) {
            mTvKeineErgebnisse.setVisibility(View.VISIBLE);
        } else {
            mTvKeineErgebnisse.setVisibility(View.GONE);
        }
    }

    public void silentRefresh(boolean forceBackend) {
        // A favorites-only list with zero favorites needs no backend call: the indicator stops and
        // the empty message appears.
        if (mFavoritesOnly && mFavoriten != null && mFavoriten.getAnzahlFavoriten() == 0) {
            refreshComplete();
            zeigeKeineTreffer();
        } else {
            doListReload(forceBackend, false, false);
        }
    }

    /**
     * führt ein Neuladen der Tankstellenliste via backendAbfrageStarten durch
     *
     * @param initialCall    erzwingt die Backend-Abfrage
     * @param showIndicator  bei true wird der Ladeindikator angezeigt
     * @param calledFromMenu wird an die Backend-Abfrage weitergereicht
     * @return true, wenn die Backend-Abfrage gestartet wurde
     */
    public boolean doListReload(boolean initialCall, boolean showIndicator, boolean calledFromMenu) {
        boolean update = initialCall;
        // Example: if the last stored call was 400000 ms ago, 400000 > 360000, so the query is
        // forced even when initialCall is false.
        if (needsUpdateBecauseOfTimeout()) {
            update = true;
        }

        // The manager decides whether a query really starts; the returned flag drives all the
        // bookkeeping below.
        boolean didSearch = mCleverTankenManager.backendAbfrageStarten(mFavoritesOnly, update, calledFromMenu, this);
        Logger.d(TAG, "doing backend call: " + didSearch + "(favorites only: " + mFavoritesOnly + ")");
        if (didSearch && showIndicator) {
            mCleverTankenManager.showLoadingIndicator();
        }
        if (didSearch) {
            // Both are recorded only when a query started, so a skipped call leaves the next
            // resume or timeout check still due.
            mSearchFilterTime = mCleverTankenManager.getSearchFilter().getTime();
            saveTimestamp();

        } else {
            // only stop update animation if no backend call is in progress
            if (!mCleverTankenManager.getBackendCallInProgress()) {
                // Without this, a pull-to-refresh that started no query would leave the animation
                // spinning.
                refreshComplete();
                mCleverTankenManager.dismissLoadingIndicator();
            }
        }
        return didSearch;
    }

    private boolean needsUpdateBecauseOfTimeout() {
        long lastCallTime = PreferenceManager.getLastCallTime(getActivity(), mFavoritesOnly);
        // The stored time is kept separately for the favorites list and the general list, so each
        // mode has its own timeout.
        if (System.currentTimeMillis() - lastCallTime > REFRESH_TIMEOUT) {
            Logger.d(TAG, "update NECESSARY because of timeout");
            return true;
        } else {
            Logger.d(TAG, "update NOT NECESSARY because of timeout");
            return false;
        }
    }

    private void saveTimestamp() {
        Logger.d(TAG, "saving timestamp (favorites only: " + mFavoritesOnly + ")");
        // Stores the current time under the key for the current mode; needsUpdateBecauseOfTimeout
        // reads it back.
        PreferenceManager.storeLastCallTime(getActivity(), mFavoritesOnly);
    }

    /**
     * entfernt einen Favoriten aus der Liste, sofern Favoritenliste angezeigt wird.
     *
     * @param id id der aus den Favoriten zu entfernenen Tankstelle
     */
    public void removeFavorite(int id) {
        if (!mFavoritesOnly) {
            return;
        }

        // Nothing to remove when no response exists or it has no stations.
        if (mGasStationResponse == null || mGasStationResponse.getTankstelles().size() <= 0) {
            return;
        }

        Tankstelle tankstelle = null;
        // Only the first station with a matching id is removed; an id that is not found leaves the
        // list unchanged.
        for (Tankstelle tc : mGasStationResponse.getTankstelles()) {
            if (tc.getId() == id) {
                tankstelle = tc;
                break;
            }
        }
        if (tankstelle != null && mGasStationResponse != null) {
            mGasStationResponse.getTankstelles().remove(tankstelle);
        }
        if (mGasStationResponse != null) {
            // mTankstellen is rebuilt from the shortened response so both lists stay in step
            // before re-sorting.
            mTankstellen = new ArrayList<>(mGasStationResponse.getTankstelles());
        }

        // Re-applies the active filter so the shortened list keeps the order the user chose, then
        // updates the empty message.
        sortiereNachAktivemFilter();
        checkEmptyList();
    }

    /**
     * fügt eine Tankstelle aus den Favoriten in die Liste ein
     *
     * @param tankstelle einzufügende Tankstelle
     */
    public void addFavorite(Tankstelle tankstelle) {
        // Creates an empty response and list when no query has finished yet, so the first favorite
        // can still be shown.
        if (mGasStationResponse == null) {
            mGasStationResponse = new GasStationResponse();
        }
        if (mTankstellen == null) {
            mTankstellen = new ArrayList<>();
        }

        if (mGasStationResponse != null) {
            mGasStationResponse.getTankstelles().add(tankstelle);

            // The response list itself is kept in price order. With the default filter,
            // sortiereNachAktivemFilter then copies this price-sorted list, so the added station
            // appears in price order.
            Collections.sort(mGasStationResponse.getTankstelles(), new PriceComparator());
            mTankstellen = new ArrayList<>(mGasStationResponse.getTankstelles());

            // Applies the user's active sort on top of the copied list and hides the empty message
            // when entries now exist.
            sortiereNachAktivemFilter();
            checkEmptyList();
        }
    }

    /**
     * starte Refresh-Animation
     */
    public void setRefreshing() {
        // Needs a created view when the field is not yet set; the layout is looked up from it only
        // once.
        if (mRefreshLayout == null) {
            mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        }
        mRefreshLayout.setRefreshing(true);
    }

    public boolean isFavoritesOnly() {
        return mFavoritesOnly;
    }

    public boolean isListEmpty() {
        return (mTankstellen == null || mTankstellen.isEmpty());
    }

    @Override
    public void onFinish(SuchMethode method, String tankstellenJSON) {
        // A result that arrives after the fragment was detached is dropped.
        if (!isAdded()) return;
        if (getActivity() != null && tankstellenJSON != null) {
            JsonParser jsonParser = new JsonParser();
            // Parsing uses the manager's last known coordinates, presumably so each station can
            // get its distance from the user.
            mGasStationResponse = jsonParser
                    .parse(mCleverTankenManager.getContext(),
                            mCleverTankenManager,
                            tankstellenJSON,
                            mCleverTankenManager.getLastKnownLat(),
                            mCleverTankenManager.getLastKnownLon(),
                            true);

            if (mGasStationResponse != null) {
                // mTankstellen becomes a copy of the response's list, so a comparator sort
                // afterwards leaves the response's original order intact.
                mTankstellen = new ArrayList<>(mGasStationResponse.getTankstelles());
            }
        }

        // A null JSON string keeps the previous list, which is still re-sorted and shown.
        if (mTankstellen != null && mFilterProvider != null) {
            Logger.d(TAG, "aktiver filter: " + mFilterProvider.getActiveFilter());
            sortiereNachAktivemFilter();
        }
        if (mFavoritesOnly) {
            // Only the favorites-only instance updates the shared flag, from the freshly parsed
            // list.
            isFavoriteListEmpty = (mTankstellen == null || mTankstellen.isEmpty());
        }
        checkEmptyList();
        // Always stops the indicators, even when parsing gave no result, so a failed query does
        // not leave them running.
        refreshComplete();
    }

    private final FavoritesBroadcast.FavoritesBroadcastReceiver mFavoritesBroadcastReceiver = new FavoritesBroadcast.FavoritesBroadcastReceiver() {
        @Override
        public void onFavoriteAdded(Tankstelle tankstelle) {
            // The favorites-only list must query the backend again to include or drop the station;
            // the general list only redraws, so its rows reflect the new favorite state.
            if(isFavoritesOnly()) {
                doListReload(true, true, false);
            } else {
                mTankstellenAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFavoriteRemoved(Tankstelle tankstelle) {
            if(isFavoritesOnly()) {
                doListReload(true, true, false);
            } else {
                mTankstellenAdapter.notifyDataSetChanged();
            }

        }
    };

    private final SettingsBroadcast.SettingsBroadcastReceiver mSettingsBroadcastReceiver = new SettingsBroadcast.SettingsBroadcastReceiver() {
        // A settings change forces a backend query with the loading indicator shown, whichever
        // mode this list is in.
        @Override
        public void onSettingsChanged() {
            // refresh the list
            doListReload(true, true, false);
        }
    };

    private TankstellenAdapter.TankstelleAdapterListener mOnItemClickListener = new TankstellenAdapter.TankstelleAdapterListener() {
        @Override
        public void onItemClick(Tankstelle tankstelle) {
            // A tap is passed on as a broadcast with the chosen station, so this fragment does not
            // open the detail view itself.
            GeneralBroadcast.open(getContext(), tankstelle);
        }

        @Override
        public boolean isOnlyFavorites() {
            return mFavoritesOnly;
        }
    };


    /**
     * Redraws the rows without changing the list, for callers outside this fragment.
     */
    public void notifyDataSetChanged() {
        mTankstellenAdapter.notifyDataSetChanged();
    }
}
