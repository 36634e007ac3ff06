/*
 * Shows one fuel station in detail: a non-interactive map centred on it with a single marker, a
 * sorted price board, name and address, favourite and deal icons, and opening hours grouped by
 * equal times. showTankstelle stores the station and runs its map work at once or, while the map
 * is still loading, queues it until getMapAsync delivers the map. That work clears the map, adds
 * the marker, moves the camera and asks BackendCaller for station details. The reply comes back
 * through onFinish, which keeps the first parsed StationDetail and calls showDetail to redraw the
 * map and views and broadcast the toolbar type and the selection. Favourite, deal and settings
 * broadcasts re-render or reload the shown station between onCreate and onDestroy.
 */
package cz.beldavik.oneapp.clevertanken.ct.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.MapView;
import com.google.android.m4b.maps.MapsInitializer;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.SynchronizeDealManager;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.animation.CouponController;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.DealBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.FavoritesBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.GeneralBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.SettingsBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views.PriceBoardRow;
import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;
import cz.beldavik.oneapp.clevertanken.ct.tools.MapMarkerHelper;
import cz.beldavik.oneapp.clevertanken.ct.views.Coupon;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.backend.JsonParser;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.FuelPrice;
import de.lansavia.clevertankenlibrary.models.OpeningHours;
import de.lansavia.clevertankenlibrary.models.RegularOpeningTime;
import de.lansavia.clevertankenlibrary.models.StationDetail;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.Weekday;
import de.lansavia.clevertankenlibrary.models.comparator.FuelPriceComparator;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements BackendCaller.Callback so that the station-details request made in loadDetail reports
 * back through onFinish.
 */
public class DetailFragment extends Fragment implements BackendCaller.Callback {

    public static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * Zoom level used for every camera move: when the map arrives, in showTankstelle and in
     * showDetail.
     */
    private static final float ZOOM = 14f;

    /**
     * Work that needs the map, queued by executeNowOrWhenMapReady only while mMap is null and
     * drained in order by onMapReadyCallback.
     */
    private final List<Runnable> mExecuteOnMapReady = new ArrayList<>();

    /**
     * Null until getMapAsync delivers a map, and reset to null in each onCreateView so queued work
     * waits for the new view's map.
     */
    @Nullable
    protected GoogleMap mMap;
    @Nullable
    protected CleverTankenManager mActivity;
    protected Favoriten mFavoriten;
    protected BackendCaller mBackendCaller;

    protected LayoutInflater mLayoutInflater;
    protected int mMarkerWidth;
    protected int mMarkerHeight;
    private ViewHolder mViews;
    /**
     * Set by showTankstelle; loadDetail dereferences it without a null check, so it must be set
     * before a detail load starts.
     */
    private Tankstelle mCurrentlySelectedTS = null;
    /**
     * Filled only by onFinish; showDetail does nothing while it is null.
     */
    private StationDetail mCurrentStationDetail = null;
    /**
     * Non-null only when the station's campaign is MirrorLink-compliant; it drives the deal icon
     * and the "_deal" part of the toolbar type.
     */
    private Coupon mCoupon = null;

    /**
     * Favourite changes only re-render the detail already loaded, so the favourite icon and
     * toolbar type follow without a new request.
     */
    private final FavoritesBroadcast.FavoritesBroadcastReceiver mFavoritesBroadcastReceiver = new FavoritesBroadcast.FavoritesBroadcastReceiver() {
        @Override public void onFavoriteAdded(Tankstelle tankstelle) {
            showDetail();
        }

        @Override public void onFavoriteRemoved(Tankstelle tankstelle) {
            showDetail();
        }
    };

    /**
     * A settings change reloads the selected station through showTankstelle, which means a fresh
     * backend request rather than a re-render.
     */
    private final SettingsBroadcast.SettingsBroadcastReceiver mSettingsBroadcastReceiver = new SettingsBroadcast.SettingsBroadcastReceiver() {
        @Override public void onSettingsChanged() {
            if(mCurrentlySelectedTS != null) {
                showTankstelle(mCurrentlySelectedTS);
            }
        }
    };

