/*
 * Shows the page at AppConfig.privacyPolicyUrl in a WebView with JavaScript on. It keeps http and
 * https links inside the WebView and hands links with any other scheme to other apps through
 * ACTION_VIEW.
 */
package zenvitec.gallery.Splashexitmatrixapps34.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.util.AppConfig;

public class WebActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    public void onBackPressed() {
        // Finishes straight away, so back never steps through the WebView's page history.
        WebActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Load errors are reported only as a short toast with the WebView's description;
                // the page is not reloaded.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isExternal = false;
                // Links that are not http(s) are handed to another app
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    isExternal = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                    startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this kind of link.
                        Toast.makeText(WebActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true tells the WebView not to load the URL itself; http and https
                // links return false, so they keep loading inside the WebView.
                return isExternal;
            }
        });
        webView.loadUrl(AppConfig.privacyPolicyUrl);

    }
}
