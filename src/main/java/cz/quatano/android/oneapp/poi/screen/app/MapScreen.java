/*
 * Hosts a map fragment in one container and a swappable bottom card fragment in another. When
 * cards change, the card container slides and the map's bottom padding moves in step.
 * onViewCreated creates or reuses the map fragment, asks for the map asynchronously and installs a
 * venue list card if no card is present. When the map arrives, onMapReady stores it, applies
 * padding, turns on my-location (asking for permissions first if needed) and runs the callbacks
 * queued by getMapAsync. Location updates are cached and passed on to registered listeners, and
 * the current card gets onActive and onInactive calls tied to resume, pause and card swaps.
 */
package cz.quatano.android.oneapp.poi.screen.app;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.SupportMapFragment;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.utils.ViewUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.HashSet;

public class MapScreen extends AppModeAddonScreen
        implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener {

    public static final String BUNDLE_APP_MAIN_SCREEN_MODEL = "BUNDLE_APP_MAIN_SCREEN_MODEL";

    /**
     * Request code handed to requestPermissions and matched in onRequestPermissionsResult, so only
     * the location request leads to enabling my-location.
     */
    public static final int ACCESS_LOCATION_REQUEST_KEY = 3719;

    /**
     * a container for bottom card
     */
    private FrameLayout mCardContainer;

    /**
     * a container for mMapFragment
     */
    private FrameLayout mMapContainer;
    /**
     * a map ready callbacks
     */
    private HashSet<OnMapReadyCallback> mMapCallbacks;

    /**
     * a map location change callbacks
     */
    private HashSet<GoogleMap.OnMyLocationChangeListener> mOnMyLocationChangeListeners;

    /**
     * a map fragment instance
     */
    private SupportMapFragment mMapFragment;

    /**
     * the map instance
     */
    private GoogleMap mMap;

    /**
     * Most recent location reported by the map; null until the first update, and replayed to
     * listeners added later.
     */
    private Location mLastLocation;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.poi_app_map_screen, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so showBottomCard and replaceCardFragment skip their work through their null
        // checks while no view exists.
        mMapContainer = null;
        mCardContainer = null;
    }

    @Override
    public boolean onBackPressed() {
        // Back first pops an entry from the parent screen's child back stack and only falls
        // through to the default handling when that stack is empty.
        if (getParentScreen().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentScreen().getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        if (requestCode == ACCESS_LOCATION_REQUEST_KEY) {
            // Both permissions are re-checked instead of reading grantResults; enableMyLocation is
            // only called when they are granted, so a denial does not trigger another request.
            if (checkLocationPermissions()) {
                enableMyLocation();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // Created in onCreate rather than with the view, so queued map callbacks and location
        // listeners survive view recreation.
        mMapCallbacks = new HashSet<>();
        mOnMyLocationChangeListeners = new HashSet<>();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);

        setNavigationDrawerEnabled(false, null);

        mMapContainer = view.findViewById(R.id.mapContainer);
        mCardContainer = view.findViewById(R.id.cardContainer);

        // Reuses a map fragment the child manager already holds, for example after a configuration
        // change, so a second map is not added.
        mMapFragment = getMapFragment();
        if (mMapFragment == null) {
            mMapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.mapContainer, mMapFragment)
                    .commit();
        }

        if (mMapFragment != null) {
            // The map is delivered later to onMapReady; until then mMap stays null.
            mMapFragment.getMapAsync(this);
        }

        // a screen is rendered below the status bar
        ViewUtils.setStatusBarMargin(getContext(), view.findViewById(R.id.container_up));
        view.findViewById(R.id.btn_up).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // The default venue list card, built from this screen's arguments, is only added when the
        // card container holds no card yet, so an existing card is kept.
        if (getBottomCard() == null) {
            replaceCardFragment(
                (BaseBottomCard) VenueListBottomCard.instantiate(getContext(),
                    VenueListBottomCard.class.getName(), getArguments()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showContentBelowStatusBar(true);
        BaseBottomCard bottomCard = getBottomCard();
        if (bottomCard != null){
            // Card activity follows this screen's resume and pause.
            bottomCard.onActive();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showContentBelowStatusBar(false);
        BaseBottomCard bottomCard = getBottomCard();
        if (bottomCard != null){
            bottomCard.onInactive();
        }
    }

    /**
     * Get the {@link SupportMapFragment} from the map container.
     */
    @Nullable
    protected SupportMapFragment getMapFragment() {
        // Looks the fragment up once and caches it; returns null if the container is empty or
        // holds something other than a map fragment.
        if (mMapFragment == null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mapContainer);
            if (fragment != null && fragment instanceof SupportMapFragment) {
                mMapFragment = (SupportMapFragment) fragment;
            }
        }
        return mMapFragment;
    }

    /**
     * show a bottom card
     */
    public void showBottomCard(BaseBottomCard card) {
        BaseBottomCard bottomCard = getBottomCard();
        // Does nothing without a view, or when this same card instance is already shown.
        if (mCardContainer != null && (bottomCard == null || bottomCard != card)) {

            if (bottomCard != null){
                bottomCard.onInactive();
            }

            // Example: with a 400 px container, the old card slides from translationY 0 to 400
            // while the map padding falls from 400 to 0, then the new card is swapped in; with
            // height 0 (not laid out yet) the swap happens at once.
            int height = mCardContainer.getHeight();
            if (height > 0) {
                createCardAnimation(0, height, () -> replaceCardFragment(card)).start();
            } else {
                replaceCardFragment(card);
            }
        }
    }

    /**
     * this replace card fragment and animate a bottom part of map with padding by card height
     */
    private  void replaceCardFragment(BaseBottomCard bottomCard) {
        // appears card, start an animation
        if (mCardContainer != null && isTransactionSave()) {
            // animate content show
            mCardContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(final View parent, final View child) {
                    // Removes itself on the first added child, so only the new card's view starts
                    // the entrance animation.
                    mCardContainer.setOnHierarchyChangeListener(null);
                    child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                            // The card's height is unknown until layout, so this waits for a
                            // nonzero height; e.g. a 300 px card slides from translationY 300 to 0
                            // while the padding grows from 0 to 300.
                            int height = bottom - top;
                            if (height > 0) {
                                // Unregistered once handled, so later relayouts of the card do not
                                // replay the animation.
                                child.removeOnLayoutChangeListener(this);
                                createCardAnimation(height, 0,
                                        () -> {
                                            // onActive is only called if the card is still visible
                                            // when the animation ends, since it may have been
                                            // replaced meanwhile.
                                            if (bottomCard != null && bottomCard.isVisible()){
                                                bottomCard.onActive();
                                            }
                                        }).start();
                            }
                        }
                    });
                }

                @Override
                public void onChildViewRemoved(final View parent, final View child) {}
            });
            // The hierarchy listener has to be in place before this commit, because the
            // transaction adds the child view that fires it.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.cardContainer, bottomCard)
                    .commit();
        }
    }

    /**
     * create card animation
     *
     * @return animator
     */
    private Animator createCardAnimation(float from, float to, @Nullable Runnable onAnimationEnd) {
        // a card part animation
        ObjectAnimator cardAnimation = ObjectAnimator.ofFloat(mCardContainer, "translationY", from, to);

        // a map part animation
        ValueAnimator paddingAnimator = ValueAnimator.ofFloat(to, from);
        // The animated Float is unboxed and truncated to whole pixels for the padding.
        paddingAnimator.addUpdateListener(animation -> setMapPadding((int) (float) (Float) animation.getAnimatedValue()));

        // merge to set
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators share the 300 ms duration, so the card edge and the map padding move
        // together.
        animatorSet.playTogether(cardAnimation, paddingAnimator);
        animatorSet.setDuration(300);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });

        return animatorSet;
    }

    /**
     * set a bottom padding for map, the top padding is the status bar height
     */
    private void setMapPadding(int paddingBottom) {
        if (getContext() != null && mMap != null) {
            // Top padding keeps the map controls below the status bar, since the screen draws
            // under it.
            mMap.setPadding(0, ViewUtils.getStatusBarHeight(getContext()), 0, paddingBottom);
        }
    }

    /**
     * find a bottom card fragment
     */
    @Nullable
    private BaseBottomCard getBottomCard() {
        // The child fragment manager is only queried while the fragment is added; otherwise the
        // result is null.
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.cardContainer);
            if (fragment != null && fragment instanceof BaseBottomCard) {
                return (BaseBottomCard) fragment;
            }
        }
        return null;
    }

    @Override
    public void onMapReady(final GoogleMap mMap) {
        this.mMap = mMap;
        // Applies the current card height at once, because a card may already be laid out when the
        // map arrives.
        if (mCardContainer != null) {
            setMapPadding(mCardContainer.getHeight());
        }
        enableMyLocation();
        // Queued callbacks run once and are then cleared; later callers of getMapAsync receive the
        // map directly.
        for (OnMapReadyCallback callback : mMapCallbacks) {
            callback.onMapReady(this.mMap);
        }
        mMapCallbacks.clear();
    }

    private void enableMyLocation() {
        if (mMap != null) {
            // Asks for both fine and coarse location; the answer comes back to
            // onRequestPermissionsResult under ACCESS_LOCATION_REQUEST_KEY.
            if (!checkLocationPermissions()) {

                requestPermissions(
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION }, ACCESS_LOCATION_REQUEST_KEY);

            } else {
                mMap.setMyLocationEnabled(true);
                // This screen is the map's single location listener and forwards each update to
                // its own listener set.
                mMap.setOnMyLocationChangeListener(this);
            }
        }
    }

    private boolean checkLocationPermissions() {
        // Both permissions must be granted; one of them alone counts as not granted.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                              == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes the {@link GoogleMap} to the callback right away if it is ready, otherwise once it becomes ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            callback.onMapReady(mMap);
        } else {
            // Being a set, adding the same callback twice before the map is ready still calls it
            // once.
            mMapCallbacks.add(callback);
        }
    }

    @Override
    @Nullable
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onMyLocationChange(final Location location) {
        // Cached before notifying, so listeners added later can be given this value.
        mLastLocation = location;
        for (GoogleMap.OnMyLocationChangeListener callbacks : mOnMyLocationChangeListeners) {
            callbacks.onMyLocationChange(location);
        }
    }

    public void addOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener) {
        // A new listener gets the cached location right away instead of waiting for the next
        // update; adding the same listener again does not duplicate later notifications.
        mOnMyLocationChangeListeners.add(listener);
        if (mLastLocation != null){
            listener.onMyLocationChange(mLastLocation);
        }
    }

    public void releaseMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener) {
        // Removing a listener that was never added has no effect.
        mOnMyLocationChangeListeners.remove(listener);
    }
}
