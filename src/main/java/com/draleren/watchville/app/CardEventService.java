package com.draleren.watchville.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.WatchvilleApiClient;
import app.util.DebugLog;

/**
 * Handles reporting card click and view events to the server.
 */
public class CardEventService extends IntentService {

    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = CardEventService.class.getSimpleName();

    private WatchvilleApiClient api;

    public CardEventService() {
        // IntentService uses this name for its worker thread.
        super(CardEventService.class.getName());
    }

    /**
     * Reports a series of card clicks to the server.
     *
     * @param context        A {@link Context} to start the event service from.
     * @param cardIdentifier The identifier of the card, or set of cards, that were clicked.
     */
    public static void reportClick(Context context, String... cardIdentifier) {
        startEventService(context, "click", cardIdentifier);
    }

    /**
     * Reports a series of card views to the server.
     *
     * @param context        A {@link Context} to start the event service from.
     * @param cardIdentifier The identifier of the card, or set of cards, that were viewed.
     */
    public static void reportViews(Context context, Set<String> cardIdentifier) {
        // Extras carry a String[], so the set is copied into an array. An empty set gives an empty
        // array, which onHandleIntent drops without sending a request.
        reportView(context, cardIdentifier.toArray(new String[cardIdentifier.size()]));
    }

    /**
     * Reports a series of card views to the server.
     *
     * @param context        A {@link Context} to start the event service from.
     * @param cardIdentifier The identifier of the card, or set of cards, that were viewed.
     */
    public static void reportView(Context context, String... cardIdentifier) {
        startEventService(context, "view", cardIdentifier);
    }

    /**
     * Clicks and views share one intent shape. The extra keys here must match the ones read in
     * onHandleIntent.
     */
    private static void startEventService(Context context,
                                          String eventName,
                                          String... cardIdentifier) {
        Intent intent = new Intent(context, CardEventService.class);
        intent.putExtra("watchville:event", eventName);
        intent.putExtra("watchville:identifiers", cardIdentifier);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is obtained here rather than in the constructor, because the service has no
        // usable Context before onCreate.
        api = WatchvilleApiClient.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            String event = extras.getString("watchville:event");
            String[] identifiers = extras.getStringArray("watchville:identifiers");
            if (identifiers != null && identifiers.length > 0) {
                try {
                    sendEvent(event, identifiers);
                } catch (JSONException e) {
                    // A JSON error is only logged, and the event is dropped.
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendEvent(String eventName, String[] identifiers) throws JSONException {
        JSONArray array = new JSONArray();
        for (String identifier : identifiers) {
            array.put(identifier);
        }

        // Builds a body like {"event":{"type":"view","cards":["a","b"]}}, with the identifiers in
        // the order given.
        JSONObject eventJson = new JSONObject();
        eventJson.put("type", eventName);
        eventJson.put("cards", array);

        JSONObject body = new JSONObject();
        body.put("event", eventJson);

        DebugLog.logDebug(TAG, body.toString());

        // The null callback means the server's reply is not observed here, and a failed post is
        // not retried.
        api.postCardEvents(body, null);
    }
}
