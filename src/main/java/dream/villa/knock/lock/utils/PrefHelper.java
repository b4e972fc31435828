/*
 * Wraps typed reads and writes on the default SharedPreferences in static methods. Each method
 * takes the key and a Context on every call.
 */
package dream.villa.knock.lock.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences; missing values load as "", false or 0.
 */
public class PrefHelper {

    public static void saveString(String key, String value, Context context) {
        // apply() changes the in-memory values at once and writes to disk in the background. A
        // load right after a save therefore already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String loadString(String key, Context context) {
        // A stored empty string and a missing key look the same to callers.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void saveInt(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int loadInt(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }
}
