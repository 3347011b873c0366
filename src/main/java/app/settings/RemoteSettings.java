/*
 * Process-wide singleton holding one JSONObject of settings, mirrored as a single JSON string in
 * default SharedPreferences. The object is loaded lazily on the first getSettings call. Each
 * mutation changes the in-memory object and then rewrites the whole string. Per-feed flags live in
 * nested "feeds" and "notifications" objects keyed by feed id; named notification switches are
 * top-level booleans.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;
import app.content.Feed;

public class RemoteSettings {
    /**
     * Created on the first getInstance call; the synchronized accessor ensures only one instance
     * is built.
     */
    private static RemoteSettings instance;

    private SharedPreferences preferences;
    private JSONObject settings;

    public static synchronized RemoteSettings getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteSettings(context.getApplicationContext());
        }
        return instance;
    }

    private RemoteSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void loadSettings() {
        // A missing key yields "{}", and unparsable text falls back to an empty object, so loading
        // never fails on bad stored data.
        String jsonString = preferences.getString("watchville:settings:remote", "{}");
        try {
            settings = new JSONObject(jsonString);
        } catch (JSONException ex) {
            settings = new JSONObject();
        }
    }

    private void saveSettings() {
        SharedPreferences.Editor editor = preferences.edit();
        // A null settings object removes the stored key, so the next getSettings reload starts
        // from "{}".
        if (settings != null) {
            editor.putString("watchville:settings:remote", settings.toString());
        } else {
            editor.remove("watchville:settings:remote");
        }
        editor.apply();
    }

    /* Settings */

    public JSONObject getSettings() {
        // Also reloads after setSettings(null), which then gives an empty object.
        if (settings == null) {
            loadSettings();
        }
        return settings;
    }


    public boolean isFeedEnabled(Feed feed) {
        JSONObject feeds = getSettings().optJSONObject("feeds");
        // Returns false when JsonUtils.isEmpty reports the "feeds" object empty. Otherwise the
        // feed id is looked up as a string, and optBoolean gives false for an absent key.
        if (!JsonUtils.isEmpty(feeds)) {
            return feeds.optBoolean(String.valueOf(feed.getId()));
        }
        return false;
    }

    public boolean isNotificationEnabled(Feed feed) {
        JSONObject notifications = getSettings().optJSONObject("notifications");
        if (!JsonUtils.isEmpty(notifications)) {
            return notifications.optBoolean(String.valueOf(feed.getId()));
        }
        return false;
    }

    public void putSetting(String name, Object value) {
        try {
            // The shared object is changed in place, and it is saved only when put succeeds. The
            // JSONException is rethrown as IllegalArgumentException.
            getSettings().put(name, value);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        saveSettings();
    }

    public void setFeedEnabled(Feed feed, boolean value) {
        // An existing "feeds" object is modified in place and then stored again through
        // putSetting, which persists it. For example, feed id 42 with true yields
        // {"feeds":{"42":true}}.
        JSONObject feeds = getSettings().optJSONObject("feeds");
        if (feeds == null) {
            feeds = new JSONObject();
        }
        try {
            feeds.put(String.valueOf(feed.getId()), value);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        putSetting("feeds", feeds);
    }

    public void setNotificationEnabled(Feed feed, boolean value) {
        JSONObject notifications = getSettings().optJSONObject("notifications");
        if (notifications == null) {
            notifications = new JSONObject();
        }
        try {
            notifications.put(String.valueOf(feed.getId()), value);
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        putSetting("notifications", notifications);
    }

    public void setSettings(JSONObject settings) {
        // Replaces the whole cached object and persists it; passing null clears the stored key.
        this.settings = settings;
        saveSettings();
    }

    /* User Settings */

    public boolean getBooleanSetting(String settingName) {
        // optBoolean gives false for a missing or non-boolean value.
        return getSettings().optBoolean(settingName);
    }

    public boolean isBreakingNewsNotifications() {
        return getBooleanSetting("breaking-news-notifications");
    }

    public boolean isNewStoryNotifications() {
        return getBooleanSetting("new-story-notifications");
    }

    public boolean isStoryOfTheDayNotifications() {
        return getBooleanSetting("story-of-the-day-notifications");
    }

    /* User Settings Setters */

    public void setBreakingNewsNotifications(boolean value) {
        // Each setter persists at once through putSetting.
        putSetting("breaking-news-notifications", value);
    }

    public void setNewStoryNotifications(boolean value) {
        putSetting("new-story-notifications", value);
    }

    public void setStoryOfTheDayNotifications(boolean value) {
        putSetting("story-of-the-day-notifications", value);
    }
}
