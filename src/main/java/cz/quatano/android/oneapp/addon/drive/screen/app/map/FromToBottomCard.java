/*
 * Card showing where a ride started and ended, and turning map marker taps into telemetry cards
 * while it is the active card. processData writes both addresses into the text views and registers
 * listeners on the address items, so later updates to one address refresh only its own line.
 * Activation resets the map to overview mode without telemetry, enables gestures and registers
 * this card as a marker listener, and deactivation removes that listener. A tapped marker tagged
 * with MarkerData opens a player for its single telemetry or a chooser when it has several.
 */
package cz.quatano.android.oneapp.addon.drive.screen.app.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.Marker;

import cz.quatano.android.oneapp.addon.drive.model.map.RideMapData;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapDetailData;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addon.logbook.app.model.AddressItem;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;

/**
 * From: ... To: ... card.
 */
public class FromToBottomCard extends BaseBottomCard implements GoogleMap.OnMarkerClickListener {

    private TextView mFrom;
    private TextView mTo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drive_ride_map_from_to_card, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views makes setAddresses skip updates from address listeners that fire
        // after the view is gone.
        mFrom = null;
        mTo = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFrom = (TextView) view.findViewById(R.id.value_from);
        mTo = (TextView) view.findViewById(R.id.value_to);
    }

    /**
     * A null argument leaves that line unchanged. The listeners pass null for the other side, so
     * only one line is updated. The main text wins and the secondary text is used only when the
     * main text is null.
     */
    private void setAddresses(AddressItem addressFrom, AddressItem addressTo) {
        if (addressFrom != null && mFrom != null) {
            if (addressFrom.mMainText != null) {
                mFrom.setText(addressFrom.mMainText);
            } else {
                mFrom.setText(addressFrom.mSecondaryText);
            }
        }
        if (addressTo != null && mTo != null) {
            if (addressTo.mMainText != null) {
                mTo.setText(addressTo.mMainText);
            } else {
                mTo.setText(addressTo.mSecondaryText);
            }
        }
    }

    @Override
    protected void processData(RideMapFragment mapFragment, RideMapDetailData data, CarEntity car) {
        final AddressItem addressFrom = data.mAddressFrom;
        // The listener fires with the updated item, which is written to the From line alone.
        addressFrom.setListener(addressItem -> {
            this.setAddresses(addressItem, null);
        });
        final AddressItem addressTo = data.mAddressTo;
        addressTo.setListener(addressItem -> {
            this.setAddresses(null, addressItem);
        });
        // Fills both lines at once with whatever the address items hold now.
        setAddresses(addressFrom, addressTo);
    }

    @Override
    public void onActive() {
        // make sure we've got proper state
        getMapFragment().clearTarget();
        // Target clearing and invalidation run before the active flag is set, then the map is
        // switched back to plain overview with no telemetry shown.
        getMapFragment().invalidate();
        super.onActive();

        getMapFragment().setMapOverviewMode(true);
        getMapFragment().setTelemetry(null);
        getMapFragment().addOnMarkerClickListener(this);
        getMapFragment().setAllGesturesEnabled(true);
    }

    @Override
    public void onInactive() {
        super.onInactive();
        // Without removal this card would keep handling marker taps while another card is shown.
        getMapFragment().removeOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        final Object tag = marker.getTag();
        // Taps on markers without MarkerData return false, leaving them to the map's default
        // handling. A MarkerData marker is always consumed, even when it carries no telemetries.
        if (tag != null && tag instanceof RideMapData.MarkerData) {
            final RideMapData.MarkerData markerData = (RideMapData.MarkerData) tag;

            final Pair<TelemetryHelper.Telemetry, Integer>[] telemetries = markerData.getTelemetries();
            if (telemetries != null && telemetries.length > 0) {
                // E.g. a marker with one telemetry opens a PlayerBottomCard for it directly, and
                // one with three opens a TelemetryChooseBottomCard listing all three.
                if (telemetries.length == 1) {
                    // Only a single telemetry is available
                    // We can launch player directly
                    showBottomCard(PlayerBottomCard.createInstance(telemetries[0].first));
                } else {
                    // If more than telemetries available, show only available values to let user choose the one he wants to watch
                    showBottomCard(TelemetryChooseBottomCard.createInstance(telemetries));
                }
            }

            return true;
        }
        return false;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }
}
