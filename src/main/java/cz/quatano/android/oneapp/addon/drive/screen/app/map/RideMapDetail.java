/*
 * Shows a ride on a map with a bottom card that slides over it. The map becoming ready and the
 * loader delivering ride data arrive independently. Each sets its flag and calls showData, which
 * does nothing until both have happened with non-null data. It then creates the first card or
 * refreshes the current one. Swapping cards slides the old card down, replaces the child fragment,
 * then slides the new card up once it is measured, while the map's bottom padding is animated in
 * step.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;

import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.ViewUtils;
import cz.quatano.android.oneapp.lib.R;

public class RideMapDetail extends BaseRideMapDetail implements OnMapReadyCallback {

    FrameLayout mCardContainer;

    private FrameLayout mMapContainer;

    private RideMapFragment mMapFragment;

    private boolean mMapReady = false;
    private boolean mLoaderFinished = false;
    private RideMapDetailData mData;

    /**
     * Stores the ride id and car in the arguments bundle, creating the bundle first because a
     * newly constructed fragment has none.
     */
    public static RideMapDetail createInstance(long rideId, CarEntity item) {
        RideMapDetail detail = new RideMapDetail();
        if (detail.getArguments() == null) {
            detail.setArguments(new Bundle());
        }
        addArguments(detail.getArguments(), rideId, item, null);

        return detail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_ride_map_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapContainer = view.findViewById(R.id.mapContainer);
        mCardContainer = view.findViewById(R.id.cardContainer);
        mMapFragment = getMapFragment();
        // With no map fragment no callback is registered, so mMapReady stays false and showData
        // never gets past its guard.
        if (mMapFragment != null) {
            mMapFragment.addGetMapAsync(this);
        }

        ViewUtils.setStatusBarMargin(getContext(), view.findViewById(R.id.container_up));
        final RideMapDetail detail = this;
        // The click can arrive after the fragment has left its activity, hence the null check
        // before going back.
        view.findViewById(R.id.btn_up).setOnClickListener(v -> {
            if (detail.getActivity() != null) {
                detail.getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks arriving after the view is gone see a null container and
        // return early in showBottomCard and replaceCardFragment.
        mMapContainer = null;
        mCardContainer = null;
    }

    @Override
    protected int getMapContainerId() {
        return R.id.mapContainer;
    }

    @Override
    public void onLoadFinished(Loader<RideMapDetailData> loader, RideMapDetailData data) {
        super.onLoadFinished(loader, data);
        // A null result is stored as-is; showData then returns without showing a card.
        mData = data;
        mLoaderFinished = true;

        showData();
    }

    /**
     * Does nothing without a view or when the same card instance is already shown. A non-zero
     * container height means a card is visible, so it first slides down by its full height and is
     * replaced when that ends. With zero height, as for the first card, the replacement happens at
     * once.
     */
    public void showBottomCard(final BaseBottomCard card) {
        BaseBottomCard currentCard = getBottomCard();
        if (mCardContainer == null
                || currentCard != null && currentCard == card) {
            return;
        }
        if (currentCard != null) {
            currentCard.onInactive();
        }
        card.setData(mMapFragment, mData, getCar());
        final int height = mCardContainer.getHeight();
        if (height > 0) {
            createCardAnimation(0, height, () -> replaceCardFragment(card)).start();
        } else {
            replaceCardFragment(card);
        }
    }

    private void replaceCardFragment(final BaseBottomCard card) {
        if (mCardContainer == null || !isTransactionSave()) {
            return;
        }
        // Registered before the commit so it catches the new card's view when it is added, then
        // removed on that first add so it fires only once.
        mCardContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, final View child) {
                mCardContainer.setOnHierarchyChangeListener(null);
                child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        final int height = bottom - top;
                        // Early layout passes can report zero height; waiting for a positive
                        // height lets the card slide up from exactly its own height to 0, and only
                        // then does showData refresh it and onActive run.
                        if (height > 0) {
                            child.removeOnLayoutChangeListener(this);

                            createCardAnimation(height, 0, () -> {
                                showData();
                                card.onActive();
                            }).start();
                        }
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.cardContainer, card)
                .commit();
    }

    /**
     * Card translation and map padding move in opposite directions over 300 ms. For example,
     * sliding a 400 px card down moves translationY from 0 to 400 while bottom padding goes from
     * 400 to 0, so map content tracks the visible part of the card.
     */
    final Animator createCardAnimation(float startY, float endY, @Nullable final Runnable onAnimationEnd) {
        ObjectAnimator cardAnimator = ObjectAnimator.ofFloat(
                mCardContainer, "translationY",
                startY, endY);
        ValueAnimator paddingAnimator = ValueAnimator.ofFloat(endY, startY);
        // The animated value is a boxed Float; the cast truncates it to whole pixels.
        paddingAnimator.addUpdateListener(animation -> setMapPadding((int)(float)animation.getAnimatedValue()));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(cardAnimator, paddingAnimator);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return animatorSet;
    }

    private void setMapPadding(int bottomPadding) {
        // Top padding equals the status bar height so map content stays below it.
        if (getContext() != null) {
            mMapFragment.setPadding(0, ViewUtils.getStatusBarHeight(getContext()), 0, bottomPadding);
        }
    }

    @Nullable
    private BaseBottomCard getBottomCard() {
        // getChildFragmentManager throws when the fragment is not attached, so a detached fragment
        // reports no card.
        if (this.isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.cardContainer);
            if (fragment != null && fragment instanceof BaseBottomCard) {
                return (BaseBottomCard) fragment;
            }
        }

        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Uses the container's current height, which is 0 before any card has been shown.
        setMapPadding(mCardContainer.getHeight());

        mMapReady = true;
        showData();
    }

    final void showData() {
        // Both flags are needed because either event may come first; whichever arrives second
        // triggers the display.
        if (!mMapReady || !mLoaderFinished || mData == null) {
            return;
        }
        BaseBottomCard bottomCard = getBottomCard();
        if (bottomCard == null) {
            // With no card yet, a FromToBottomCard is the default first card.
            bottomCard = new FromToBottomCard();
            showBottomCard(bottomCard);
        } else {
            bottomCard.setData(mMapFragment, mData, getCar());
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "appmode_logbook_ride_map";
    }
}
