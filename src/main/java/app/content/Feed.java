/*
 * Feed record that adds a title to Record's id and dates, read from and written to the "title"
 * key; ContentDatabase sorts feeds by this title.
 */
package app.content;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

public class Feed extends Record
{
    private String title;

    public Feed(JSONObject json)
    {
        super(json);
        this.title = JsonUtils.getString(json, "title");
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException
    {
        super.writeTo(json);
        json.put("title", this.title);
    }

    public String getTitle()
    {
        return this.title;
    }
}
