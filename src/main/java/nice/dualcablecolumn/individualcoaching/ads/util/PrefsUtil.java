/*
 * Typed get and put over one private SharedPreferences file, "triHarPsd", which holds keys such as
 * "action", "actlTime" and the platform names. The runtime type of the default passed to get, or
 * of the value passed to put, picks the SharedPreferences accessor, so a key must be read with the
 * type it was written with.
 */
package nice.dualcablecolumn.individualcoaching.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * A default of any other type, including null, returns null without reading; a key stored with
     * a different type makes the typed getter throw ClassCastException.
     */
    public static Object get(Context context, String key, Object value) {
        SharedPreferences prefs = context.getSharedPreferences("triHarPsd", Context.MODE_PRIVATE);
        if (value instanceof String) {
            return prefs.getString(key, (String) value);
        } else if (value instanceof Integer) {
            return prefs.getInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            return prefs.getFloat(key, (Float) value);
        } else if (value instanceof Long) {
            return prefs.getLong(key, (Long) value);
        } else {
            return null;
        }
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences prefs = context.getSharedPreferences("triHarPsd", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString text, and a null value throws a
            // NullPointerException here.
            editor.putString(key, value.toString());
        }
        // commit writes to disk on the calling thread before returning; its success result is not
        // checked.
        editor.commit();
    }
}
