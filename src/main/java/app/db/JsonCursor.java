package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cursor over rows that keep a JSON text in a column.
 */
public class JsonCursor extends CursorWrapper
{
    public JsonCursor(Cursor cursor)
    {
        super(cursor);
    }

    /**
     * The current row's column parsed as a JSON object; null when it is null or not valid JSON.
     */
    public JSONObject getJson(String columnName)
    {
        int index = getColumnIndex(columnName);
        if (index < 0 || isNull(index)) return null;

        try
        {
            return new JSONObject(getString(index));
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
