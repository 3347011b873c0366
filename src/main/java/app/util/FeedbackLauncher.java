package app.util;

import android.content.Context;

import app.settings.NewsSettings;

import java.util.Locale;

public class FeedbackLauncher {

    public static void initFeedback(Context context) {
        // The application context is captured, so the callback does not keep an activity alive.
        final Context appContext = context.getApplicationContext();

        g3.b_2.l(appContext, "YOUR_CRASH_REPORTING_APP_ID", new g3.c_2() {

            @Override
            public boolean p() {
                return true;
            }

            @Override
            public String e() {
                return NewsSettings.getUserIdentifier(appContext);
            }

            @Override
            public String c() {
                String SEPARATOR = System.getProperty("line.separator");

                // Puts build and locale lines and a divider in front of the text from super.c().
                return "Build Type: release" + SEPARATOR + SEPARATOR +
                        "Build Commit: 1548f25" + SEPARATOR +
                        "User Locale: " + Locale.getDefault() + SEPARATOR +
                        "=================================" + SEPARATOR +
                        super.c();
            }
        });
    }

}
