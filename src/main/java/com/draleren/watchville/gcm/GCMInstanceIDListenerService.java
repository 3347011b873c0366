/*
 * When the instance token is refreshed, starts the registration service to register the new token.
 */
package com.draleren.watchville.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {

    @Override public void onTokenRefresh() {
        super.onTokenRefresh();
        GCMRegistrationService.start(this);
    }

}
