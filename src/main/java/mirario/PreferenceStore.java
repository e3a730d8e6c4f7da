/*
 * Wraps one SharedPreferences behind a static instance that SuperApp sets in onCreate, so that
 * must run before any read or write. Values are booleans, ints or strings, chosen by runtime type.
 */
package mirario;

import android.content.SharedPreferences;

/**
 * 基于 SharedPreferences 的键值存储
 */
public class PreferenceStore {
    public static PreferenceStore instance;

    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    // 按默认值的类型读取
    public Object get(String key, Object defaultValue) {
        // The default picks the getter: get(key, true) reads a boolean, get(key, 0) reads an int,
        // and get(key, null) reads a string.
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any value that is neither Boolean nor Integer is cast to String.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory map at once and writes to disk later, so a read straight
        // after sees the new value.
        editor.apply();
    }
}
