/*
 * Keeps one Typeface per asset file name in a static table shared across the process, loading each
 * font from the app's assets on its first request.
 */
package app.util2;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static Hashtable<String, Typeface> cache =
    new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(String fileName, Context context) {
        Typeface tf = TypefaceCache.cache.get(fileName);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fileName);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call with that name
                // tries again.
                return null;
            }
            TypefaceCache.cache.put(fileName, tf);
        }
        return tf;
    }
}
