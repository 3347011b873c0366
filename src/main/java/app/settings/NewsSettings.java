/*
 * Static accessors for news-related values in the app's default SharedPreferences, each under a
 * fixed string key. A cached CursorPage is stored as JSON text, the scope as an enum ordinal, and
 * the source and digital-clock flag directly. A random user identifier is created and stored the
 * first time it is asked for. Each write goes through a save helper that logs the key and value
 * and then calls apply.
 */
package app.settings;

import app.util.DebugLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.CursorPage;
import app.content.Scope;

public class NewsSettings {

    public static final String NEWS_CACHE_KEY = "watchville:news:cache";
    public static final String NEWS_SCOPE_KEY = "watchville:news:scope";
    public static final String NEWS_SOURCE_KEY = "watchville:news:source";
    public static final String USER_IDENTIFIER_KEY = "watchville:user_identifier";
    public static final String DIGITAL_CLOCK_MODE_KEY = "watchville:digital_clock_mode";


    /* News Cache */
    public static CursorPage getNewsCache(Context context) {
        // Returns null when no cache is stored or the stored string is empty. Text that fails to
        // parse throws a RuntimeException rather than returning null.
        SharedPreferences preferences = getPreferences(context);
        String jsonString = preferences.getString(NEWS_CACHE_KEY, null);

        CursorPage cache = null;
        if ( !TextUtils.isEmpty(jsonString) ) {
            try {
                JSONObject json = new JSONObject(jsonString);
                cache = new CursorPage(json);
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
        return cache;
    }

    public static void setNewsCache(Context context, CursorPage cache) {
        // The cache must not be null, since toJson is called on it. A serialization failure is
        // rethrown unchecked.
        try {
            JSONObject json = cache.toJson();
            saveJson(context, NEWS_CACHE_KEY, json);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /* News Scope */
    public static Scope getNewsScope(Context context, Scope defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        // The value -1 marks an absent key. A stored value is the ordinal written by setNewsScope,
        // so Scope.fromIndex must map ordinals back; for example, stored 2 is passed to
        // fromIndex(2).
        int scopeIndex = preferences.getInt(NEWS_SCOPE_KEY, -1);
        if (scopeIndex != -1) {
            return Scope.fromIndex(scopeIndex);
        } else {
            return defaultValue;
        }
    }

    public static void setNewsScope(Context context, Scope scope) {
        // Only the ordinal is stored, so reordering Scope constants changes what previously saved
        // values mean.
        saveInt(context, NEWS_SCOPE_KEY, scope.ordinal());
    }

    /* News Source */
    public static String getNewsSource(Context context, String defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        // defaultValue is returned only when the key has never been written.
        return preferences.getString(NEWS_SOURCE_KEY, defaultValue);
    }

    public static void setNewsSource(Context context, String source) {
        saveString(context, NEWS_SOURCE_KEY, source);
    }

    /* Watch Style */

    public static void setDigitalClockMode(Context context, boolean isDigitalClock) {
        saveBoolean(context, DIGITAL_CLOCK_MODE_KEY, isDigitalClock);
    }

    public static boolean isDigitalClockMode(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Reads false until setDigitalClockMode has stored a value.
        return preferences.getBoolean(DIGITAL_CLOCK_MODE_KEY, false);
    }

    /* User Identifier (randomly generated when first requested) */

    public static String getUserIdentifier(Context context) {
        SharedPreferences preferences = getPreferences(context);

        String userIdentifier = preferences.getString(USER_IDENTIFIER_KEY, null);
        // A missing or empty value triggers generation, so once a UUID is stored every later call
        // returns that same string.
        if (TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = UUID.randomUUID().toString();
            preferences.edit().putString(USER_IDENTIFIER_KEY, userIdentifier).apply();
        }

        return userIdentifier;
    }

    /* Helpers to save preferences */

    private static SharedPreferences getPreferences(Context context) {
        // Uses the application context, so the preferences lookup does not depend on the caller's
        // context.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Stores the JSON text, which getNewsCache parses back into a CursorPage.
     */
    private static void saveJson(Context context, String key, JSONObject json) {
        saveString(context, key, json.toString());
    }

    private static void saveInt(Context context, String key, int value) {
        DebugLog.logDebug("LocalSettings", "Setting " + key + " = " + value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void saveBoolean(Context context, String key, boolean value) {
        DebugLog.logDebug("LocalSettings", "Setting " + key + " = " + value);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void saveString(Context context, String key, String value) {
        DebugLog.logDebug("LocalSettings", "Setting " + key + " = " + value);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
