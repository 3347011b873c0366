/*
 * Sends analytics events through the Facebook AppEventsLogger. Each public log method packs a
 * content type and id, or a screen name, into a Bundle. It then passes that Bundle and an event
 * name to logEvent, which creates a new logger for each call. The activate, deactivate and stop
 * methods pass app lifecycle changes to the SDK's static methods.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public final class FacebookLogger {

    private static void logEvent(Context context, String event, Bundle params) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        // When the SDK returns no logger, the event is dropped instead of throwing.
        if (logger != null) {
            logger.logEvent(event, params);
        }
    }

    public static void logOpenedRemoteNotification(Context context, String contentType, String contentId) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);

        logEvent(context, "Opened Remote Notification", params);
    }

    public static void logSharedItem(Context context, String contentType, String contentId) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);

        logEvent(context, "Shared Item", params);
    }

    public static void logContentView(Context context, String contentType, String contentId) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);

        // Uses the SDK's standard content-view event name, unlike the custom event names in the
        // other methods.
        logEvent(context, "fb_mobile_content_view", params);
    }

    public static void logScreenView(Context context, String screenName) {
        Bundle params = new Bundle();
        // The screen name goes under a custom key, not an fb_ prefixed parameter.
        params.putString("Screen Name", screenName);

        logEvent(context, "Viewed Screen", params);
    }

    public static void deactivateApp(Context context) {
        AppEventsLogger.deactivateApp(context);
    }

    public static void activateApp(Context context) {
        AppEventsLogger.activateApp(context);
    }

    /**
     * The context argument is not used, because onContextStop takes no parameters.
     */
    public static void stopLogging(Context context) {
        AppEventsLogger.onContextStop();
    }
}
