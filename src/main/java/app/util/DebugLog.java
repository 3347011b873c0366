/*
 * Offers logging entry points whose bodies do nothing, so calls have no effect.
 */
package app.util;

public class DebugLog {

    // No-op.
    public static void logDebug(String tag, String message) {
    }

    // No-op.
    public static void logError(String tag, String message, Throwable t) {
    }
}
