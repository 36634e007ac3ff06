/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of play-services-location
 * (see LocationServices). The fused fixes are those of the platform LocationManager: updates come
 * through its passive provider, which gets every provider's fix, and the last location is the
 * newest one of its enabled providers. Updates end on removeLocationUpdates or when the client
 * disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hands each fused-location call to the Client that a GoogleApiClient built for
 * LocationServices.API. A request wraps the listener in a platform listener on the passive
 * provider, runs it on the client's looper and keys it by the listener, so a repeat request
 * replaces the old one. Removal, disconnect or the last counted update unregisters it; with one
 * update, the first fix unregisters and is then delivered. getLastLocation requests no new fix and
 * only picks the newest cached one.
 */
public class FusedLocationProviderApi {

    /**
     * Returns nothing here, while the library's requestLocationUpdates and removeLocationUpdates
     * return a PendingResult of Status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.getClient(LocationServices.CLIENT_KEY).request(request, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.getClient(LocationServices.CLIENT_KEY).remove(listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = client.getClient(LocationServices.CLIENT_KEY).mManager;
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** The connection of a GoogleApiClient to the fused location: it needs no Play services. */
    static class Client implements Api.Client {

        final LocationManager mManager;
        private final Looper mLooper;
        private final GoogleApiClient.ConnectionCallbacks mCallbacks;
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
        private boolean mConnected;

        Client(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            mLooper = looper;
            mCallbacks = callbacks;
        }

        void request(final LocationRequest request, final LocationListener listener) {
            remove(listener);
            android.location.LocationListener platform = new android.location.LocationListener() {
                private int mLeft = request.mNumUpdates;

                @Override
                public void onLocationChanged(Location location) {
                    if (--mLeft == 0) {
                        remove(listener);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mListeners.put(listener, platform);
            mManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.mInterval,
                    request.mSmallestDisplacement, platform, mLooper);
        }

        void remove(LocationListener listener) {
            android.location.LocationListener platform = mListeners.remove(listener);
            if (platform != null) {
                mManager.removeUpdates(platform);
            }
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // bound at once, reported on the GoogleApiClient's looper as a Play services client does
            new Handler(mLooper).post(new Runnable() {
                @Override
                public void run() {
                    mConnected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    mCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            for (LocationListener listener : mListeners.keySet().toArray(new LocationListener[0])) {
                remove(listener);
            }
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