    private final DealBroadcast.DealBroadcastReceiver mDealBroadcastReceiver = new DealBroadcast.DealBroadcastReceiver() {
        @Override
        public void onDealAdded(Tankstelle tankstelle) {
            showDetail();
        }

        @Override
        public void onDealRemoved(Tankstelle tankstelle) {
            showDetail();
        }
    };

    protected String getLogTAG() {
        return TAG;
    }

    protected MapView mMapView;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Paired with detach() in onDetach.
        this.mActivity = CleverTankenManager.getInstance(context);
        this.mActivity.attach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = CleverTankenManager.getInstance(getActivity());

        // Maps must be initialised before the MapView in onCreateView is used.
        MapsInitializer.initialize(this.mActivity);

        this.mBackendCaller = BackendCaller.getInstance(this.mActivity);
        this.mLayoutInflater = mActivity.getActivity().getLayoutInflater();

        // Marker sizes are truncated from float dimensions to whole pixels.
        this.mMarkerWidth = (int) getResources().getDimension(R.dimen.mirrorlink_map_marker_width);
        this.mMarkerHeight = (int) getResources().getDimension(R.dimen.mirrorlink_map_marker_height);

        // Receivers live for the whole fragment lifetime, from here until onDestroy, not only
        // while the fragment is resumed.
        FavoritesBroadcast.register(getContext(), this.mFavoritesBroadcastReceiver);
        SettingsBroadcast.register(getContext(), this.mSettingsBroadcastReceiver);
        DealBroadcast.register(getContext(), this.mDealBroadcastReceiver);

