package zenvitec.gallery.Splashexitmatrixapps34.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Settings of the exit-apps server and the privacy page.
 */
public class AppConfig {
    // Server base URL, ending in "/"; the system property "exitapps.base.url" overrides it.
    public static String baseUrl = System.getProperty("exitapps.base.url", "http://exitapps.example/");
    public static String exitPathSuffix = "zenvitec.gallery";
    public static String privacyPolicyUrl = baseUrl + "privacy_policy.html";

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
