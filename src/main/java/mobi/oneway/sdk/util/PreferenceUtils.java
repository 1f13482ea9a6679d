/*
 * Keeps values in the private preference file "oneway_sdk"; a Long keeps its type, and any other
 * value is stored as its text.
 */
package mobi.oneway.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("oneway_sdk", Context.MODE_PRIVATE);
    }

    /**
     * The stored value with the type it was put with, or def.
     */
    public static Object get(Context context, String key, Object def) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? def : value;
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything not a Long becomes text: put(ctx, "n", 5) followed by get gives "5", and a
            // null value is stored as "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
