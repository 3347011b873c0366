/*
 * Handles push messages handed over by the wakeful receiver: it parses a JSON data string from the
 * intent extras, saves any feed and post it contains through the shared ContentStore, and, when a
 * type, post and feed are all present, shows a notification whose tap target is built by
 * MainActivity from them. The store and notification manager are set in onCreate, which runs
 * before onHandleIntent. Every path ends with completeWakefulIntent, releasing the wake lock the
 * receiver took.
 */
package com.draleren.watchville.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.draleren.watchville.R;
import com.draleren.watchville.app.MainActivity;
import com.draleren.watchville.data.ContentStore;
import com.draleren.watchville.data.Feed;
import com.draleren.watchville.data.Post;
import com.draleren.watchville.util.JsonUtils;
import com.draleren.watchville.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {

    private ContentStore store;
    private NotificationManager notificationManager;
    
    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = ContentStore.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // Without extras there is nothing to parse. Every exit path of this method, including this
        // one, calls GCMBroadcastReceiver.completeWakefulIntent with the intent.
        if (extras == null || extras.isEmpty()) {
            GCMBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        
        String alert = extras.getString("com.draleren.notification.alert");
        
        // extractPayload never returns null, so a missing or malformed data string yields an empty
        // object and the checks below end the call without a notification.
        JSONObject payload = extractPayload(extras);
        Logger.log("GCMIntentService", "Received JSON Payload:\n" + payload.toString());
        
        Feed feed = null;
        JSONObject feedJson = payload.optJSONObject("feed");
        // Building a feed or post also saves it, before the type check, so objects are stored even
        // when no notification follows.
        if (feedJson != null) feed = buildFeed(feedJson);
        
        Post post = null;
        JSONObject postJson = payload.optJSONObject("post");
        if (postJson != null) post = buildPost(postJson);
        
        String type = JsonUtils.getString(payload, "type");

        // For example, a payload holding a feed and a post but no "type" leaves both saved yet
        // shows nothing.
        if (TextUtils.isEmpty(type) || post == null || feed == null) {
            GCMBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        
        // notify the user
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentText(alert);
        builder.setTicker(alert);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(0xff3b3b35);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setContentIntent(MainActivity.createNotificationIntent(this, type, post, feed));
        
        // Any type other than these three leaves the title unset, but the notification is still
        // shown.
        switch (type) {
        case "new-story":
            builder.setContentTitle(getString(R.string.new_story));
            break;
            
        case "breaking-news":
            builder.setContentTitle(getString(R.string.breaking_news));
            break;
            
        case "story-of-the-day":
            builder.setContentTitle(getString(R.string.story_of_the_day));
        }

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
        // Tag and id together identify the notification, so a later message with the same type and
        // post id replaces the earlier one; the cast keeps only the low 32 bits of the long id.
        notificationManager.notify(type, (int) post.getId(), builder.build());
        
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    private JSONObject extractPayload(Bundle extras) {
        // An absent data key falls back to an empty JSON object.
        String payload = extras.getString("com.draleren.notification.data", "{}");
        JSONObject json;
        
        try {
            json = new JSONObject(payload);
        }
        catch (JSONException e) {
            json = new JSONObject();
        }
        
        return json;
    }
    
    private Feed buildFeed(JSONObject json) {
        Feed feed = new Feed(json);
        store.saveFeed(feed);
        return feed;
    }
    
    private Post buildPost(JSONObject json) {
        Post post = new Post(json);
        store.savePost(post);
        return post;
    }
    
}
