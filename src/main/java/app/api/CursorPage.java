package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

/**
 * The card ids of a cursor-paged feed, newest first. The top cursor asks for newer cards
 * ("since"), the bottom cursor for older ones ("until"); no bottom cursor means the end of the
 * feed.
 */
public class CursorPage
{
    private final List<String> ids;
    private final String topCursor;
    private final String bottomCursor;

    public CursorPage(List<String> ids, String topCursor, String bottomCursor)
    {
        this.ids = Collections.unmodifiableList(new ArrayList<>(ids));
        this.topCursor = topCursor;
        this.bottomCursor = bottomCursor;
    }

    /**
     * Reads what toJson writes: {"ids":[...],"cursors":{"top":...,"bottom":...}}.
     */
    public CursorPage(JSONObject json) throws JSONException
    {
        this(readIds(json.getJSONArray("ids")),
                JsonUtils.getString(json.optJSONObject("cursors"), "top"),
                JsonUtils.getString(json.optJSONObject("cursors"), "bottom"));
    }

    static List<String> readIds(JSONArray array) throws JSONException
    {
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
        {
            ids.add(array.getString(i));
        }
        return ids;
    }

    /**
     * The cards of a first, then those of b that a does not hold; the top cursor of a (of b when a
     * has none) and the bottom cursor of b. Either side may be null.
     */
    public static CursorPage merge(CursorPage a, CursorPage b)
    {
        if (a == null) return b;
        if (b == null) return a;

        Set<String> ids = new LinkedHashSet<>(a.ids);
        ids.addAll(b.ids);
        return new CursorPage(new ArrayList<>(ids), a.hasTopCursor() ? a.topCursor : b.topCursor, b.bottomCursor);
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject cursors = new JSONObject();
        cursors.put("top", topCursor);
        cursors.put("bottom", bottomCursor);

        JSONObject json = new JSONObject();
        json.put("ids", new JSONArray(ids));
        json.put("cursors", cursors);
        return json;
    }

    public List<String> getIds()
    {
        return ids;
    }

    public boolean hasTopCursor()
    {
        return topCursor != null && !topCursor.isEmpty();
    }

    public boolean hasBottomCursor()
    {
        return bottomCursor != null && !bottomCursor.isEmpty();
    }

    /**
     * The query for the cards newer than this page.
     */
    public Map<String, String> sinceQuery()
    {
        Map<String, String> query = new HashMap<>();
        query.put("since", topCursor);
        return query;
    }

    /**
     * The query for the cards older than this page.
     */
    public Map<String, String> untilQuery()
    {
        Map<String, String> query = new HashMap<>();
        query.put("until", bottomCursor);
        return query;
    }
}
