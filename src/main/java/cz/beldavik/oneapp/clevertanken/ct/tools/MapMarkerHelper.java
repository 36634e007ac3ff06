/*
 * Turns fuel station and cluster data into Google Maps marker options whose icons are bitmaps
 * rendered from inflated Android layouts. One shared instance keeps a lazily inflated view for
 * each marker kind (deal, open, closed, cluster) and refills that same view on every call, so a
 * view returned by a createMarkerFor method must be rendered before the next call of the same
 * kind. createMarkerOptionsForTankstelle picks the view kind from campaign and opening state,
 * fills the shared header values, sizes the view for the map or mirrorlink view type and renders
 * it through createDrawableFromView. createMarkerForCluster does the same for a cluster's cheapest
 * station, and MyMarkerOptions pairs the resulting options with their station and a cluster flag.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.ViewType;
import cz.beldavik.oneapp.clevertanken.ct.cluster.Cluster;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.Campaign;
import de.lansavia.clevertankenlibrary.models.Campaign.CampaignType;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithLabel;
import de.lansavia.clevertankenlibrary.models.PriceCampaignWithoutLabel;
import de.lansavia.clevertankenlibrary.models.StandardCampaign;
import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Locale;

/**
 * Simple helper class to generate custom map markers.
 */
public class MapMarkerHelper {


    /**
     * Created on the first getInstance call and then shared, so the cached views below are shared
     * by every caller too.
     */
    private static MapMarkerHelper INSTANCE;

    /**
     * Each cached view is inflated once, on first need, and then reused and refilled on later
     * calls instead of being inflated again.
     */
    private View mViewTankstelleDeal;
    private View mViewTankstelleOpened;
    private View mViewTankstelleClosed;
    private View mViewTankstelleGrouped;


    /**
     * Private, so instances come only from getInstance.
     */
    private MapMarkerHelper() {

    }

