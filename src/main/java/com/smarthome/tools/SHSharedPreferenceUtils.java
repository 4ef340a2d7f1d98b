/*
 * Typed wrappers over the private "share_data" preferences file. put picks the editor method from
 * the runtime type of the value, and get picks the getter from the runtime type of the default. A
 * key must therefore be read back with a default of the same type it was stored with.
 */
package com.smarthome.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one preferences file, stored and read back with the type of the value given.
 */
public class SHSharedPreferenceUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including Double, is stored as its String.valueOf text, and a null
            // value is stored as the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or null default reads a string; if the key was stored as another type,
        // getString throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }
}
