/*
 * Shows the detail card for one venue that is picked by index from the screen model passed in the
 * arguments. It fills in the name, distance, rating and address, and hides the phone and web rows
 * when that data is missing. When the card becomes active it asks the map screen for the map.
 * onMapReady then draws start and end markers and either redraws the route cached on the shared
 * model for this venue, or requests a driving route, stores it, loads opening hours and draws it.
 * onInactive drops the map and cancels any pending hours request. Closing the card hands the same
 * model back to a list card, so the cached route is kept.
 */
package cz.quatano.android.oneapp.poi.screen.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.tools.ApiKeys;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;
import cz.quatano.android.oneapp.poi.adapter.AppVenueAdapter;
import cz.quatano.android.oneapp.poi.dialog.ShareDialog;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.model.AppMapPointModel;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.HourResponse;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.Venue;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.dto.FourSquareResponseHour;
import cz.quatano.android.oneapp.poi.service.FourSquareService;
import cz.quatano.android.oneapp.poi.service.RetrofitServiceProvider;
import cz.quatano.android.oneapp.poi.ui.RatingView;
import cz.quatano.android.oneapp.poi.util.FourSquareUtils;
import cz.quatano.android.oneapp.poi.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * BottomCard for show detail of {@link com.google.android.m4b.maps.model.Marker}.
 */
public class VenueDetailBottomCard extends BaseBottomCard implements OnMapReadyCallback {

    /**
     * Separator that onOpeningHoursLoaded places between the distance text and the opening-hours
     * text.
     */
    private static final String DISTANCE_OPENING_HOURS_GLUE = " \u2022 ";
    /**
     * Argument key for the index into appMapPointModelList; when the key is absent it reads as -1,
     * which the bounds check in onViewCreated rejects.
     */
    public static final String VENUE_POSITION = "venuePosition";

    private TextView mTitleTxtView;
    private TextView mDistanceTxtView;
    private RatingView mRatingView;
    private ImageView mClose;
    private TextView mAddress;
    private LinearLayout mPhoneGroup;
    private LinearLayout mWebGroup;
    private LinearLayout mNavGroup;

    private FourSquareService mFourSquareService;
    /**
     * Venue shown by this card; stays null when the arguments are invalid, which is why each click
     * handler and onMapReady check it first.
     */
    private AppMapPointModel mAppMapPointModel;
    /**
     * Model read from the arguments; its selectedRouteModel is written in onMapReady, read by
     * showRoute and passed on to the list card in onCloseClick.
     */
    private AppMainScreenModel mAppMainScreenModel;
    /**
     * Set in onMapReady and cleared in onInactive, so a showRoute call that arrives after
     * deactivation draws nothing.
     */
    private GoogleMap mMap;
    /**
     * Pending opening-hours request; loadOpeningHours replaces it and onInactive cancels it.
     */
    private Subscription mOpenHoursSubscription;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.poi_app_bottom_card_venue_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases view references so the fragment does not hold destroyed views;
        // onOpeningHoursLoaded checks mDistanceTxtView for null because it can still be called
        // after this.
        super.onDestroyView();
        mTitleTxtView = null;
        mDistanceTxtView = null;
        mRatingView = null;
        mClose = null;
        mAddress = null;
        mPhoneGroup = null;
        mWebGroup = null;
        mNavGroup = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleTxtView = (TextView) view.findViewById(R.id.name_txt_view);
        mDistanceTxtView = (TextView) view.findViewById(R.id.distance_txtView);
        mRatingView = (RatingView) view.findViewById(R.id.ratingView);
        mClose = (ImageView) view.findViewById(R.id.close);
        // Each action is wired to both its button and its text, so tapping either does the same
        // thing.
        mClose.setOnClickListener(v -> onCloseClick());
        mAddress = (TextView) view.findViewById(R.id.txt_address);
        mPhoneGroup = (LinearLayout) view.findViewById(R.id.group_phone);
        view.findViewById(R.id.btn_phone).setOnClickListener(v -> onPhoneClick());
        view.findViewById(R.id.txt_phone).setOnClickListener(v -> onPhoneClick());
        mWebGroup = (LinearLayout) view.findViewById(R.id.group_web);
        view.findViewById(R.id.btn_web).setOnClickListener(v -> onWebClick());
        view.findViewById(R.id.txt_web).setOnClickListener(v -> onWebClick());
        mNavGroup = (LinearLayout) view.findViewById(R.id.group_nav);
        view.findViewById(R.id.btn_nav).setOnClickListener(v -> onNavClick());
        view.findViewById(R.id.txt_nav).setOnClickListener(v -> onNavClick());

