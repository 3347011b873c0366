package app.api;

import android.content.Context;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.Card;
import app.content.ContentDatabase;
import app.content.Feed;
import app.settings.NewsSettings;
import app.settings.RemoteSettings;
import app.util.AppInfo;
import app.util.MainThreadBus;

/**
 * The app's API client, one per process. Every request carries defaultHeaders; every callback
 * runs on the main thread, and a null callback is allowed.
 */
public class WatchvilleApiClient
{
    public static final String BASE_URL = "http://api.newsapp.example";
    public static final String USER_IDENTIFIER_HEADER = "X-User-Identifier";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static WatchvilleApiClient instance;

    private final Context context;
    private final OkHttpClient http = new OkHttpClient();

    private WatchvilleApiClient(Context context)
    {
        this.context = context;
    }

    public static synchronized WatchvilleApiClient getInstance(Context context)
    {
        // A new application (a new process, or a new test under Robolectric) gets a new client.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new WatchvilleApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The app's user agent and the user identifier the API keys its settings by.
     */
    public static Map<String, String> defaultHeaders(Context context)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", AppInfo.getUserAgent());
        headers.put(USER_IDENTIFIER_HEADER, NewsSettings.getUserIdentifier(context));
        return headers;
    }

    /* Cards */

    /**
     * Loads a page of cards from path (e.g. "/v2/cards") with the query; the cards are stored in
     * ContentDatabase before the page is handed on.
     */
    public Call getCards(String path, Map<String, String> query, final CursorPageCallback callback)
    {
        return enqueue(request(path, query).build(), new JsonResponseCallback()
        {
            @Override
            public void onSuccess(Response response, JSONObject json)
            {
                JSONObject cursors = json.optJSONObject("cursors");
                CursorPage page = new CursorPage(saveCards(json.optJSONArray("cards")),
                        cursors != null ? cursors.optString("top", null) : null,
                        cursors != null ? cursors.optString("bottom", null) : null);
                if (callback != null) callback.onPageResults(response, page);
            }

            @Override
            public void onFailure(Request request, IOException exception)
            {
                if (callback != null) callback.onFailure(request, exception);
            }
        });
    }

    public void postCardEvents(JSONObject body, JsonResponseCallback callback)
    {
        send("POST", "/v2/cards/events", body, callback);
    }

    /* Search */

    public void searchFirstPage(String query, SearchCallback callback)
    {
        searchCards(query, 1, callback);
    }

    /**
     * Loads page number page (from 1) of the cards matching query; the cards are stored in
     * ContentDatabase.
     */
    public void searchCards(String query, final int page, final SearchCallback callback)
    {
        Map<String, String> params = new HashMap<>();
        params.put("q", query);
        params.put("page", String.valueOf(page));
        enqueue(request("/v2/search", params).build(), new JsonResponseCallback()
        {
            @Override
            public void onSuccess(Response response, JSONObject json)
            {
                IdPage ids = new IdPage(saveCards(json.optJSONArray("cards")), json.optInt("page", page));
                if (callback != null) callback.onSearchResults(response, ids);
            }

            @Override
            public void onFailure(Request request, IOException exception)
            {
                if (callback != null) callback.onFailure(request, exception);
            }
        });
    }

    /* Feeds */

    /**
     * Stores the API's feeds, deletes the others and posts FeedsUpdatedEvent.
     */
    public void fetchFeeds(final JsonResponseCallback callback)
    {
        enqueue(request("/v2/feeds", null).build(), new Forward(callback)
        {
            @Override
            public void onSuccess(Response response, JSONObject json)
            {
                ContentDatabase database = ContentDatabase.getInstance(context);
                JSONArray feeds = json.optJSONArray("feeds");
                Set<String> ids = new HashSet<>();
                for (int i = 0; feeds != null && i < feeds.length(); i++)
                {
                    JSONObject feedJson = feeds.optJSONObject(i);
                    if (feedJson == null) continue;
                    Feed feed = new Feed(feedJson);
                    database.saveFeed(feed);
                    ids.add(feed.getId());
                }
                database.deleteFeedsExcept(ids);
                MainThreadBus.getInstance().post(new FeedsUpdatedEvent());
                super.onSuccess(response, json);
            }
        });
    }

    /* User */

