package com.draleren.watchville.gcm;

import t0.b_2;

public class GCMInstanceIDListenerService extends b_2 {

    /**
     * After the base handling, starts GCMRegistrationService to send a token to the server again.
     */
    @Override public void f() {
        super.f();
        GCMRegistrationService.start(this);
    }

}
