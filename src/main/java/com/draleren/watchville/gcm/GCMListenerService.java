/*
 * Turns push messages into stored cards and, for article cards, system notifications. Two payload
 * formats are recognised by their keys, and both end in handleNotification, which reads the type,
 * builds a card from a card object or an older feed and post pair, saves it and posts a
 * notification keyed by type and card id. Any exception from parsing or posting is caught and
 * logged in onMessageReceived rather than thrown.
 */
package com.draleren.watchville.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.draleren.watchville.R;
import com.draleren.watchville.app.MainActivity;

import app.content.Card;
import app.content.ContentDatabase;

import app.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.gcm.GcmListenerService;

import app.common.JsonUtils;

public class GCMListenerService extends GcmListenerService {

    private static final String TAG = GCMRegistrationService.class.getSimpleName();
    private NotificationManager notificationManager;
    /**
     * Set in onCreate; every card parsed from a message is saved here, even when no notification
     * is shown.
     */
    private ContentDatabase notificationStore;


    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        try {
            // The format is chosen by which key pair is present, the first pair checked first; a
            // message with neither pair is only logged.
            if (data.containsKey("alert") && data.containsKey("custom")) {
                DebugLog.logDebug(TAG, "Received OneSignal notification.");
                handleOneSignalNotification(data);
            } else if (data.containsKey("com.draleren.notification.alert") && data.containsKey("com.draleren.notification.data")) {
                DebugLog.logDebug(TAG, "Received legacy notification.");
                handleLegacyNotification(data);
            } else {
                DebugLog.logDebug(TAG, "Received unsupported message.");
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "Failed to handle GCM message!", e);
        }

    }

    private void handleOneSignalNotification(Bundle data) throws JSONException {
        String alertMessage = data.getString("alert");
        // A missing custom key falls back to an empty object.
        String payloadData = data.getString("custom", "{}");
        JSONObject customData = new JSONObject(payloadData);
        // getJSONObject throws when "a" is missing, and onMessageReceived catches and logs that.
        JSONObject frontEndData = customData.getJSONObject("a");

        handleNotification(alertMessage, frontEndData);
    }

    private void handleLegacyNotification(Bundle data) throws JSONException {
        String alert = data.getString("com.draleren.notification.alert");
        String payload = data.getString("com.draleren.notification.data", "{}");
        handleNotification(alert, new JSONObject(payload));
    }

    private void handleNotification(String alert, JSONObject data) throws JSONException {
        // Messages without alert text, without data or without a type are dropped before any card
        // is built or saved.
        if (TextUtils.isEmpty(alert) || JsonUtils.isNullOrEmpty(data)) {
            return;
        }

        String type = JsonUtils.optString(data, "type");

        if (TextUtils.isEmpty(type)) {
            return;
        }

        JSONObject actualCardData = data.optJSONObject("card");

        // Older payloads carry a feed and a post instead of a card; build the card from them.
        if (JsonUtils.isNullOrEmpty(actualCardData)) {
            JSONObject feed = data.optJSONObject("feed");
            JSONObject post = data.optJSONObject("post");

            if (!JsonUtils.isNullOrEmpty(feed) && !JsonUtils.isNullOrEmpty(post)) {
                String feedId = JsonUtils.optString(feed, "id");
                String postId = JsonUtils.optString(post, "id");

                String feedTitle = JsonUtils.optString(feed, "title");
                String postTitle = JsonUtils.optString(post, "title");

                JSONObject action = new JSONObject();
                action.put("type", "article-web");
                action.put("url", JsonUtils.optString(post, "viewer_url"));
                action.put("share_url", JsonUtils.optString(post, "share_url"));
                action.put("title", feedTitle);

                JSONObject message = new JSONObject();
                message.put("title", postTitle);

                JSONObject metadata = new JSONObject();
                metadata.put("feed_id", feedId);
                metadata.put("published_at", JsonUtils.optString(post, "published_at"));

                // Without a post id the built card has no id key.
                actualCardData = new JSONObject();

                if (!TextUtils.isEmpty(postId)) {
                    actualCardData.put("id", "post-" + postId);
                }

                actualCardData.put("type", "post");
                actualCardData.put("action", action);
                actualCardData.put("message", message);
                actualCardData.put("metadata", metadata);
                actualCardData.put("source_name", feedTitle);
                actualCardData.put("image", JsonUtils.optString(post, "hero_image_url"));
            }
        }

        // A null card ends handling before anything is saved or shown.
        Card card = Card.fromJson(this, actualCardData);

        if (card == null) {
            return;
        }

        notificationStore.saveCard(card);

        // Only article-web cards produce a notification; other cards stay saved but silent.
        if (!(card.getAction() instanceof Card.ArticleWebAction)) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setAutoCancel(true);
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(0xff3b3b35);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        // Tapping opens the intent built from the type and card, and auto-cancel then removes the
        // notification.
        builder.setContentIntent(MainActivity.createNotificationIntent(this, type, card));

        // Types other than these three leave the notification without a content title.
        switch (type) {
            case "breaking-news":
                builder.setContentTitle(getString(R.string.breaking_news));
                break;
            case "story-of-the-day":
                builder.setContentTitle(getString(R.string.story_of_the_day));
                break;
            case "new-story":
                builder.setContentTitle(getString(R.string.new_story));
                break;
        }

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
        // Tag and id together identify the notification, so a later message with the same type and
        // card id replaces the shown one instead of adding another.
        notificationManager.notify(type, card.getId().hashCode(), builder.build());

    }

    /**
     * The store and notification manager are created here, before any message is handled.
     */
    @Override public void onCreate() {
        super.onCreate();
        notificationStore = ContentDatabase.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
