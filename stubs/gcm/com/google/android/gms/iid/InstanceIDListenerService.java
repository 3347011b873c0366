// Stand-in for Google's GCM client (play-services-gcm, not served): InstanceIDListenerService.
// Each intent that starts it is a token refresh, handed to onTokenRefresh().
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the tokens must be fetched again. */
    public void onTokenRefresh() {
    }
}
