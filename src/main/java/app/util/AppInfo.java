/*
 * Builds a user-agent string from a fixed version name plus the device's Android release and
 * model, formatted with the US locale.
 */
package app.util;

import android.os.Build;

import java.util.Locale;

public class AppInfo {

    public static String getUserAgent() {
        String version = getVersionName();
        String android = Build.VERSION.RELEASE;
        String manufacturerModel = Build.MODEL;

        return String.format(Locale.US, "Watchville Android %s %s %s", version, android, manufacturerModel);
    }

    public static String getVersionName() {
        // Always yields "2.0.2 (20200)", the version name followed by the build number in
        // parentheses.
        return String.format(Locale.US, "%s (%d)", "2.0.2", 20200);
    }
}
