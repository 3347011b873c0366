// Stand-in for Google's GCM client (play-services-gcm, not served): the listener service that
// receives a downstream message. The message reaches it as an intent whose extras are the message
// data ("from" names the sender); each one is handed to onMessageReceived(from, data) on a worker
// thread.
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService {

    public GcmListenerService() {
        super("GcmListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
    }

    /** Called for each received message; subclasses handle it. */
    public void onMessageReceived(String from, Bundle data) {
    }
}
