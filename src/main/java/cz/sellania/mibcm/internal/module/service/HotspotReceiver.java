package cz.sellania.mibcm.internal.module.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Should be used much simpler way, to provide run time information about hotspot state.
 *
 */

public class HotspotReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
