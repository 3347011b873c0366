/*
 * Base for JSON-backed records: the constructor reads the id and two dates, writeTo writes them
 * back, and toJson builds a fresh object by running the subclass's whole writeTo chain. Subclasses
 * read their own keys after super and write them after super.writeTo.
 */
package app.content;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

public abstract class Record
{
    private Date createdAt;
    private Date updatedAt;
    private String id;

    public Record(JSONObject json)
    {
        if (json == null)
        {
            // Null input is rejected here rather than failing later in a field lookup.
            throw new IllegalArgumentException();
        }

        this.id = JsonUtils.getString(json, "id");
        this.createdAt = JsonUtils.getDate(json, "created_at");
        this.updatedAt = JsonUtils.getDate(json, "updated_at");
    }

    /**
     * Overrides must call super so the id and dates reach the output.
     */
    @CallSuper
    protected void writeTo(JSONObject json) throws JSONException
    {
        json.put("id", this.id);
        JsonUtils.putDate(json, "created_at", this.createdAt);
        JsonUtils.putDate(json, "updated_at", this.updatedAt);
    }

    @NonNull
    public final JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            writeTo(json);
        }
        catch (JSONException e)
        {
            // Wrapped as unchecked so callers such as ContentDatabase.toContentValues need not
            // handle JSONException.
            throw new RuntimeException(e);
        }

        return json;
    }

    public String getId()
    {
        return id;
    }
}
