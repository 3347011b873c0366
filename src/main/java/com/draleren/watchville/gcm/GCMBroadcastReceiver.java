package com.draleren.watchville.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is retargeted at GCMIntentService before being passed to startWakefulService.
        intent.setClass(context, GCMIntentService.class);
        
        startWakefulService(context, intent);
    }

}
