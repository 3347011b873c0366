// Stand-in for Google's GCM client (play-services-gcm, not served): the listener service that
// receives a downstream message. The message reaches it as an intent whose extras are the message
// data ("from" names the sender); each one is handed to g(from, data) on a worker thread.
package s0;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class a_2 extends IntentService {

    public a_2() {
        super("GcmListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        g(from, data);
    }

    /** Called for each received message; subclasses handle it. */
    public void g(String from, Bundle data) {
    }
}
