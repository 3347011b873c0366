package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * path is relative to assets/fonts/ and is also the cache key, e.g. "watchville.ttf".
     */
    public static Typeface loadTypeface(Context context, String path) {
        Typeface typeface = typefaceCache.get(path);

        // Check if typeface is already in memory
        if (typeface != null) {
            return typeface;
        }

        // If not, try to load it from assets
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + path);

        // Cache the freshly-loaded typeface
        if (typeface != null) {
            // Only non-null results are stored, so a failed load is attempted again on the next
            // call.
            typefaceCache.put(path, typeface);
        }

        return typeface;
    }

    public static Typeface getProximaNovaLight(Context context) {
        return loadTypeface(context, "ProximaNova-Light.otf");
    }

    public static Typeface getWatchvilleTypeface(Context context) {
        return FontCache.loadTypeface(context, "watchville.ttf");
    }
}
