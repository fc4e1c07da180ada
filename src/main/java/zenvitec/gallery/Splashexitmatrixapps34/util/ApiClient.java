package zenvitec.gallery.Splashexitmatrixapps34.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET against AppConfig.baseUrl; run it off the UI thread.
 */
public class ApiClient {
    public interface ResponseCallback {
        void onResponse(int code, String response);
    }

    // Calls back with the status code and the body; when no response arrives there is no callback.
    public static void request(String path, ResponseCallback cb) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }
            connection.disconnect();
            cb.onResponse(code, body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
