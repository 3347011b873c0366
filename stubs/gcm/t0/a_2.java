// Stand-in for Google's GCM client (play-services-gcm, not served): InstanceID. a(Context) gives
// the app's instance; b(sender, scope, extras) returns the token for that sender and scope, made
// once (a random UUID) and kept in SharedPreferences.
package t0;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class a_2 {

    private final SharedPreferences preferences;

    private a_2(Context context) {
        preferences = context.getSharedPreferences("gcm_instance_id", Context.MODE_PRIVATE);
    }

    public static a_2 a(Context context) {
        return new a_2(context.getApplicationContext());
    }

    public String b(String sender, String scope, Bundle extras) throws IOException {
        String key = "token:" + sender + ":" + scope;
        synchronized (a_2.class) {
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!preferences.edit().putString(key, token).commit()) {
                    throw new IOException("Could not store the token");
                }
            }
            return token;
        }
    }
}
