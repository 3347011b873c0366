/*
 * Fetches the push token on an IntentService worker and registers it with the API client; start
 * launches it, and only API levels below S do any work.
 */
package com.draleren.watchville.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.api.WatchvilleApiClient;

import app.util.DebugLog;

import java.io.IOException;

import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationService extends IntentService {

    private static final String TAG = GCMRegistrationService.class.getSimpleName();

    @Override protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        InstanceID instanceId = InstanceID.getInstance(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread; an IOException is logged and nothing is registered.
            String token = instanceId.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

            // An empty token is not sent.
            if (!TextUtils.isEmpty(token)) {
                DebugLog.logDebug(TAG, "Registering GCM token.");
                WatchvilleApiClient.getInstance(context).registerDevice(token, null);
            }
        } catch (IOException e) {
            DebugLog.logError(TAG, "Failed to register GCM token!", e);
        }
    }
}

    public GCMRegistrationService() {
        super(GCMRegistrationService.class.getName());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GCMRegistrationService.class);
        context.startService(intent);
    }

}
