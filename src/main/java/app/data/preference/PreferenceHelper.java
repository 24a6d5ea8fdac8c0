/*
 * Reads and writes app settings in one private SharedPreferences file, opened through the
 * application context.
 */
package app.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PreferenceHelper {

    private static final String FILE_NAME = "app_preference";
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // Each call builds a new wrapper, yet every one opens the same named file, so values
        // written through one are seen by the others.
        return new PreferenceHelper(context);
    }

    /** The stored text, or "" when the key is unset. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the call does
        // not block and reports no failure.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
