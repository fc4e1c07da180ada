/*
 * Wraps the "exit_apps" SharedPreferences file in private mode; the static putString and getString
 * work only after a getInstance call has set the instance.
 */
package zenvitec.gallery.Splashexitmatrixapps34.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the exit-apps list; getInstance sets the instance the static methods use.
 */
public class PrefsStore {
    private static PrefsStore instance;
    private SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("exit_apps", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        // Each call builds a new instance on the application context, so no Activity is kept alive
        // by the stored reference.
        instance = new PrefsStore(context.getApplicationContext());
        return instance;
    }

    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        instance.prefs.edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A key that was never stored reads as "".
        return instance.prefs.getString(key, "");
    }
}
