package zenvitec.gallery.Splashexitmatrixapps34.util;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

/**
 * Sends the app name to the stats path of the exit-apps server; failures are ignored.
 */
public class AppStatsTask extends AsyncTask<String, Void, Void> {
    public AppStatsTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            ApiClient.request("stats_34/?app_name=" + URLEncoder.encode(params[0], "UTF-8"), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
