package playservices;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PlayServices {

    /**
     * Whether Google Play services is installed on the device.
     */
    public static boolean isAvailable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
