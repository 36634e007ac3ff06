/*
 * Shows a choice between starting a new ride and continuing the current one, sends the chosen
 * action as a broadcast to RideActionReceiver, then closes. It also closes itself after one
 * minute, on the dismiss extra (at launch or in a later intent), or when the ride status bus
 * reports an ended ride.
 */
package cz.quatano.android.oneapp.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.receiver.RideActionReceiver;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import rx.Subscription;

public class DialogActivity extends BaseActivity
{


    /**
     * When true, the activity finishes without showing the buttons, both at creation and in
     * onNewIntent.
     */
    public static final String EXTRA_DISMISS = "dismiss";

    /**
     * Each onResume makes a new subscription and onPause releases it, so status events are only
     * handled while resumed.
     */
    private Subscription mSubscription;
    private Handler mHandler;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        //destroy after minute
        mHandler.postDelayed(this::finish, 60*1000);

        if(getIntent().getBooleanExtra(EXTRA_DISMISS, false))
        {
            finish();
        }
        else
        {
            setContentView(R.layout.car_activity_dialog);
            final Context context = this;

            findViewById(R.id.btn_new_ride).setOnClickListener(v ->
            {
                context.sendBroadcast(new Intent(context, RideActionReceiver.class)
                        .setAction("cz.quatano.android.oneapp.ride.NEW"));
                finish();
            });

            findViewById(R.id.btn_conti_ride).setOnClickListener(v ->
            {
                context.sendBroadcast(new Intent(context, RideActionReceiver.class)
                        .setAction("cz.quatano.android.oneapp.ride.CONTINUE"));
                finish();
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSubscription.unsubscribe();
        if(isFinishing())
        {
            // Drops the pending one-minute finish once the activity is closing anyway.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mSubscription = RideStatusBus.getInstance().subscribe(rideStatus ->
        {
            if(rideStatus.getState() == RideStatus.State.ENDED)
            {
                // The finish call is run through the main thread, whichever thread delivers the
                // status.
                ThreadUtils.runOnMainThread(()->finish(), null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets an instance already on screen be closed by sending it an intent with the dismiss
        // extra.
        if(intent.getBooleanExtra(EXTRA_DISMISS, false))
        {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