        // A station passed as the "extra.tankstelle" argument starts loading here; no map exists
        // yet, so its map work is queued until onMapReady.
        if(getArguments() != null && getArguments().containsKey("extra.tankstelle")) {
            this.showTankstelle((Tankstelle)getArguments().getParcelable("extra.tankstelle"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mMap = null;
        final View view = inflater.inflate(R.layout.mirrorlink_fragment_detail, container, false);
        this.mViews = new ViewHolder(view);

        this.initMap(view, savedInstanceState);

        // The loading overlay stays visible until showDetailContainer hides it once details
        // arrive.
        this.mViews.loadingContainer.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.traceCall(getLogTAG(), "onResume");

        // Unlike onPause and onDestroy, this relies on onCreateView having set mMapView.
        this.mMapView.onResume();

        // Fetched lazily on the first resume; until then isFavorit returns false and the toolbar
        // reports "false" for favourite.
        if (this.mFavoriten == null) {
            this.mFavoriten = Favoriten.getInstance(mActivity.getApplicationContext());

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.traceCall(getLogTAG(), "onPause");
        if(mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed before super.onDestroy, and the receivers are unregistered
        // after it.
        if(mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
        FavoritesBroadcast.unregister(getContext(), this.mFavoritesBroadcastReceiver);
        SettingsBroadcast.unregister(getContext(), this.mSettingsBroadcastReceiver);
        DealBroadcast.unregister(getContext(), this.mDealBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        Logger.traceCall(getLogTAG(), "onDetach");
        super.onDetach();
        this.mActivity.detach();
    }

    protected void initMap(View fragmentLayout, Bundle savedInstanceState) {
        MapsInitializer.initialize(this.mActivity);

        this.mMapView = (MapView) fragmentLayout.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override public void onMapReady(GoogleMap mGoogleMap) {
                // With a null map, mMap stays null and queued work keeps waiting.
                if (mGoogleMap == null) {
                    return;
                }
                mMap = mGoogleMap;

                // A station chosen before the map arrived is centred and marked here; the queued
                // showTankstelle work then clears the map and adds the marker again.
                if (mCurrentlySelectedTS != null) {
                    DetailFragment.this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentlySelectedTS.getLat(), mCurrentlySelectedTS.getLon()), ZOOM));
                    addMarkerForCurrentTS();
                }

                // The toolbar height is applied as top and bottom padding, so the camera centre is
                // not hidden behind the bars.
                int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                DetailFragment.this.mMap.setPadding(0, statusBarHeight, 0, statusBarHeight);

                // All gestures are off and only the zoom buttons stay, so the map only displays
                // the station.
                mMap.getUiSettings().setAllGesturesEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setZoomGesturesEnabled(false);
                mMap.setInfoWindowAdapter(new MapWindowAdapter());
                // The queue is drained only after the map is configured, so queued work sees the
                // final settings.
                onMapReadyCallback();
            }
        });
    }

    protected boolean isFavorit(int tsID) {
        return this.mFavoriten != null && this.mFavoriten.istFavorit(tsID);
    }

    protected void showNoGooglePlayServicesDialog() {
    }

    private void loadDetail(final Tankstelle ts) {
        // The coupon is built from mCurrentlySelectedTS, while the request uses ts; showTankstelle
        // passes the same object as both.
        if(mCurrentlySelectedTS.hasCampaign() && mCurrentlySelectedTS.getCampaign().isMirrorLinkCompliant()) {
            mCoupon = Coupon.newCoupon(mActivity, CouponController.getInstance().getCouponLayout(), mCurrentlySelectedTS.getCampaign());
        } else {
            mCoupon = null;
        }
        // Passing this as the callback routes the response to onFinish.
        BackendCaller.getInstance(getContext()).holeStationDetails(mActivity, mActivity, ts.getId(), this);
    }

    private void addMarkerForCurrentTS() {
        if(mCurrentlySelectedTS != null && mMap != null) {
            // Builds the marker options for the selected station and keeps the station with them,
            // so addMarkerToMap can tag the marker.
            MapMarkerHelper.MyMarkerOptions markerOptions = MapMarkerHelper.MyMarkerOptions.create(false, MapMarkerHelper.getInstance()
                            .createMarkerOptionsForTankstelle(getContext(), this.mActivity, mCurrentlySelectedTS, false),
                    mCurrentlySelectedTS);
            addMarkerToMap(markerOptions);
        }
    }

    /**
     * Skips both map and views until a detail has loaded; the favourite and deal receivers may
     * call it before then.
     */
    private void showDetail() {
        if(mCurrentStationDetail == null) {
            return;
        }
        if(mMap != null) {
            // Clearing first keeps exactly one station marker after each redraw.
            mMap.clear();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentStationDetail.getLat(), mCurrentStationDetail.getLon()), ZOOM));
            this.addMarkerForCurrentTS();
        }

        this.fillDetailContainer();
        this.showDetailContainer();
    }

    private void fillDetailContainer(){

        // The list from getValidPrices is sorted in place, and the table is rebuilt from scratch
        // on every call.
        final List<FuelPrice> prices = this.mCurrentStationDetail.getValidPrices();
        Collections.sort(prices, new FuelPriceComparator());

        this.mViews.tbPrices.removeAllViews();

        for (final FuelPrice price : prices) {
            final PriceBoardRow row = new PriceBoardRow(getActivity());
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPrice(price);

            this.mViews.tbPrices.addView(row);
        }

        // Favourite state is looked up by the detail's fuel station id, not by the selected
        // Tankstelle.
        this.mViews.ivFavorit.setVisibility(isFavorit(mCurrentStationDetail.getFuelstationId()) ? View.VISIBLE : View.GONE);
        this.mViews.ivDeal.setVisibility(this.mCoupon != null ? View.VISIBLE : View.GONE);

        // The brand name takes priority; the station's own name is used only when it has no brand.
        if(this.mCurrentStationDetail.getBrand() != null) {
            this.mViews.tvTankstelleName.setText(this.mCurrentStationDetail.getBrand().getName());
        } else {
            this.mViews.tvTankstelleName.setText(this.mCurrentStationDetail.getName());
        }
        this.mViews.tvTankstelleStrasse.setText(this.mCurrentStationDetail.getStreet());
        // For example, zip "10115" and city "Berlin" show as "10115 Berlin".
        this.mViews.tvTankstellePlzStadt.setText(String.format("%s %s", this.mCurrentStationDetail.getZip(), this.mCurrentStationDetail.getCity()));

        this.fillOpeningTimes(this.mViews.tbOpeningTimes, this.mCurrentStationDetail.getOpeningHours());
    }

    /**
     * Sorts the regular opening times by weekday id and merges each run of entries with identical
     * start and end times into one row. For example, Monday to Friday at 06:00-22:00 and Saturday
     * at 08:00-20:00 produce two groups: one spanning Monday to Friday and one for Saturday alone.
     * Ids above 7 always stand alone. Any rows already in the layout are removed first.
     */
    private static void fillOpeningTimes(LinearLayout layout, OpeningHours openingHours) {
        final Context context = layout.getContext();
        layout.removeAllViews();

        // Copied so that sorting does not reorder the list held by openingHours.
        final List<RegularOpeningTime> unsortedList = new ArrayList<RegularOpeningTime>(openingHours.getRegularOpen());

        Collections.sort(unsortedList, new Comparator<RegularOpeningTime>() {
            @Override
            public int compare(RegularOpeningTime lhs, RegularOpeningTime rhs) {
                // Ascending by weekday id; the ids are small, so the subtraction cannot overflow.
                return lhs.getWeekday().getId() - rhs.getWeekday().getId();
            }
        });

        final List<OpeningTimeGroup> timeGroupHelper = new ArrayList<>();
        // Always equals timeGroupHelper.size() - 1, the last group, which is the only one a new
        // entry may extend.
        int groupIndex = -1;

        for (final RegularOpeningTime newOpening : unsortedList) {
            // Keeps at most the first five characters, so "06:00:00" becomes "06:00" and a shorter
            // string is kept whole; the comparison in hasSameTime uses these trimmed values.
            String strippedStartTime = newOpening.getOpeningAt().substring(0, Math.min(5, newOpening.getOpeningAt().length()));
            String strippedEndTime = newOpening.getClosingAt().substring(0, Math.min(5, newOpening.getClosingAt().length()));

            // weekday ids above 7 always start a group of their own
            if (timeGroupHelper.size() == 0
                    || !timeGroupHelper.get(groupIndex).hasSameTime(strippedStartTime, strippedEndTime)
                    || newOpening.getWeekday().getId() > 7) {
                timeGroupHelper.add(OpeningTimeGroup.createTimeHelper(newOpening.getWeekday(), strippedStartTime, strippedEndTime));
                groupIndex++;
            } else {
                timeGroupHelper.get(groupIndex).updateWeekday(newOpening.getWeekday());
            }
        }

        for (final OpeningTimeGroup timeGroup : timeGroupHelper) {
            final LinearLayout linearLayout = new LinearLayout(layout.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            final TextView dayTextView = new TextView(layout.getContext());
            final TextView timeTextView = new TextView(layout.getContext());

            linearLayout.addView(dayTextView);
            linearLayout.addView(timeTextView);
            // Views are added before their layout params are read, because addView is what assigns
            // the default params the cast and edits below depend on.
            layout.addView(linearLayout);

            ViewGroup.LayoutParams linearLayoutParams = linearLayout.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            LinearLayout.LayoutParams rowLayoutParams = (LinearLayout.LayoutParams)dayTextView.getLayoutParams();
            // Zero width with weight 1 lets the day label take all space the time text leaves,
            // with a 16dp gap converted to pixels.
            rowLayoutParams.width = 0;
            rowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rowLayoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            rowLayoutParams.weight = 1;

            ViewGroup.LayoutParams latOpeningParams = timeTextView.getLayoutParams();
            latOpeningParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            latOpeningParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;



            // A one-day group shows the full weekday name; a range shows the two short names
            // joined by "-".
            if (timeGroup.startWeekday.equals(timeGroup.endWeekday)) {
                dayTextView.setText(timeGroup.startWeekday.getName() + ":");
            } else {
                dayTextView.setText(timeGroup.startWeekday.getShortName(context) + "-" + timeGroup.endWeekday.getShortName(context) + ":");
            }


            dayTextView.setEllipsize(TextUtils.TruncateAt.END);
            dayTextView.setSingleLine();
            dayTextView.setTextAppearance(context, R.style.CleverTanken_MirrorLink_Text);
            dayTextView.setTextColor(context.getResources().getColor(R.color.mirrorlink_font_primary));

            timeTextView.setText(timeGroup.startTime + " - " + timeGroup.endTime);
            timeTextView.setSingleLine();
            timeTextView.setTextAppearance(context, R.style.CleverTanken_MirrorLink_Text);
            timeTextView.setTextColor(context.getResources().getColor(R.color.mirrorlink_font_primary));
        }
    }

    private void showDetailContainer(){
        this.updateToolbarForDetail();
        // Broadcasts the selected Tankstelle, not the loaded detail, to other listeners.
        GeneralBroadcast.select(getContext(), this.mCurrentlySelectedTS);
        // Each newly shown detail starts scrolled to the top.
        this.mViews.detailScrollViewContainer.scrollTo(0, 0);
        this.mViews.loadingContainer.setVisibility(View.GONE);
    }

    private void updateToolbarForDetail() {
        if(mCurrentlySelectedTS != null && mCurrentStationDetail != null) {
            // The toolbar type is built from TAG, the favourite flag and, with a coupon, the
            // synced-deal flag; a favourite with an unsynced deal yields
            // "DetailFragment_detail_true_deal_false".
            String toolbarType = TAG + "_detail_";
            toolbarType += mFavoriten != null && mFavoriten.istFavorit(mCurrentStationDetail.getFuelstationId()) ? "true" : "false";
            if (mCoupon != null) {
                toolbarType += "_deal";
                toolbarType += SynchronizeDealManager.getInstance().hasDeal(mCoupon.getCampaign()) ? "_true" : "_false";
            }
            Intent i = new Intent("action.update.toolbar");
            i.putExtra("extra.toolbar.type", toolbarType);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }
    }

    @Override
    public void onFinish(SuchMethode requestedMethod, String jsonData) {
        Logger.traceCall(getLogTAG(), "onFinish");
        // Responses that arrive with no manager set, or for a fragment no longer added (car mode
        // left), are dropped.
        if (this.mActivity == null || !isAdded()) {
            return;
        }

        // Only station-detail responses are handled. An empty result keeps the previous detail,
        // and the loading overlay stays visible.
        if (requestedMethod == SuchMethode.STATION_DETAILS) {
            final List<StationDetail> newDetails = new JsonParser().parseStationDetail(jsonData, this.mActivity.getLastKnownLat(), this.mActivity.getLastKnownLon());

            if (newDetails.size() > 0) {
                this.mCurrentStationDetail = newDetails.get(0);
                this.showDetail();
            }
        }
    }

    /**
     * Tags the marker with its Tankstelle; returns null and adds nothing when the map or the
     * options are missing.
     */
    protected Marker addMarkerToMap(MapMarkerHelper.MyMarkerOptions markerOptions) {
        if(mMap != null && markerOptions != null && markerOptions.options != null){
            Marker marker = mMap.addMarker(markerOptions.options);
            marker.setTag(markerOptions.tankstelle);
            return marker;
        }else{
            return null;
        }
    }

    /**
     * Entry point for showing a station. The selection is stored at once, so onMapReady and the
     * settings receiver can use it even while the map work is still queued.
     */
    public void showTankstelle(final Tankstelle tankstelle) {
        this.mCurrentlySelectedTS = tankstelle;
        this.executeNowOrWhenMapReady(new Runnable() {
            @Override
            public void run() {
                // Guards against a map reset to null by a new onCreateView between queueing and
                // running.
                if(mMap == null) {
                    return;
                }

                mMap.clear();
                // The loading overlay covers the old detail until onFinish delivers the new one.
                mViews.loadingContainer.setVisibility(View.VISIBLE);
                addMarkerForCurrentTS();
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tankstelle.getLat(), tankstelle.getLon()), ZOOM));

                loadDetail(mCurrentlySelectedTS);
            }
        });
    }

    /**
     * Returns an inflated no_info_window layout for every marker instead of the default info
     * window; getInfoContents is never reached because getInfoWindow never returns null.
     */
    private class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public MapWindowAdapter(){
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return mLayoutInflater.inflate(R.layout.no_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

    }

    /**
     * Caches the views of mirrorlink_fragment_detail; a new holder is created for each
     * onCreateView.
     */
    private static class ViewHolder {
        ViewGroup loadingContainer;
        ViewGroup detailContainer;
        ScrollView detailScrollViewContainer;
        ImageView ivFavorit;

        TextView tvTankstelleName;
        TextView tvTankstelleStrasse;
        TextView tvTankstellePlzStadt;

        LinearLayout tbOpeningTimes;
        TableLayout tbPrices;
        ImageView ivDeal;

        public ViewHolder(final View view) {
            this.loadingContainer = (ViewGroup) view.findViewById(R.id.loadingContainer);

            this.detailContainer = (ViewGroup)view.findViewById(R.id.detailContainer);
            this.detailScrollViewContainer = (ScrollView)view.findViewById(R.id.detailScrollContainer);
            this.ivFavorit = (ImageView)view.findViewById(R.id.iv_favorit);
            this.tvTankstelleName = (TextView)view.findViewById(R.id.tv_tankstelle_name);
            this.tvTankstelleStrasse = (TextView)view.findViewById(R.id.tv_tankstelle_strasse);
            this.tvTankstellePlzStadt = (TextView)view.findViewById(R.id.tv_tankstelle_plz_stadt);

            this.tbOpeningTimes = (LinearLayout)view.findViewById(R.id.table_opening_times);
            this.tbPrices = (TableLayout)view.findViewById(R.id.tb_prices);
            this.ivDeal = (ImageView)view.findViewById(R.id.iv_clever_deal);
        }
    }

    /**
     * One row of the opening-hours list: a weekday range sharing the same trimmed start and end
     * times. createTimeHelper starts it at a single day, and updateWeekday moves only its end.
     */
    private static class OpeningTimeGroup {
        Weekday startWeekday;
        Weekday endWeekday;
        String startTime;
        String endTime;

        static OpeningTimeGroup createTimeHelper(Weekday startDay, String startTime, String endTime) {
            final OpeningTimeGroup result = new OpeningTimeGroup();
            result.startWeekday = startDay;
            result.endWeekday = startDay;
            result.startTime = startTime;
            result.endTime = endTime;
            return result;
        }

        void updateWeekday(Weekday endDay) {
            this.endWeekday = endDay;
        }

        /**
         * Exact string equality on the five-character trimmed times.
         */
        boolean hasSameTime(String startTime, String endTime) {
            return this.startTime.equals(startTime) && this.endTime.equals(endTime);
        }
    }

    /**
     * Runs the queued work in insertion order, then clears the queue. Work that calls
     * executeNowOrWhenMapReady while running finds mMap set and runs at once, so the list is not
     * changed during iteration.
     */
    private void onMapReadyCallback() {
        if(mExecuteOnMapReady.size() > 0){
            for(Runnable r: mExecuteOnMapReady){
                r.run();
            }
            mExecuteOnMapReady.clear();
        }
    }

    /**
     * Runs r on the caller's thread when the map exists; otherwise it waits for
     * onMapReadyCallback.
     */
    protected void executeNowOrWhenMapReady(Runnable r){
        if(mMap != null){
            r.run();
        }else{
            mExecuteOnMapReady.add(r);
        }
    }
}
