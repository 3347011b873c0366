/*
 * Registers a HockeyApp crash manager on the application context and sets it to upload crash
 * reports automatically. Each report is tagged with the user identifier from NewsSettings. Its
 * description starts with the build type, the commit and the current default locale.
 */
package app.util;

import android.content.Context;

import app.settings.NewsSettings;

import java.util.Locale;

public class FeedbackLauncher {

    public static void initFeedback(Context context) {
        // The listener holds the application context, so it does not keep an activity passed in as
        // context alive.
        final Context appContext = context.getApplicationContext();

        net.hockeyapp.android.CrashManager.register(appContext, "00000000000000000000000000000000", new net.hockeyapp.android.CrashManagerListener() {

            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }

            @Override
            public String getUserID() {
                return NewsSettings.getUserIdentifier(appContext);
            }

            @Override
            public String getDescription() {
                // Reads the platform line ending, which is "\n" on Android, to separate the header
                // lines.
                String SEPARATOR = System.getProperty("line.separator");

                // Puts build and locale lines and a divider in front of the text from super.getDescription().
                return "Build Type: release" + SEPARATOR + SEPARATOR +
                        "Build Commit: 1548f25" + SEPARATOR +
                        "User Locale: " + Locale.getDefault() + SEPARATOR +
                        "=================================" + SEPARATOR +
                        super.getDescription();
            }
        });
    }

}
