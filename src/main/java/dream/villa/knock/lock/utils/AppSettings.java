/*
 * Keeps one lazily made instance holding the application context. It hands out Prefs objects that
 * write settings into the default SharedPreferences.
 */
package dream.villa.knock.lock.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Single holder of app settings kept in the default SharedPreferences.
 */
public class AppSettings {

    private static AppSettings instance;
    private Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds no Activity. The first
            // caller fixes it for the whole process.
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    public Prefs getPrefs() {
        return new Prefs();
    }

    public class Prefs {

        public void setOverlayPermissionGranted(boolean granted) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("overlay_permission_granted", granted).apply();
        }
    }
}