    /**
     * Singleton instance
     *
     * @return singleton instance
     */
    public static MapMarkerHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MapMarkerHelper();
        }

        return INSTANCE;
    }

    /**
     * Creates a drawable from a view with given dimensions
     *
     * @param view
     *         view to convert to drawable
     * @param pWidth
     *         width of the drawable
     * @param pHeight
     *         height of the drawable
     *
     * @return drawable generated from the view
     */
    private static Bitmap createDrawableFromView(View view, int pWidth, int pHeight) {
        // Measuring with EXACTLY forces the view to the given size whatever its layout asks for.
        // Measure must come before layout, and layout before draw, or the children have no size or
        // position and nothing useful is drawn.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(pWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pHeight, View.MeasureSpec.EXACTLY));

        // ARGB_8888 takes four bytes per pixel, so a 100 x 150 marker needs 60,000 bytes; a width
        // or height of zero or less makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, pWidth, pHeight);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Creates the marker options of a single tankstelle
     *
     * @param context
     *         android context ( application or activity )
     * @param manager
     *         clevertanken manager
     * @param station
     *         station to create the marker options for
     * @param isActive
     *         defines if the marker options is active
     *
     * @return map marker options for given station
     */
    public MarkerOptions createMarkerOptionsForTankstelle(Context context, CleverTankenManager manager, @NonNull Tankstelle station, boolean isActive) {
        // With no manager there is no view type or drawable context, so no marker is built and the
        // caller gets null.
        if (manager == null) {
            return null;
        }

        // create one marker for both: map and mirrorlink
        View marker_header = null;
        // The deal view is chosen when the station has a campaign and either the view type is not
        // mirrorlink or the campaign is mirrorlink compliant. A campaign station in mirrorlink
        // with a non-compliant campaign falls through to the open or closed view, depending on
        // istGeoeffnet.
        if ((station.hasCampaign() && manager.getViewType() != ViewType.MIRRORLINK) ||
                (station.hasCampaign() && manager.getViewType() == ViewType.MIRRORLINK && station.getCampaign().isMirrorLinkCompliant())) {
            marker_header = createMarkerForTankstelleDeal(context, manager, station);
        }
        else if (station.istGeoeffnet()) {
            marker_header = createMarkerForTankstelleOpen(context, station);
        }
        else {
            marker_header = createMarkerForTankstelleClosed(context, station);
        }

        // The returned view is a cached instance, so every value set below overwrites what the
        // previous station left on it.
        ImageView iv_marker_base = (ImageView) marker_header.findViewById(R.id.iv_marker_base);
        ImageView iv_marker_header_mts;
        ImageView iv_marker_header_favorit;
        TextView tv_marker_header_name;
        Bitmap bitmap;
        MarkerOptions options;

        // The active or inactive flag background is set only outside mirrorlink; in mirrorlink the
        // base image keeps what the layout gives it.
        if (manager.getViewType() != ViewType.MIRRORLINK) {
            // only in map view
            // set active / inactive color
            if (isActive) {
                // The manager serves as the Context for loading drawables here and below.
                iv_marker_base.setImageDrawable(ContextCompat.getDrawable(manager, R.drawable.fahne_aktiv));
            }
            else {
                iv_marker_base.setImageDrawable(ContextCompat.getDrawable(manager, R.drawable.fahne_inaktiv));
            }
        }

        // get views ...
        tv_marker_header_name = (TextView) marker_header.findViewById(R.id.tv_marker_header_name);
        // These two views may be missing from the inflated layout, so the null checks below skip
        // them instead of failing.
        iv_marker_header_mts = (ImageView) marker_header.findViewById(R.id.iv_marker_header_mts);
        iv_marker_header_favorit = (ImageView) marker_header.findViewById(R.id.iv_marker_header_favorit);

        // ... and set the values
        tv_marker_header_name.setText(station.getMarke());


        if (iv_marker_header_mts != null) {
            // The MTS icon shows its active form when the current price is flagged as an MTS
            // price.
            iv_marker_header_mts.setImageDrawable(station.getAktuellerPreis().istMtsPreis() ?
                    ContextCompat.getDrawable(manager, R.drawable.fahne_icon_mtsk_active) :
                    ContextCompat.getDrawable(manager, R.drawable.fahne_icon_mtsk));
        }

        if (iv_marker_header_favorit != null) {
            // Favourite state is looked up by station id in the application-wide Favoriten
            // instance.
            iv_marker_header_favorit.setImageDrawable(
                    Favoriten.getInstance(context.getApplicationContext()).istFavorit(station.getId()) ?
                            ContextCompat.getDrawable(manager, R.drawable.fahne_icon_fav_active) :
                            ContextCompat.getDrawable(manager, R.drawable.fahne_icon_fav));
        }

        // create bitmap from view ( the marker )
        int width = context.getResources().getDimensionPixelSize(manager.getViewType() == ViewType.MIRRORLINK ? R.dimen.mirrorlink_map_marker_width : R.dimen.map_marker_width);
        // Marker size comes from separate dimension resources for mirrorlink and map, converted to
        // whole pixels.
        int height = context.getResources().getDimensionPixelSize(manager.getViewType() == ViewType.MIRRORLINK ? R.dimen.mirrorlink_map_marker_height : R.dimen.map_marker_height);
        // Any exception while rendering or building the options gives null, so callers must expect
        // null from this method as well as from the missing-manager case.
        try {
            bitmap = MapMarkerHelper
                    .createDrawableFromView(marker_header, width, height);

            // create marker options with station position, icon and title
            options = new MarkerOptions()
                    .position(new LatLng(station.getLat(), station.getLon()))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .anchor(0, 1)
                    .title(station.getName());
        } catch (Exception e) {
            return null;
        }

        return options;
    }

    /**
     * Creates a View for a {@link Tankstelle} object with deals
     *
     * @param context
     *         the android context ( Application or Activity context )
     * @param station
     *         the station for which the marker is created
     *
     * @return view with set values
     */
    public View createMarkerForTankstelleDeal(Context context, CleverTankenManager manager, Tankstelle station) {
        // The layout is chosen only at first inflation from the view type at that moment; later
        // calls reuse whatever layout was inflated then.
        if (mViewTankstelleDeal == null) {
            int layout = R.layout.map_marker_deal;
            if (manager != null && manager.getViewType() == ViewType.MIRRORLINK) {
                layout = R.layout.mirrorlink_map_marker_deal;
            }
            mViewTankstelleDeal = LayoutInflater.from(context).inflate(layout, null);
        }

        TextView tv_marker_preis = (TextView) mViewTankstelleDeal.findViewById(R.id.tv_marker_preis);
        TextView tv_marker_preis_zehntel = (TextView) mViewTankstelleDeal.findViewById(R.id.tv_marker_preis_zehntel);

        // Without a valid price the main text shows a placeholder string and the tenth-cent text
        // is cleared, so no digits left over from a previous station remain on the reused view.
        if (station.hatGueltigenPreis()) {
            tv_marker_preis.setText(station.getAktuellerPreisAsString());
            tv_marker_preis_zehntel.setText(station.getAktuellerPreisZehntelCentAsString());
        }
        else {
            tv_marker_preis.setText(context.getResources().getString(R.string.ungueltiger_preis));
            tv_marker_preis_zehntel.setText("");
        }

        Campaign campaign = station.getCampaign();
        // The campaign is taken to be non-null here because this method is reached only for
        // stations that have a campaign.
        CampaignType type = campaign.getCampaignType();

        RelativeLayout rl_pricetag = (RelativeLayout) mViewTankstelleDeal.findViewById(R.id.rl_pricetag);
        TextView tv_tiefpreis = (TextView) mViewTankstelleDeal.findViewById(R.id.tv_tiefpreis);
        TextView tv_tiefpreis_zehntel_cent = (TextView) mViewTankstelleDeal.findViewById(R.id.tv_tiefpreis_zehntel_cent);
        ImageView iv_deal_generic = (ImageView) mViewTankstelleDeal.findViewById(R.id.iv_deal_generic);
        ImageView iv_clever_deal = (ImageView) mViewTankstelleDeal.findViewById(R.id.iv_clever_deal);

        // STANDARD and PRICE_WO_LABEL campaigns show a logo instead of the low-price tag; STANDARD
        // is cast to StandardCampaign and PRICE_WO_LABEL to PriceCampaignWithoutLabel, and every
        // other type gets the rotated price tag.
        if (type == CampaignType.STANDARD || type == CampaignType.PRICE_WO_LABEL) {
            String logoMap = type == CampaignType.STANDARD ? ((StandardCampaign) campaign).getLogoMap() : ((PriceCampaignWithoutLabel) campaign).getLogoMap();
            // INVISIBLE rather than GONE keeps the tag's space in the layout, so the marker's
            // arrangement stays the same whichever branch runs.
            rl_pricetag.setVisibility(View.INVISIBLE);

            // Is the marker still clevertanken marker?
            if (TextUtils.isEmpty(logoMap)) {
                if (iv_clever_deal != null) {
                    iv_clever_deal.setVisibility(View.VISIBLE);
                }
                iv_deal_generic.setVisibility(View.INVISIBLE);
            }
            else {
                if (iv_clever_deal != null) {
                    iv_clever_deal.setVisibility(View.INVISIBLE);
                }
                iv_deal_generic.setVisibility(View.VISIBLE);
                BackendCaller.getInstance(context).loadImage(manager, logoMap, iv_deal_generic);
            }
        }
        else {
            // Both logo views are hidden again here because the cached view may still show them
            // from an earlier station with a logo campaign.
            rl_pricetag.setVisibility(View.VISIBLE);

            if (iv_clever_deal != null) {
                iv_clever_deal.setVisibility(View.INVISIBLE);
            }
            iv_deal_generic.setVisibility(View.INVISIBLE);

            tv_tiefpreis.setText(station.getTiefpreisAsString());
            tv_tiefpreis_zehntel_cent.setText(station.getTiefpreisZehntelCentAsString());

            // The tag is turned 10 degrees counter-clockwise; setRotation sets an absolute angle,
            // so repeated calls on the reused view do not add up.
            rl_pricetag.setRotation(-10);

        }

        return mViewTankstelleDeal;

    }

    /**
     * Creates a View for a {@link Tankstelle} object that is opened
     *
     * @param context
     *         the android context ( Application or Activity context )
     * @param station
     *         the station for which the marker is created
     *
     * @return view with set values
     */
    public View createMarkerForTankstelleOpen(Context context, Tankstelle station) {
        if (mViewTankstelleOpened == null) {
            // This view is always inflated from the mirrorlink_map_marker layout, whatever the
            // view type.
            mViewTankstelleOpened = LayoutInflater.from(context).inflate(R.layout.mirrorlink_map_marker, null);
        }

        TextView tv_marker_preis = (TextView) mViewTankstelleOpened.findViewById(R.id.tv_marker_preis);
        TextView tv_marker_preis_zehntel = (TextView) mViewTankstelleOpened.findViewById(R.id.tv_marker_preis_zehntel);

        // Same price rule as the deal marker: placeholder and an empty tenth-cent text when the
        // station has no valid price.
        if (station.hatGueltigenPreis()) {
            tv_marker_preis.setText(station.getAktuellerPreisAsString());
            tv_marker_preis_zehntel.setText(station.getAktuellerPreisZehntelCentAsString());
        }
        else {
            tv_marker_preis.setText(context.getResources().getString(R.string.ungueltiger_preis));
            tv_marker_preis_zehntel.setText("");
        }

        return mViewTankstelleOpened;
    }

    /**
     * Creates a View for a {@link Tankstelle} object that is closed
     *
     * @param context
     *         the android context ( Application or Activity context )
     * @param station
     *         the station for which the marker is created
     *
     * @return the closed marker view
     */
    public View createMarkerForTankstelleClosed(Context context, Tankstelle station) {
        if (mViewTankstelleClosed == null) {
            // The closed view gets no station values here; the name, MTS and favourite header is
            // filled by createMarkerOptionsForTankstelle.
            mViewTankstelleClosed = LayoutInflater.from(context).inflate(R.layout.map_marker_geschlossen, null);
        }

        return mViewTankstelleClosed;
    }

    public MarkerOptions createMarkerForCluster(Context context, Cluster cluster) {
        // The cluster is shown through its cheapest station, whose price appears on the marker.
        Tankstelle tankstelle = cluster.cheapestGasStation();
        if (mViewTankstelleGrouped == null) {
            mViewTankstelleGrouped = LayoutInflater.from(context).inflate(R.layout.mirrorlink_map_marker_cluster, null);
        }

        TextView tv_preis = (TextView) mViewTankstelleGrouped.findViewById(R.id.tv_preis);
        TextView tv_zehntel_cent = (TextView) mViewTankstelleGrouped.findViewById(R.id.tv_preis_zehntel_cent);
        TextView tv_count = (TextView) mViewTankstelleGrouped.findViewById(R.id.tv_count);

        if (tankstelle.hasCampaign()) {

            // Only a PriceCampaignWithLabel shows the low price; other campaign types and stations
            // without a campaign show the current price.
            if (tankstelle.getCampaign() instanceof PriceCampaignWithLabel) {
                tv_preis.setText(tankstelle.getTiefpreisAsString());
                tv_zehntel_cent.setText(tankstelle.getTiefpreisZehntelCentAsString());
            }
            else {
                tv_preis.setText(tankstelle.getAktuellerPreisAsString());
                tv_zehntel_cent.setText(tankstelle.getAktuellerPreisZehntelCentAsString());
            }

        }
        else {
            tv_preis.setText(tankstelle.getAktuellerPreisAsString());
            tv_zehntel_cent.setText(tankstelle.getAktuellerPreisZehntelCentAsString());
        }

        // The count is formatted with the default locale, so its digits follow the device
        // language.
        tv_count.setText(String.format(Locale.getDefault(), "%d", cluster.getElementCount()));

        // The cluster marker always uses the mirrorlink cluster dimensions, whatever the view
        // type.
        int width = context.getResources().getDimensionPixelSize(R.dimen.mirrorlink_map_marker_cluster_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.mirrorlink_map_marker_cluster_height);

        Bitmap bitmap = createDrawableFromView(mViewTankstelleGrouped, width, height);

        // Unlike station markers, cluster markers get no title, and a rendering exception here
        // reaches the caller instead of giving null.
        return new MarkerOptions()
                .position(cluster.getCenter())
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0, 1);
    }

    /**
     * Simple model for storing together a filtered tankstelle and the marker options
     */
    public static class MyMarkerOptions {

        /**
         * Fields are public and set only through create; nothing copies them, so callers share the
         * passed objects.
         */
        public MarkerOptions options;
        public boolean isCluster;
        public Tankstelle tankstelle;

        /**
         * Builds the pairing in one call; the tankstelle may be the cluster's representative
         * station when isCluster is true, as far as the caller decides.
         */
        public static MyMarkerOptions create(boolean isCluster, MarkerOptions options, Tankstelle tankstelle) {
            MyMarkerOptions myMarkerOptions = new MyMarkerOptions();
            myMarkerOptions.options = options;
            myMarkerOptions.tankstelle = tankstelle;
            myMarkerOptions.isCluster = isCluster;

            return myMarkerOptions;
        }
    }
}