        mFourSquareService = RetrofitServiceProvider.getFourSquareServiceInstance();
        // The bounds check rejects a missing model or list and any index outside the list; with 3
        // entries, index 3 or -1 returns early, leaving the layout defaults and mAppMapPointModel
        // null.
        mAppMainScreenModel = getArguments().getParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL);
        final int venuePosition = getArguments().getInt(VENUE_POSITION, -1);
        if (null == mAppMainScreenModel || null == mAppMainScreenModel.appMapPointModelList
                || venuePosition < 0 || venuePosition >= mAppMainScreenModel.appMapPointModelList.size()) {
            return;
        }
        mAppMapPointModel = mAppMainScreenModel.appMapPointModelList.get(venuePosition);
        if (null == mAppMapPointModel) {
            return;
        }
        mTitleTxtView.setText(mAppMapPointModel.venue.getName());
        // Uses element 2 of the array from getDistanceString; onOpeningHoursLoaded rebuilds the
        // text from the same element.
        mDistanceTxtView.setText(AppVenueAdapter.getDistanceString(mAppMapPointModel, mAppMainScreenModel)[2]);

        // The rating view is shown only when a rating exists; the rating is converted into a
        // number of stars for display.
        if (null == mAppMapPointModel.venue.getRating()) {
            mRatingView.setVisibility(View.GONE);
        } else {
            mRatingView.setVisibility(View.VISIBLE);
            final int countOfStars = FourSquareUtils.convertFoursquareratingIntoCountOfStars(mAppMapPointModel.venue.getRating());
            mRatingView.showStars(countOfStars);
        }
        // Address parts are joined with ", ", and the length check stops a leading separator:
        // ["Main St 1", "Prague"] gives "Main St 1, Prague", while a null or empty list shows the
        // unknown-address string.
        final StringBuilder address = new StringBuilder();
        final List<String> formattedAddress = mAppMapPointModel.venue.getLocation().getFormattedAddress();
        if (null == formattedAddress || formattedAddress.isEmpty()) {
            address.append(getString(R.string.poi_unknown_venue_address));
        } else {
            for (String part : formattedAddress) {
                if (address.length() != 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        mAddress.setText(address.toString());
        // The phone and web rows are only ever hidden here; otherwise their layout visibility
        // applies.
        if (null == mAppMapPointModel.venue.getContact().getFormattedPhone()) {
            mPhoneGroup.setVisibility(View.GONE);
        }
        if (null == mAppMapPointModel.venue.getUrl()) {
            mWebGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Method called when user click on phone number.
     */
    private void onPhoneClick() {
        if (null == mAppMapPointModel || null == mAppMapPointModel.venue || null == mAppMapPointModel.venue.getContact()
                || null == mAppMapPointModel.venue.getContact().getFormattedPhone()) {
            return;
        }
        // Trims the number and removes all whitespace before adding the tel: scheme, so "+420 123
        // 456" becomes "tel:+420123456".
        final String number = String.format("tel:%s", mAppMapPointModel.venue.getContact().getFormattedPhone().trim().replaceAll("\\s+", ""));
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        final Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity and the analytics tag run only when MiscUtils.isActivityIntentAvailable
        // returns true for this intent.
        if (MiscUtils.isActivityIntentAvailable(getContext(), call)) {
            startActivity(call);
            CtaNames.tagCta(getContext(), "poi", "call");
        }
    }

    /**
     * Method called when user click on web.
     */
    private void onWebClick() {
        if (null == mAppMapPointModel || null == mAppMapPointModel.venue || null == mAppMapPointModel.venue.getUrl()) {
            return;
        }
        // The stored URL is parsed as it is, without adding a scheme.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppMapPointModel.venue.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (MiscUtils.isActivityIntentAvailable(getContext(), intent)) {
            startActivity(intent);
            CtaNames.tagCta(getContext(), "poi", "web");
        }
    }

    /**
     * Method called when user click on nav.
     */
    private void onNavClick() {
        if (null == mAppMapPointModel || null == mAppMapPointModel.venue || null == mAppMapPointModel.venue.getLocation()) {
            return;
        }
        // Converts the venue location to map coordinates and hands them to the share chooser.
        final LatLng latLng = MapUtils.location2LatLng(mAppMapPointModel.venue.getLocation());
        ShareDialog.showChooser(getContext(), "", latLng.latitude, latLng.longitude, false);
    }

    /**
     * Method called when user click on close button.
     */
    private void onCloseClick() {
        // getMapScreen can return null, in which case closing does nothing.
        final MapScreen mapScreen = getMapScreen();
        if (null == mapScreen) {
            return;
        }

        // Replaces this card with a list card built from the same model object, so a route cached
        // on selectedRouteModel is still there afterwards.
        final Bundle args = new Bundle();
        args.putParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL, mAppMainScreenModel);
        final VenueListBottomCard fragment = (VenueListBottomCard) Fragment.instantiate(getContext(),
                VenueListBottomCard.class.getName(), args);
        mapScreen.showBottomCard(fragment);
    }

    @Override
    public void onActive() {
        super.onActive();
        // The map is requested again on each activation, and onMapReady runs once it is available.
        final MapScreen mapScreen = getMapScreen();
        if (null != mapScreen) {
            mapScreen.getMapAsync(this);
        }
    }

    @Override
    public void onInactive() {
        super.onInactive();
        // With the map dropped, a late directions callback reaches showRoute but stops at its null
        // check.
        mMap = null;

        // Cancelling stops onOpeningHoursLoaded from running for a card that is no longer active.
        if (mOpenHoursSubscription != null) {
            if (!mOpenHoursSubscription.isUnsubscribed()) {
                mOpenHoursSubscription.unsubscribe();
            }
            mOpenHoursSubscription = null;
        }
    }

    @Override
    protected @Nullable String getGtmValue() {
        return "appmode_poi_detail";
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map is cleared before the checks below, so invalid arguments leave the map empty
        // rather than showing the previous card's markers.
        mMap.clear();

        if (null == mAppMainScreenModel || null == mAppMapPointModel) {
            return;
        }
        final LatLng from = mAppMainScreenModel.actualPosition;
        // The start icon is anchored at its centre over the current position.
        mMap.addMarker(new MarkerOptions()
                .position(from)
                .icon(BitmapDescriptorFactory.fromResource(mAppMainScreenModel.mStartMarkerResId))
                .anchor(0.5f, 0.5f));
        final LatLng to = MapUtils.location2LatLng(mAppMapPointModel.venue.getLocation());
        // The end icon is anchored at 86% of its height, so a point near its bottom edge sits on
        // the venue.
        mMap.addMarker(new MarkerOptions()
                .position(to)
                .icon(BitmapDescriptorFactory.fromResource(mAppMainScreenModel.mEndMarkerResId))
                .anchor(0.5f, 0.86f));

        // If the cached route belongs to this same venue, it is redrawn without a new request;
        // this branch does not reload opening hours.
        if (mAppMainScreenModel.selectedRouteModel != null && mAppMainScreenModel.selectedRouteModel.appMapPointModel != null
                && equalModel(mAppMapPointModel, mAppMainScreenModel.selectedRouteModel.appMapPointModel)) {
            showRoute();
        } else {
            // Otherwise a driving route is requested; the library takes the other LatLng type,
            // hence convertLatLng.
            GoogleDirection.withServerKey(ApiKeys.getGoogleApiKey(getContext())).from(convertLatLng(from)).to(convertLatLng(to))
                    .transportMode("driving")
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            // The callback can arrive after the card was paused; the result is
                            // then dropped and nothing is stored.
                            if (null == mAppMainScreenModel || null == mAppMapPointModel || !isResumed()) {
                                return;
                            }
                            // Caches the route points, the route distance and this venue on the
                            // shared model, so a later activation for the same venue takes the
                            // cached branch.
                            mAppMainScreenModel.selectedRouteModel = new AppMainScreenModel.SelectedRouteModel(
                                    MapUtils.convertDirectionIntoLatLngList(direction),
                                    MapUtils.getDistanceOfRouteInDirection(direction),
                                    mAppMapPointModel);
                            loadOpeningHours(mAppMapPointModel.venue.getId());
                            showRoute();
                        }

                        // On failure the map keeps only the two markers.
                        @Override
                        public void onDirectionFailure(Throwable t) {
                            // nothing
                        }
                    });
        }
    }

    /**
     * Method converts {@link LatLng} from {@link com.google.android.m4b.maps.model.LatLng} to {@link com.google.android.gms.maps.model.LatLng}.
     * @param from   location in {@link com.google.android.m4b.maps.model.LatLng}.
     * @return  location in {@link com.google.android.gms.maps.model.LatLng}.
     */
    private com.google.android.gms.maps.model.LatLng convertLatLng(LatLng from) {
        return new com.google.android.gms.maps.model.LatLng(from.latitude, from.longitude);
    }

    private boolean equalModel(AppMapPointModel appMapPointModel, AppMapPointModel oldMapPointModel) {
        // Two models match if they are the same instance, or if they share a position and a venue
        // id; for example, two copies with position 4 and the same id match.
        return appMapPointModel == oldMapPointModel || ((appMapPointModel.position == oldMapPointModel.position) &&
                appMapPointModel.venue.getId().equals(oldMapPointModel.venue.getId()));
    }

    private void showRoute() {
        // getContext is checked because this can run from the directions callback after the
        // fragment has detached.
        if (null == getContext() || null == mMap || null == mAppMainScreenModel || null == mAppMainScreenModel.selectedRouteModel) {
            return;
        }
        MapUtils.showPolyline(mAppMainScreenModel.selectedRouteModel.route, mMap, getContext(), mAppMainScreenModel.mColorResId);
        // Bounds points are the current position when known, the venue and every route point, so
        // the zoom fits the whole route.
        final List<LatLng> latLngList = new ArrayList<>();
        if (null != mAppMainScreenModel.actualPosition) {
            latLngList.add(mAppMainScreenModel.actualPosition);
        }
        final Venue.Location location = mAppMainScreenModel.selectedRouteModel.appMapPointModel.venue.getLocation();
        latLngList.add(new LatLng(location.getLat(), location.getLng()));
        if (null != mAppMainScreenModel.selectedRouteModel.route) {
            latLngList.addAll(mAppMainScreenModel.selectedRouteModel.route);
        }
        MapUtils.zoomMapToPosition(mMap, latLngList, getContext());
    }

    /**
     * Method loads opening hours from Foursquare.
     * @param venueId   the id of venue for which we want to load opening hours.
     */
    private void loadOpeningHours(String venueId) {
        // Cancels any earlier request so that only the latest result updates the card.
        if (mOpenHoursSubscription != null) {
            mOpenHoursSubscription.unsubscribe();
        }
        // The request runs on a new thread and the result is delivered on the main thread, where
        // it updates views; errors are ignored.
        mOpenHoursSubscription = mFourSquareService.getVenuesHours(venueId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOpeningHoursLoaded, e -> { /* nothing */ });
    }

    /**
     * Method called after Foursquare returns opening hours.
     * @param responseHour    opening hours.
     */
    private void onOpeningHoursLoaded(FourSquareResponseHour responseHour) {
        if (null == getContext() || null == responseHour || null == responseHour.getResponse()) {
            return;
        }
        final HourResponse hourResponse = responseHour.getResponse();
        if (null == hourResponse.getHours() || null == hourResponse.getHours().getTimeframes()) {
            return;
        }
        final List<HourResponse.TimeFrame> timeFrames = hourResponse.getHours().getTimeframes();
        // Timeframes are stored on the point model of the selected route; in the directions path
        // this is the same object as mAppMapPointModel.
        if (null == mAppMainScreenModel.selectedRouteModel) {
            return;
        }
        mAppMainScreenModel.selectedRouteModel.appMapPointModel.timeFrames = timeFrames;

        // The hours are saved before this check, so they are kept even when the view is already
        // destroyed.
        if (null == mDistanceTxtView) {
            return;
        }
        final String openNow = FourSquareUtils.getOpeningHoursNow(timeFrames, getContext());
        // The text changes only when there is an opening status; a distance text D and a status S
        // become D, the separator, then S.
        if (!TextUtils.isEmpty(openNow)) {
            mDistanceTxtView.setText(TextUtils.concat(AppVenueAdapter.getDistanceString(mAppMapPointModel, mAppMainScreenModel)[2],
                    DISTANCE_OPENING_HOURS_GLUE, openNow));
        }
    }

}
