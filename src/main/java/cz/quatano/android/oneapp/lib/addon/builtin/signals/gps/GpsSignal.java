/*
 * Wraps a Google Play services location client and turns its fixes into GpsInformation events on
 * MibDataBus. The constructor builds and connects the client right away, but updates are only
 * requested once the client is connected and setEnabled(true) has been called, whichever comes
 * last. mEnabled records what the caller wants, and mListening records whether updates are
 * actually registered, so a request is never made twice. Connection, suspension, failure and
 * missing-permission events are passed to the optional ConnectionInterface.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.gps;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;

public class GpsSignal
        implements GoogleApiClient.ConnectionCallbacks, LocationListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Update interval in milliseconds passed to setInterval, so 4000 means a fix about every 4 s.
     */
    private static final int CLIENT_MINIMAL_UPDATE = 4000;

    /**
     * Smallest displacement in meters; fixes that moved less than 10 m from the last one are not
     * delivered.
     */
    private static final int MINIMAL_DISPLACEMENT = 10;

    private ConnectionInterface mConnectionInterface;

    private boolean mEnabled;

    private GoogleApiClient mClient;

    private Context mContext;

    /**
     * True only while updates are registered with the fused provider; it is cleared on suspension
     * or failure so the next onConnected can register again.
     */
    private boolean mListening;

    public GpsSignal(@NonNull final Context context, @Nullable final ConnectionInterface connectionInterface) {
        mConnectionInterface = connectionInterface;
        mContext = context;
        mEnabled = false;
        mListening = false;
        mClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
        // connect() is asynchronous; the result arrives later through onConnected or
        // onConnectionFailed.
        mClient.connect();
    }

    @Override
    public void onConnected(@Nullable final Bundle bundle) {
        if (mConnectionInterface != null) {
            mConnectionInterface.onConnected();
        }
        // Covers the case where setEnabled(true) ran before the client was connected, when
        // requestUpdates returned early.
        requestUpdates();
    }

    @Override
    public void onConnectionSuspended(final int status) {
        if (mConnectionInterface != null) {
            mConnectionInterface.onDisconnected();
        }
        mListening = false;
    }

    @Override
    public void onLocationChanged(@Nullable final Location location) {
        if (location != null) {
            GpsInformation gps = new GpsInformation(location.getLatitude(), location.getLongitude(),
                    location.getBearing(), location.getSpeed(), location.getTime(), location.getAltitude(),
                    location.getAccuracy());
            // Listeners on the bus are keyed by the class in the first element of the pair.
            MibDataBus.getInstance().notify(new Pair(GpsInformation.class, gps));
        }
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        if (mConnectionInterface != null) {
            mConnectionInterface.onError(connectionResult);
        }
        mListening = false;
    }

    private void requestUpdates() {
        // Returns if the client is not connected yet, if the caller has not enabled the signal, or
        // if updates are already registered.
        if (!mClient.isConnected() || !mEnabled || mListening) {
            return;
        }

        // Below API 23 the permission is granted at install time, so only M and later need the
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mContext.checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest request = new LocationRequest();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            request.setSmallestDisplacement(MINIMAL_DISPLACEMENT);
            request.setInterval(CLIENT_MINIMAL_UPDATE);
            LocationServices.FusedLocationApi.requestLocationUpdates(mClient, request, this);

            mListening = true;
        } else if (mConnectionInterface != null) {
            mConnectionInterface.onLocationPermissionRequired();
        }
    }

    private void removeUpdates() {
        if (!mClient.isConnected() || !mListening) {
            return;
        }

        LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
        mListening = false;
    }

    /**
     * Can be called before the client connects; enabling then only stores the flag, and
     * onConnected makes the request.
     */
    public void setEnabled(final boolean enabled) {
        mEnabled = enabled;
        if (mEnabled) {
            requestUpdates();
        } else {
            removeUpdates();
        }
    }

    public void disconnect() {
        mClient.disconnect();
    }

    /**
     * Callbacks are invoked on whatever thread the client reports connection events on, and any of
     * them may be skipped by passing null to the constructor.
     */
    public interface ConnectionInterface {
        void onConnected();

        void onDisconnected();

        void onError(@NonNull ConnectionResult error);

        @TargetApi(Build.VERSION_CODES.M)
        void onLocationPermissionRequired();
    }
}
