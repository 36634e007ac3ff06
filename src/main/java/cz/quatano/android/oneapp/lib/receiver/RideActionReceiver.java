/*
 * Forwards ride-related action broadcasts to the app's RideResolver. When the App instance or its
 * resolver is missing, or the intent has no action, the broadcast is dropped. The continue action
 * hides the continue-ride question and the new action forces a new ride; every other action runs a
 * ride-state check.
 */
package cz.quatano.android.oneapp.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.service.RideResolver;

public class RideActionReceiver extends BroadcastReceiver {

  public static final String ACTION_NEW_RIDE = "cz.quatano.android.oneapp.ride.NEW";
  public static final String ACTION_CONTINUE_RIDE = "cz.quatano.android.oneapp.ride.CONTINUE";
  public static final String ACTION_RIDE_STATE_CHECK = "cz.quatano.android.oneapp.ride.RIDE_STATE_CHECK";

  @Override
  public void onReceive(Context context, Intent intent) {
    // Both the App instance and its resolver are checked for null, so a broadcast that arrives
    // without them does nothing.
    RideResolver rideSolver = App.getInstance() != null
            ? App.getInstance().getRideSolver()
            : null;
    if (rideSolver == null || intent == null || intent.getAction() == null) {
      return;
    }
    String action = intent.getAction();
    switch (action) {
      case ACTION_CONTINUE_RIDE:
        rideSolver.hideRideContinueQuestion();
        break;
      case ACTION_NEW_RIDE:
        rideSolver.forceNewRide();
        break;
      case ACTION_RIDE_STATE_CHECK:
      // Unknown actions fall through to the same ride-state check.
      default:
        rideSolver.checkRideState();
        break;
    }
  }
}
