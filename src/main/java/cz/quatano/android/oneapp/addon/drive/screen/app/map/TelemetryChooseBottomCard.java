/*
 * Shows a bottom card that lets the user pick one of several telemetries attached to a map marker,
 * with one icon-and-text row per choice; picking a row opens PlayerBottomCard for that telemetry.
 * createInstance splits the pairs into two parallel argument arrays, and onViewCreated rebuilds
 * the list from them. If the arrays are missing or differ in length, it switches to
 * FromToBottomCard instead. While active, the card listens for marker clicks on the map fragment
 * and enables all map gestures.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.Marker;

import cz.quatano.android.oneapp.addon.drive.holder.IconTextHolder;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapData;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper.Telemetry;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;

public class TelemetryChooseBottomCard extends BaseBottomCard implements GoogleMap.OnMarkerClickListener {

    private static final String ARG_TELEMETRIES = "telemetries";
    private static final String ARG_ICONS = "icons";

    private RecyclerView mRecyclerView;

    /**
     * Element k of both arrays describes the same row; for example, pairs (SPEED, a) and (RPM, b)
     * become telemetries [SPEED, RPM] and icons [a, b]. A null icon Integer fails when it is
     * unboxed.
     */
    public static TelemetryChooseBottomCard createInstance(Pair<Telemetry, Integer>[] telemetries){
        TelemetryChooseBottomCard card = new TelemetryChooseBottomCard();
        if(card.getArguments() == null) {
            card.setArguments(new Bundle());
        }

        Telemetry[] t = new Telemetry[telemetries.length];
        int[] i = new int[telemetries.length];

        for(int k = 0 ; k < telemetries.length ; k++){
            t[k] = telemetries[k].first;
            i[k] = telemetries[k].second;
        }

        // An enum array is Serializable, so the whole telemetry array fits in one Bundle entry.
        card.getArguments().putSerializable(ARG_TELEMETRIES, t);
        card.getArguments().putIntArray(ARG_ICONS, i);
        return card;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_ride_telemetry_choose_car, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Closing returns to the from-to card.
        view.findViewById(R.id.close).setOnClickListener((v)->
                showBottomCard(new FromToBottomCard()));

        mRecyclerView = view.findViewById(R.id.recycler);

        final Telemetry[] telemetries = getTelemetries();
        final int[] icons = getIcons();

        // The adapter reads both arrays by the same position, so their lengths must match.
        if (telemetries != null && icons != null && telemetries.length == icons.length) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Every row uses the same holder type, so viewType is ignored.
                    return new IconTextHolder(parent);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    if (holder instanceof IconTextHolder) {
                        ((IconTextHolder) holder).bind(
                                icons[position],
                                getTelemetryText(telemetries[position]),
                                ()-> showBottomCard(PlayerBottomCard.createInstance(telemetries[position])));
                    }
                }

                @Override
                public int getItemCount() {
                    return telemetries.length;
                }
            });
        } else {
            showBottomCard(new FromToBottomCard());
        }
    }

    @Override
    public void onActive() {
        super.onActive();
        // Only onActive enables gestures; onInactive leaves them enabled and only unregisters the
        // listener.
        getMapFragment().addOnMarkerClickListener(this);
        getMapFragment().setAllGesturesEnabled(true);
    }

    @Override
    public void onInactive() {
        super.onInactive();
        getMapFragment().removeOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // RideMapFragment.showMarkers tags its telemetry markers with MarkerData; any other marker
        // returns false so other listeners can handle it.
        Object tag = marker.getTag();
        if(tag != null && tag instanceof RideMapData.MarkerData){
            Pair<Telemetry, Integer>[] telemetries = ((RideMapData.MarkerData) tag)
                    .getTelemetries();
            if(telemetries != null && telemetries.length > 0){
                // A single telemetry opens the player directly, while several open a new card of
                // this type listing them.
                if(telemetries.length == 1){
                    showBottomCard(PlayerBottomCard.createInstance(telemetries[0].first));
                } else {
                    showBottomCard(createInstance(telemetries));
                }
            }
            // A MarkerData tag with no telemetries still consumes the click but does nothing.
            return true;
        }
        return false;
    }

    @Override
    protected void processData(RideMapFragment fragment, RideMapDetailData data, CarEntity activeCar) {

    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    /**
     * Maps each telemetry to its label string; telemetries not listed get the generic value label.
     */
    final String getTelemetryText(Telemetry telemetry) {
        String text = null;
        switch (telemetry) {
            case CONSUMPTION_PRIMARY:
                text = getString(R.string.drive_show_consumption);
                break;

            case SPEED:
                text = getString(R.string.drive_show_speed);
                break;

            case RPM:
                text = getString(R.string.drive_show_rpm);
                break;

            case LEFT_G:
                text = getString(R.string.drive_show_left_g);
                break;

            case RIGHT_G:
                text = getString(R.string.drive_show_right_g);
                break;

            case OUTPUT_POWER:
                text = getString(R.string.drive_show_horse_power);
                break;

            default:
                text = getString(R.string.drive_show_value);
                break;
        }
        return text;
    }

    @Nullable
    private Telemetry[] getTelemetries() {
        // Null when the card was not created through createInstance; onViewCreated then falls back
        // to the from-to card.
        return (Telemetry[]) getArguments().getSerializable(ARG_TELEMETRIES);
    }

    @Nullable
    private int[] getIcons() {
        return getArguments().getIntArray(ARG_ICONS);
    }
}
