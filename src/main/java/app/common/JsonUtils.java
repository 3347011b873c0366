package app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads and writes of JSON values. Dates are ISO 8601 texts in UTC, e.g.
 * "2022-10-31T12:00:00.000Z".
 */
public class JsonUtils
{
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /**
     * The value at key as text, or null when the object or the key is missing or the value is
     * JSON null.
     */
    public static String getString(JSONObject json, String key)
    {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Like JSONObject.optString: the value at key as text, "" when it is missing.
     */
    public static String optString(JSONObject json, String key)
    {
        String value = getString(json, key);
        return value != null ? value : "";
    }

    public static boolean isEmpty(JSONObject json)
    {
        return json == null || json.length() == 0;
    }

    public static boolean isNullOrEmpty(JSONObject json)
    {
        return isEmpty(json);
    }

    /**
     * The date at key, or null when it is missing or not an ISO 8601 date.
     */
    public static Date getDate(JSONObject json, String key)
    {
        String text = getString(json, key);
        if (text == null) return null;

        for (String format : DATE_FORMATS)
        {
            try
            {
                return newFormat(format).parse(text);
            }
            catch (ParseException ignored)
            {
            }
        }

        return null;
    }

    /**
     * Writes the date as ISO 8601 in UTC; a null date leaves the key out.
     */
    public static void putDate(JSONObject json, String key, Date date) throws JSONException
    {
        json.put(key, date != null ? formatDate(date) : null);
    }

    public static String formatDate(Date date)
    {
        return newFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);
    }

    private static SimpleDateFormat newFormat(String pattern)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
