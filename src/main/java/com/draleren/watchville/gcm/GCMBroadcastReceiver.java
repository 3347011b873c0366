package com.draleren.watchville.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.a.q;

public class GCMBroadcastReceiver extends q
{

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is retargeted at GCMIntentService before being passed to a.
        intent.setClass(context, GCMIntentService.class);
        
        a(context, intent);
    }

}
