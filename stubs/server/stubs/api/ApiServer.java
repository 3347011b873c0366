/*
 * Stand-in for the Watchville API server (http://api.newsapp.example, hosts-file mapped to
 * 127.0.0.1), the server that app.api.WatchvilleApiClient calls. JDK HTTP server on port 80;
 * state in memory, seeded from stubs/server/stubs/api/data.json with card dates relative to the
 * server's start. Prints each request it serves.
 */
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer
{
    public static final int PAGE_SIZE = 10;
    private static final String DATA_FILE = "stubs/server/stubs/api/data.json";
    private static final long HOUR = 3600_000L;
    private static final Pattern FEED_CARDS = Pattern.compile("/v2/feeds/([^/]+)/cards");

    private static HttpServer server;
    private static long startedAt;
    private static JSONObject data;
    /** Cards as the app reads them, newest first. */
    private static final List<JSONObject> cards = new ArrayList<>();
    private static final Set<String> videos = new HashSet<>();
    private static final Map<String, JSONObject> userSettings = new HashMap<>();
    private static final Map<String, List<String>> devices = new LinkedHashMap<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static int failStatus;

    public static void main(String[] args) throws Exception
    {
        ensureStarted();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once; does nothing when it runs already (here or in an earlier
     * instance that holds port 80).
     */
    public static synchronized void ensureStarted()
    {
        if (server != null) return;
        try
        {
            load();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            http.createContext("/", ApiServer::handle);
            http.start();
            server = http;
            System.out.println("ApiServer: listening on port 80");
        }
        catch (BindException e)
        {
            System.out.println("ApiServer: port 80 is taken, assuming an earlier instance serves it");
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /* Test controls */

    /** 0 serves normally; any other status is the answer to every request. */
    public static synchronized void failWith(int status)
    {
        failStatus = status;
    }

    /** Forgets recorded events, devices, requests and user settings, and serves normally. */
    public static synchronized void reset()
    {
        failStatus = 0;
        events.clear();
        devices.clear();
        requests.clear();
        userSettings.clear();
    }

    /** The posted card events, e.g. {"type":"view","cards":["post-101"]}. */
    public static synchronized List<JSONObject> events()
    {
        return new ArrayList<>(events);
    }

    /** Registered push tokens by user identifier. */
    public static synchronized Map<String, List<String>> devices()
    {
        return new LinkedHashMap<>(devices);
    }

    /** The served requests, e.g. "GET /v2/cards?context=popular&period=today". */
    public static synchronized List<String> requests()
    {
        return new ArrayList<>(requests);
    }

    /** A copy of a user's settings, or null for a user the server has not seen. */
    public static synchronized JSONObject settings(String user)
    {
        try
        {
            return userSettings.containsKey(user) ? new JSONObject(userSettings.get(user).toString()) : null;
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /* Requests */

    private static synchronized void handle(HttpExchange exchange) throws IOException
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = method + " " + path + (query != null ? "?" + query : "");
        String user = exchange.getRequestHeaders().getFirst("X-User-Identifier");
        requests.add(line);

        int status = 200;
        JSONObject reply;
        try
        {
            byte[] body;
            try (InputStream in = exchange.getRequestBody())
            {
                body = in.readAllBytes();
            }
            Map<String, String> params = parseQuery(query);
            Matcher feedCards = FEED_CARDS.matcher(path);

            if (failStatus != 0)
            {
                status = failStatus;
                reply = new JSONObject().put("error", "failing on purpose");
            }
            else if ("GET".equals(method) && path.equals("/v2/cards"))
            {
                reply = cardPage(select(null, user, params), params);
            }
            else if ("GET".equals(method) && feedCards.matches())
            {
                reply = cardPage(select(feedCards.group(1), user, params), params);
            }
            else if ("GET".equals(method) && path.equals("/v2/feeds"))
            {
                reply = new JSONObject().put("feeds", data.getJSONArray("feeds"));
            }
            else if ("GET".equals(method) && path.equals("/v2/search"))
            {
                reply = search(params.getOrDefault("q", ""), Integer.parseInt(params.getOrDefault("page", "1")));
            }
            else if ("GET".equals(method) && path.equals("/v2/user"))
            {
                reply = new JSONObject().put("id", user).put("settings", userSettings(user));
            }
            else if ("PUT".equals(method) && path.equals("/v2/user/settings"))
            {
                JSONObject settings = userSettings(user);
                JSONObject changes = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (Iterator<String> keys = changes.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    Object value = changes.get(key);
                    JSONObject old = settings.optJSONObject(key);
                    if (value instanceof JSONObject && old != null)
                    {
                        for (Iterator<String> inner = ((JSONObject) value).keys(); inner.hasNext(); )
                        {
                            String name = inner.next();
                            old.put(name, ((JSONObject) value).get(name));
                        }
                    }
                    else
                    {
                        settings.put(key, value);
                    }
                }
                reply = new JSONObject().put("settings", settings);
            }
            else if ("POST".equals(method) && path.equals("/v2/cards/events"))
            {
                JSONObject event = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("event");
                events.add(event);
                reply = new JSONObject().put("event", event);
            }
            else if ("POST".equals(method) && path.equals("/v2/devices"))
            {
                String token = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("token");
                devices.computeIfAbsent(user, key -> new ArrayList<>()).add(token);
                reply = new JSONObject().put("token", token);
            }
            else
            {
                status = 404;
                reply = new JSONObject().put("error", "no such endpoint");
            }
        }
        catch (JSONException | RuntimeException e)
        {
            status = 400;
            reply = new JSONObject();
        }

        System.out.println("ApiServer: " + line + " (user " + user + ") -> " + status);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * The cards of one feed, or of the user's subscribed feeds with the ads and promotions; with
     * context=popular the posts of the period by total views, with context=video the video posts.
     */
    private static List<JSONObject> select(String feedId, String user, Map<String, String> params) throws JSONException
    {
        JSONObject subscribed = userSettings(user).optJSONObject("feeds");
        String context = params.get("context");
        long period = "today".equals(params.get("period")) ? 24 : "week".equals(params.get("period")) ? 24 * 7 : 24 * 30;
        List<JSONObject> selected = new ArrayList<>();

        for (JSONObject card : cards)
        {
            JSONObject metadata = card.optJSONObject("metadata");
            if (feedId != null && (metadata == null || !feedId.equals(metadata.getString("feed_id")))) continue;
            if (feedId == null && metadata != null && subscribed != null && !subscribed.optBoolean(metadata.getString("feed_id"), true)) continue;
            if (context != null && metadata == null) continue;
            if ("video".equals(context) && !videos.contains(card.getString("id"))) continue;
            if ("popular".equals(context) && parseDate(metadata.getString("published_at")) < startedAt - period * HOUR) continue;
            selected.add(card);
        }

        if ("popular".equals(context))
        {
            selected.sort(Comparator.comparingInt((JSONObject card) -> -card.optJSONObject("metadata").optInt("total_views")));
        }
        return selected;
    }

    /**
     * A page of at most PAGE_SIZE cards: the first ones, those after the card "until" names, or
     * those just before the card "since" names. The top cursor is the page's first card (since
     * when empty), the bottom cursor its last card while more follow.
     */
    private static JSONObject cardPage(List<JSONObject> list, Map<String, String> params) throws JSONException
    {
        String since = params.get("since");
        String until = params.get("until");
        int from = 0;
        int to = Math.min(PAGE_SIZE, list.size());
        if (until != null)
        {
            from = indexOf(list, until) < 0 ? list.size() : indexOf(list, until) + 1;
            to = Math.min(from + PAGE_SIZE, list.size());
        }
        else if (since != null)
        {
            to = Math.max(indexOf(list, since), 0);
            from = Math.max(to - PAGE_SIZE, 0);
        }

        JSONObject cursors = new JSONObject();
        cursors.put("top", from < to ? list.get(from).getString("id") : since);
        cursors.put("bottom", from < to && to < list.size() ? list.get(to - 1).getString("id") : null);
        return new JSONObject().put("cards", toArray(list.subList(from, to))).put("cursors", cursors);
    }

    private static JSONObject search(String query, int page) throws JSONException
    {
        String needle = query.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject card : cards)
        {
            JSONObject message = card.getJSONObject("message");
            if ((message.optString("title") + "\n" + message.optString("text")).toLowerCase(Locale.ROOT).contains(needle))
            {
                found.add(card);
            }
        }

        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, found.size());
        List<JSONObject> pageCards = found.subList(from, Math.min(from + PAGE_SIZE, found.size()));
        return new JSONObject().put("cards", toArray(pageCards)).put("page", page).put("total", found.size());
    }

    /* State */

    private static JSONObject userSettings(String user) throws JSONException
    {
        JSONObject settings = userSettings.get(user);
        if (settings == null)
        {
            // New users start with the data file's settings and every feed subscribed.
            settings = new JSONObject(data.getJSONObject("settings").toString());
            JSONObject feeds = new JSONObject();
            JSONArray feedList = data.getJSONArray("feeds");
            for (int i = 0; i < feedList.length(); i++)
            {
                feeds.put(feedList.getJSONObject(i).getString("id"), true);
            }
            settings.put("feeds", feeds);
            userSettings.put(user, settings);
        }
        return settings;
    }

    /**
     * Reads the data file (from the project root, else the class path) and builds the cards as
     * Card.fromJson reads them, dated "age_hours" before now.
     */
    private static void load() throws IOException, JSONException
    {
        Path file = Path.of(DATA_FILE);
        String text;
        if (Files.exists(file))
        {
            text = Files.readString(file);
        }
        else
        {
            try (InputStream in = ApiServer.class.getResourceAsStream("data.json"))
            {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        data = new JSONObject(text);
        startedAt = System.currentTimeMillis();
        Map<String, JSONObject> feeds = new HashMap<>();
        JSONArray feedList = data.getJSONArray("feeds");
        for (int i = 0; i < feedList.length(); i++)
        {
            feeds.put(feedList.getJSONObject(i).getString("id"), feedList.getJSONObject(i));
        }

        JSONArray entries = data.getJSONArray("cards");
        for (int i = 0; i < entries.length(); i++)
        {
            JSONObject entry = entries.getJSONObject(i);
            String id = entry.getString("id");
            String type = entry.optString("type", "post");
            String date = formatDate(startedAt - (long) (entry.getDouble("age_hours") * HOUR));
            JSONObject feed = feeds.get(entry.optString("feed"));
            String site = feed != null ? feed.getString("site") : "http://watchville.example";

            JSONObject action = new JSONObject().put("type", entry.optString("action", "article-web"));
            switch (action.getString("type"))
            {
                case "article-web":
                    action.put("url", site + "/articles/" + id).put("share_url", site + "/s/" + id).put("title", feed.getString("title"));
                    break;
                case "external-web":
                    action.put("url", entry.optString("url", site + "/articles/" + id));
                    break;
                case "native":
                    action.put("android_url", entry.getString("url"));
                    break;
            }

            JSONObject card = new JSONObject()
                    .put("id", id)
                    .put("type", type)
                    .put("created_at", date)
                    .put("updated_at", date)
                    .put("image", site + "/images/" + id + ".jpg")
                    .put("message", new JSONObject().put("title", entry.getString("title")).put("text", entry.getString("text")))
                    .put("action", action);
            if ("post".equals(type))
            {
                card.put("source_name", feed.getString("title"));
                card.put("metadata", new JSONObject()
                        .put("post_id", Integer.parseInt(id.replaceAll("\\D", "")))
                        .put("feed_id", feed.getString("id"))
                        .put("total_views", entry.getInt("views"))
                        .put("published_at", date));
                if (entry.optBoolean("video")) videos.add(id);
            }
            else if ("advertisement".equals(type))
            {
                card.put("source_name", entry.getString("sponsor"));
            }
            else
            {
                card.put("call_to_action", entry.getString("call_to_action"));
            }
            cards.add(card);
        }
        cards.sort(Comparator.comparingLong((JSONObject card) -> -parseDate(card.optString("created_at"))));
    }

    private static int indexOf(List<JSONObject> list, String id)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (id.equals(list.get(i).optString("id"))) return i;
        }
        return -1;
    }

    private static JSONArray toArray(List<JSONObject> list)
    {
        JSONArray array = new JSONArray();
        for (JSONObject card : list)
        {
            array.put(card);
        }
        return array;
    }

    private static Map<String, String> parseQuery(String query)
    {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static SimpleDateFormat dateFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String formatDate(long millis)
    {
        return dateFormat().format(new Date(millis));
    }

    private static long parseDate(String text)
    {
        try
        {
            return dateFormat().parse(text).getTime();
        }
        catch (java.text.ParseException e)
        {
            throw new IllegalArgumentException(text, e);
        }
    }
}
