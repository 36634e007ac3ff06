/*
 * Gets one device location through Google Play Services' fused location API and hands the
 * coordinates, or a timeout notice, to the CleverTankenManager along with the stored callback and
 * search method. bestimmeStandort starts the flow by connecting the client. onConnected then
 * requests a single update and arms a 20 second fallback that reads the last known location; when
 * the update arrives first, it cancels the fallback. mConnected tracks the connection, so each
 * result path disconnects only once. When Play Services are missing or the connection fails, the
 * fixed-place and favourites searches go on with 0,0 and every other search gets a timeout notice.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

public class Locator {

    private static final String TAG = Locator.class.getSimpleName();

    private CleverTankenManager mActivity;
    private SuchMethode mSuchmethode;
    private BackendCaller.Callback mCallback;
    private GoogleApiClient mGoogleApiClient;
    private boolean mConnected = false;
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            Logger.d(TAG, "Connected to Google Play Services.");

            // The handler is captured by the listener, so the timeout is removed from the same
            // queue it was posted to.
            final Handler handler = new Handler();

            mConnected = true;

            // setNumUpdates(1) ends the request after the first fix, so the listener fires at most
            // once.
            LocationRequest request = LocationRequest.create().setNumUpdates(1);
            boolean locationFineAllowed = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean locationCoarseAllowed = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // Without fine or coarse permission, no update is requested and the timeout notice is
            // sent at once.
            if (locationFineAllowed || locationCoarseAllowed) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Cancels the pending fallback so that a second result is not reported
                        // after this one.
                        handler.removeCallbacks(mTimeoutRunnable);

                        if (location != null) {
                            // Latitude and longitude are narrowed from double to float here.
                            mActivity.notifyStandortBestimmt((float) location.getLatitude(), (float) location.getLongitude(),
                                    mCallback, mSuchmethode);
                        } else {
                            mActivity.notifyLocationFixTimeout(mCallback);
                        }

                        if (mConnected) {
                            mGoogleApiClient.disconnect();
                            mConnected = false;
                        }
                    }
                });

                handler.postDelayed(mTimeoutRunnable, 20000); // falls back to the last known location if no update arrives in time
            } else {
                mActivity.notifyLocationFixTimeout(mCallback);
                if (mConnected) {
                    mGoogleApiClient.disconnect();
                    mConnected = false;
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only clears the flag; no reconnect and no notification happen on suspension.
            Logger.d(TAG, "Disconnected from Google Play Services.");
            mConnected = false;
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.d(TAG, "Google Play Services: connection failed.");
            mConnected = false;
            // As without Play Services: searches that need no position go on with 0,0.
            if (mSuchmethode == SuchMethode.FESTGELEGTER_ORT || mSuchmethode == SuchMethode.FAVORITEN) {
                mActivity.notifyStandortBestimmt(0, 0, mCallback, mSuchmethode);
            } else {
                mActivity.notifyLocationFixTimeout(mCallback);
            }
        }
    };

    /**
     * Builds the client without connecting it; the connection starts in bestimmeStandort or
     * onStart.
     */
    public Locator(CleverTankenManager activity, BackendCaller.Callback callback, SuchMethode suchmethode) {
        mActivity = activity;
        mCallback = callback;
        mSuchmethode = suchmethode;

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity.getContext())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    protected void onStart() {
        mGoogleApiClient.connect();
    }

    protected void onStop() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Runs 20 seconds after the request when no update came first. Like onConnected, it reads the
     * last location only when a location permission is granted, and a null location is reported as
     * a timeout.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Location location = null;

            boolean locationFineAllowed = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean locationCoarseAllowed = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (locationFineAllowed || locationCoarseAllowed) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }

            if (location != null) {
                mActivity.notifyStandortBestimmt((float) location.getLatitude(), (float) location.getLongitude(),
                        mCallback, mSuchmethode);
            } else {
                mActivity.notifyLocationFixTimeout(mCallback);
            }

            if (mConnected) {
                mGoogleApiClient.disconnect();
                mConnected = false;
            }
        }
    };

    /**
     * Entry point for a location lookup. When Play Services are unavailable, the FESTGELEGTER_ORT
     * and FAVORITEN searches report 0,0 without connecting. Other searches still try to connect,
     * so that a failed connection reaches onConnectionFailed and sends the timeout notice.
     */
    public void bestimmeStandort() {
        Logger.m(TAG, "bestimmeStandort");

        int googlePlayServicesAvaiable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getActivity());
        Logger.d(TAG, "googlePlayServicesAvaiable: " + googlePlayServicesAvaiable);

        if (googlePlayServicesAvaiable != ConnectionResult.SUCCESS) {
            Logger.d(TAG, "goole play services not available: " + googlePlayServicesAvaiable);

            if (mSuchmethode == SuchMethode.FESTGELEGTER_ORT || mSuchmethode == SuchMethode.FAVORITEN) {
                mActivity.notifyStandortBestimmt(0, 0, mCallback, mSuchmethode);
            } else {
                mGoogleApiClient.connect();
            }
        } else {
            mGoogleApiClient.connect();
        }
    }
}
