/*
 * Stores feeds and cards as JSON text in two SQLite tables keyed by id, with one 25-entry LRU
 * cache in front of both, keyed by "table:id". Saving puts the record in the cache and then
 * replaces any row with the same id; loadCard checks the cache before reading and parsing a row,
 * and loadFeeds reads every row and refreshes the cache as it goes. There is a single process-wide
 * instance, created from the application context by getInstance. A schema version change drops
 * every table and recreates them, so stored content is discarded.
 */
package app.content;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import app.db.JsonCursor;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ContentDatabase extends SQLiteOpenHelper
{
    private static final String TAG = ContentDatabase.class.getSimpleName();
    private static volatile ContentDatabase instance;
    private final Context context;
    private final LruCache<String, Record> cache;

    private ContentDatabase(Context context)
    {
        // Raising the version number runs onUpgrade, which wipes all stored feeds and cards.
        super(context, "watchville.db", null, 5);
        this.context = context;
        // LruCache counts entries by default, so this holds 25 records in total across both
        // tables.
        this.cache = new LruCache<>(25);
    }

    @SuppressLint("Recycle")
    private JsonCursor queryTable(String tableName)
    {
        Cursor cursor = getReadableDatabase().query(tableName, null, null, null, null, null, null);
        return cursor != null ? new JsonCursor(cursor) : null;
    }

    @SuppressLint("Recycle")
    private JsonCursor queryById(String tableName, String id)
    {
        Cursor cursor = getReadableDatabase().query(tableName, null, "id = ?", new String[]{id}, null, null, null);
        return cursor != null ? new JsonCursor(cursor) : null;
    }

    @Nullable
    private JSONObject readJson(String tableName, String id)
    {
        JSONObject json = null;
        JsonCursor cursor = queryById(tableName, id);

        if (cursor != null)
        {
            // On an empty result moveToFirst leaves the cursor past the end, so the isAfterLast
            // check makes an unknown id return null.
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                json = cursor.getJson("json");
            }

            cursor.close();
        }

        return json;
    }

    /**
     * The cache is updated before the row is written; CONFLICT_REPLACE means saving the same id
     * twice leaves one row holding the newest JSON.
     */
    private void saveItem(String tableName, Record record)
    {
        cacheItem(tableName, record);
        insertItem(tableName, record);
    }

    private void insertItem(String tableName, Record record)
    {
        getWritableDatabase().insertWithOnConflict(tableName, null, toContentValues(record), SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void createTable(String tableName, SQLiteDatabase db)
    {
        DebugLog.logDebug(TAG, "Creating Collection: " + tableName);
        // The table name is spliced into the SQL inside quotes; only the fixed names "feeds" and
        // "cards" are passed here.
        db.execSQL("CREATE TABLE IF NOT EXISTS '" + tableName + "' (id TEXT PRIMARY KEY, json TEXT);");
    }

    private void dropTable(SQLiteDatabase db, String tableName)
    {
        DebugLog.logDebug(TAG, "Dropping Collection: " + tableName);
        db.execSQL(String.format("DROP TABLE IF EXISTS '%s';", tableName));
    }

    /**
     * Double-checked locking on a volatile field; the application context is stored so the
     * singleton does not hold on to an activity.
     */
    public static ContentDatabase getInstance(Context context)
    {
        if (instance != null) return instance;

        synchronized (ContentDatabase.class)
        {
            context = context.getApplicationContext();
            if (instance == null) instance = new ContentDatabase(context);
            return instance;
        }
    }

    private ContentValues toContentValues(Record record)
    {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        // The JSON column holds everything the record's writeTo chain emits, which is what the
        // constructors read back.
        values.put("json", record.toJson().toString());
        return values;
    }

    public List<Feed> loadFeeds()
    {
        List<Feed> feeds = new ArrayList<>();
        JsonCursor cursor = queryTable("feeds");

        if (cursor != null)
        {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                JSONObject json = cursor.getJson("json");
                if (json != null)
                {
                    Feed feed = new Feed(json);
                    cacheItem("feeds", feed);
                    feeds.add(feed);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        // sort the list of feeds
        Collections.sort(feeds, new Comparator<Feed>()
        {
            @Override
            public int compare(Feed a, Feed b)
            {
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            }
        });

        return feeds;
    }

    public void deleteFeedsExcept(final Set<String> feedIds)
    {
        // Clears the whole cache, cached cards included, not just the feeds being deleted.
        cache.evictAll();
        // an empty set keeps the single empty id so the clause stays valid
        final String[] args = feedIds.isEmpty() ? new String[]{""} : feedIds.toArray(new String[0]);
        // Example: ids {a, b} give "id NOT IN (?,?)" bound to a and b; an empty set gives "id NOT
        // IN (?)" bound to the empty string, which deletes every feed with a non-empty id.
        final String where = "id NOT IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")";
        getWritableDatabase().delete("feeds", where, args);
    }

    public Card loadCard(String cardId)
    {
        final String ckey = cacheKey("cards", cardId);
        // Keys beginning "cards:" are only ever written with Card values, so this cast holds.
        Card card = (Card) cache.get(ckey);

        if (card != null)
        {
            return card;
        }

        JSONObject json = readJson("cards", cardId);
        if (json != null)
        {
            // Parsing can return null, for example when a native action no longer resolves; null
            // is not cached, so the next call reads the row again.
            card = Card.fromJson(context, json);
            if (card != null)
            {
                cache.put(ckey, card);
            }
        }

        return card;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable("feeds", db);
        createTable("cards", db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        DebugLog.logDebug(TAG, "Upgrading Database Version: " + oldVersion + " => " + newVersion);

        // Also drops the posts and articles tables, which onCreate no longer creates, so they do
        // not linger after an upgrade.
        dropTable(db, "posts");
        dropTable(db, "feeds");
        dropTable(db, "cards");
        dropTable(db, "articles");

        onCreate(db);
    }

    /**
     * Cache an item for future use.
     */
    private void cacheItem(String tableName, Record record)
    {
        // The table prefix keeps a feed and a card with the same id from overwriting each other's
        // cache entry.
        cache.put(cacheKey(tableName, record.getId()), record);
    }

    private String cacheKey(String tableName, String id)
    {
        return String.format("%s:%s", tableName, id);
    }

    public void saveCard(Card card)
    {
        saveItem("cards", card);
    }

    public void saveFeed(Feed feed)
    {
        saveItem("feeds", feed);
    }
}
