/*
 * Five content scopes, with display labels from string resources and lookup by position, so a tab
 * index can be turned into a scope or its label.
 */
package app.content;

import android.content.Context;

import androidx.annotation.Nullable;

import com.draleren.watchville.R;

public enum Scope
{
    RECENT,
    POPULAR_TODAY,
    POPULAR_WEEK,
    POPULAR_MONTH,
    VIDEOS;

    @Nullable
    public static String getLabel(Context context, Scope scope)
    {
        // All five constants are handled, so the final null is never reached; a null scope throws
        // NullPointerException in the switch.
        switch (scope)
        {
            case POPULAR_MONTH:
                return context.getString(R.string.scope_popular_month);
            case POPULAR_TODAY:
                return context.getString(R.string.scope_popular_today);
            case POPULAR_WEEK:
                return context.getString(R.string.scope_popular_week);
            case RECENT:
                return context.getString(R.string.scope_recent);
            case VIDEOS:
                return context.getString(R.string.scope_videos);
        }

        return null;
    }

    public static Scope fromIndex(int index)
    {
        // The index is the ordinal: 0 is RECENT and 4 is VIDEOS, anything outside 0 to 4 throws,
        // and reordering the constants changes the mapping.
        return Scope.values()[index];
    }

    public static String getLabelAt(Context context, int index)
    {
        return getLabel(context, fromIndex(index));
    }
}
