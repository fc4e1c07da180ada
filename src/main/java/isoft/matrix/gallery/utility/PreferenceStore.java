/*
 * Static helpers over one SharedPreferences file, holding a username, two span counts, two image
 * heights and a JSON list of image paths. Each call reloads the preferences from the passed
 * Context into the shared static prefs field before reading or writing. The scalar setters use
 * apply(), which writes asynchronously, while saveImagePaths uses commit(), which writes
 * synchronously. Getters return 0 or an empty string when a key is absent.
 */
package isoft.matrix.gallery.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PreferenceStore {
    public static String PREFS_NAME = "MyPreferences";
    /**
     * Overwritten by every method, so it holds whatever the last call loaded.
     */
    public static SharedPreferences prefs;

    public static String imagePathKey = "image_path";

    public static String securityQuestionKeyName = "SECURITY_QUESTION_KEY";

    public static String securityQuestionKey = "SECURITY_QUESTION";
    public static String securityAnswerKey = "SECURITY_ANSWER";

    public static void setUsername(Context ctx, String username) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("username", username).apply();
    }

    public static void setSpanCount(int spanCount, Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt("SpanCount", spanCount).apply();
    }

    public static void setSpanCount1(int spanCount, Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt("SpanCount1", spanCount).apply();
    }

    public static void setImageHeight(int imageHeight, Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt("ImageHeight", imageHeight).apply();
    }

    public static void setImageHeight1(int imageHeight, Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt("ImageHeight1", imageHeight).apply();
    }

    public static String getUsername(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("username", "");
    }

    public static int getSpanCount(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 until a span count has been saved.
        return prefs.getInt("SpanCount", 0);
    }

    public static int getSpanCount1(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("SpanCount1", 0);
    }

    public static int getImageHeight(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("ImageHeight", 0);
    }

    public static int getImageHeight1(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("ImageHeight1", 0);
    }

    public static ArrayList<String> getImagePaths(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key gives null, which is distinct from a stored empty list.
        if (!prefs.contains(imagePathKey)) return null;

        Gson gson = new Gson();
        String json = prefs.getString(imagePathKey, null);
        // A stored value such as ["a","b"] becomes a two-element array.
        String[] paths = gson.fromJson(json, String[].class);
        // A null list is stored as JSON null, which reads back as no list.
        if (paths == null) return null;
        return new ArrayList<String>(Arrays.asList(paths));
    }

    /**
     * Removes only the first equal entry and rewrites the list; when no list is stored, nothing is
     * written.
     */
    public static void removeImagePath(Context ctx, String imagePath) {
        ArrayList<String> pathList = getImagePaths(ctx);
        if (pathList != null) {
            pathList.remove(imagePath);
            saveImagePaths(ctx, pathList);
        }
    }

    public static void saveImagePaths(Context context, List<String> list) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        // Serialise the list to JSON; a null list is written as JSON null
        String jsonFavorites;
        if (list == null) {
            StringWriter writer = new StringWriter();
            gson.toJson(JsonNull.INSTANCE, writer);
            jsonFavorites = writer.toString();
        } else {
            StringWriter writer = new StringWriter();
            // The runtime class is used for serialisation, so an ArrayList of strings is written
            // as a JSON array of strings.
            gson.toJson(list, list.getClass(), writer);
            jsonFavorites = writer.toString();
        }
        editor.putString(imagePathKey, jsonFavorites);
        // commit() blocks until the value is written, unlike the apply() calls in the setters.
        editor.commit();
    }
}