    /**
     * Puts the user's settings from the API into RemoteSettings.
     */
    public void fetchUser(final JsonResponseCallback callback)
    {
        enqueue(request("/v2/user", null).build(), new Forward(callback)
        {
            @Override
            public void onSuccess(Response response, JSONObject json)
            {
                JSONObject settings = json.optJSONObject("settings");
                if (settings != null)
                {
                    RemoteSettings.getInstance(context).setSettings(settings);
                }
                super.onSuccess(response, json);
            }
        });
    }

    public void setStoryOfDayNotifications(boolean on, JsonResponseCallback callback)
    {
        changeSettings(setting("story-of-the-day-notifications", on), callback);
    }

    public void setBreakingNewsNotifications(boolean on, JsonResponseCallback callback)
    {
        changeSettings(setting("breaking-news-notifications", on), callback);
    }

    public void setNewStoryNotifications(boolean on, JsonResponseCallback callback)
    {
        changeSettings(setting("new-story-notifications", on), callback);
    }

    public void setFeedSubscribed(Feed feed, boolean on, JsonResponseCallback callback)
    {
        changeSettings(setting("feeds", setting(feed.getId(), on)), callback);
    }

    public void setFeedNotified(Feed feed, boolean on, JsonResponseCallback callback)
    {
        changeSettings(setting("notifications", setting(feed.getId(), on)), callback);
    }

    public void registerDevice(String token, JsonResponseCallback callback)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("token", token);
            body.put("platform", "android");
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        send("POST", "/v2/devices", body, callback);
    }

    /**
     * Changes the named settings of the user on the API (nested maps such as "feeds" are merged
     * by key).
     */
    private void changeSettings(JSONObject changes, JsonResponseCallback callback)
    {
        send("PUT", "/v2/user/settings", changes, callback);
    }

    private static JSONObject setting(String name, Object value)
    {
        try
        {
            return new JSONObject().put(name, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /* Requests */

    private List<String> saveCards(JSONArray cards)
    {
        ContentDatabase database = ContentDatabase.getInstance(context);
        List<String> ids = new ArrayList<>();
        for (int i = 0; cards != null && i < cards.length(); i++)
        {
            JSONObject cardJson = cards.optJSONObject(i);
            Card card = cardJson != null ? Card.fromJson(context, cardJson) : null;
            if (card != null)
            {
                database.saveCard(card);
                ids.add(card.getId());
            }
        }
        return ids;
    }

    private Request.Builder request(String path, Map<String, String> query)
    {
        HttpUrl.Builder url = HttpUrl.parse(BASE_URL + path).newBuilder();
        if (query != null)
        {
            for (Map.Entry<String, String> entry : query.entrySet())
            {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        Request.Builder builder = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : defaultHeaders(context).entrySet())
        {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    private Call send(String method, String path, JSONObject body, JsonResponseCallback callback)
    {
        Request request = request(path, null).method(method, RequestBody.create(JSON, body.toString())).build();
        return enqueue(request, callback != null ? callback : new JsonResponseCallback() {});
    }

    private Call enqueue(Request request, final JsonResponseCallback callback)
    {
        final Call call = http.newCall(request);
        callback.call = call;
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Request request, IOException exception)
            {
                callback.deliver(request, null, null, exception);
            }

            @Override
            public void onResponse(Response response)
            {
                callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Hands the outcome on to a caller's callback, which may be null.
     */
    private static class Forward extends JsonResponseCallback
    {
        private final JsonResponseCallback target;

        Forward(JsonResponseCallback target)
        {
            this.target = target;
        }

        @Override
        public void onSuccess(Response response, JSONObject json)
        {
            if (target != null) target.onSuccess(response, json);
        }

        @Override
        public void onFailure(Request request, IOException exception)
        {
            if (target != null) target.onFailure(request, exception);
        }
    }

    public interface CursorPageCallback
    {
        void onPageResults(Response response, CursorPage page);

        void onFailure(Request request, IOException exception);
    }

    public interface SearchCallback
    {
        void onSearchResults(Response response, IdPage page);

        void onFailure(Request request, IOException exception);
    }

    /**
     * Posted on MainThreadBus after fetchFeeds has stored the feeds.
     */
    public static class FeedsUpdatedEvent
    {
    }
}
