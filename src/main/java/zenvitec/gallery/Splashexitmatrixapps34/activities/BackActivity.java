/*
 * Shows a grid of promoted apps, read from a JSON list cached in PrefsStore, and asks for
 * confirmation before leaving when back is pressed. refreshExitData picks between the cache and
 * the server. It works out the hours since the stored fetch time and calls displayExitApps when
 * the cache is fresh or the device is offline; otherwise it calls fetchAppsFromServer. The server
 * reply is stored with a new timestamp and fed back into refreshExitData, which then sees an age
 * of zero hours and displays it. Tapping a grid cell opens that app's link with ACTION_VIEW, and
 * back opens an exit dialog carrying a banner ad.
 */
package zenvitec.gallery.Splashexitmatrixapps34.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.View.ExpandableGridView;
import zenvitec.gallery.Splashexitmatrixapps34.adapter.AppListAdapter;
import zenvitec.gallery.Splashexitmatrixapps34.model.AppItem;
import zenvitec.gallery.Splashexitmatrixapps34.util.ApiClient;
import zenvitec.gallery.Splashexitmatrixapps34.util.AppConfig;
import zenvitec.gallery.Splashexitmatrixapps34.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends AppCompatActivity {
    ExpandableGridView appGrid;
    private AdView adView;
    Dialog exitDialog;
    /**
     * Set once any server response arrives, so an empty or missing cached list does not start
     * another fetch from displayExitApps after that.
     */
    private boolean responseReceived = false;
    /**
     * Backing list for the grid: the click listener uses grid positions as indexes into it, so it
     * must hold the same items, in the same order, as the adapter.
     */
    private ArrayList<AppItem> apps = new ArrayList<AppItem>();
    /**
     * Whole hours since the stored fetch time, cut down by integer division; 0 when the stored
     * time cannot be parsed.
     */
    private int hoursSinceFetch;
    private TextView dialogText;
    private PrefsStore prefs;

    /**
     * False when there is no active network at all, as well as when the active one is neither
     * connected nor connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Runs ApiClient.request on a new thread. The callback stores the raw body under exit_json and
     * the current time under time_of_get_app_EXIT, in the same dd-MM-yyyy HH:mm:ss format that
     * refreshExitData parses.
     */
    private void fetchAppsFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.request("exit_34/" + AppConfig.exitPathSuffix, new ApiClient.ResponseCallback() {
                    @Override
                    public final void onResponse(int code, String response) {
                        // Set before the body is stored, so if this body holds no apps,
                        // displayExitApps will not fetch again.
                        responseReceived = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        PrefsStore.putString("exit_json", response);
                        final Calendar c = Calendar.getInstance();
                        final SimpleDateFormat dateFormat =
                                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        PrefsStore.putString("time_of_get_app_EXIT",
                                dateFormat.format(c.getTime()));
                        // Coming back in with a timestamp just written gives an age of 0 hours, so
                        // this call displays the list rather than fetching again.
                        refreshExitData();
                    }
                });
            }
        }).start();
    }

    /**
     * Both times go through the same formatter, so the current time is cut to whole seconds before
     * the difference is taken.
     */
    private void refreshExitData() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentDate = dateFormat.format(c.getTime());
        String startDate = PrefsStore.getString("time_of_get_app_EXIT");
        try {
            Date date1 = dateFormat.parse(currentDate);
            Date date2 = dateFormat.parse(startDate);
            // Example: fetched at 10:00:00 and now 15:59:59 gives 21,599,000 ms, which divides to
            // 5 hours, so the cache is used. At 16:00:00 the result is exactly 6, and a fetch
            // starts if the device is online.
            long diff = date1.getTime() - date2.getTime();
            hoursSinceFetch = (int) (diff / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceFetch = 0;
        }

        // Use the cached list for six hours after the last fetch, or while offline
        if (hoursSinceFetch >= 0 && hoursSinceFetch < 6 || !isNetworkAvailable())
            displayExitApps();
        else {
            fetchAppsFromServer();
        }
    }

    /**
     * Expects an object whose data array holds entries with application_name, application_link and
     * icon, and turns them into apps plus a new adapter for the grid.
     */
    private void displayExitApps() {
        String exitApps = PrefsStore.getString("exit_json");
        if (!TextUtils.isEmpty(exitApps)) {
            try {
                JSONArray jsonArray = new JSONObject(exitApps).getJSONArray("data");
                if (jsonArray.length() > 0) {
                    // Cleared only when the new array has entries, so an empty data array leaves
                    // the previous list in place.
                    apps.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.getString("application_name");
                        String url = object.getString("application_link");
                        String icon = object.getString("icon");
                        // Icon names are joined to AppConfig.baseUrl under images/. The
                        // constructor takes the icon first, then the name, then the link.
                        AppItem appItem =
                                new AppItem(AppConfig.baseUrl + "images/"
                                        + icon, name, url);
                        apps.add(appItem);
                    }
                    final AppListAdapter adapter = new AppListAdapter(this, apps);

                    // setAdapter touches a view, and this method is also reached from the fetch
                    // callback, so the call is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appGrid.setAdapter(adapter);
                        }
                    });
                } else {
                    if (!responseReceived) {
                        fetchAppsFromServer();
                    }
                }
            } catch (JSONException e) {
                // A malformed body is only logged: the grid keeps whatever adapter it had, and no
                // new fetch starts.
                e.printStackTrace();
            }
        } else if (!responseReceived) {
            fetchAppsFromServer();
        }
        // Registered on every call, replacing the earlier listener, even when no adapter was set.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String appUrl = apps.get(position).appLink;
                Uri mUri = Uri.parse(appUrl);
                Intent mIntent =
                        new Intent(Intent.ACTION_VIEW, mUri);
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this,
                            "You don't " +
                                    "have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds a new exit dialog on each back press instead of finishing right away.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(BackActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.customdailog2);
        // Not cancelable, so back and taps outside leave it open; only the two buttons close it.
        exitDialog.setCancelable(false);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        adView = (AdView) exitDialog.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        dialogText = (TextView) exitDialog.findViewById(R.id.txt_dia);
        Typeface custom_font = AppConfig.getTypeface(BackActivity.this);
        dialogText.setTypeface(custom_font);

        Button noButton = (Button) exitDialog.findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // Opens SplashActivity2 without finishing this activity.
                startActivity(new Intent(BackActivity.this, SplashActivity2.class));
            }
        });
        Button yesButton = (Button) exitDialog.findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                exitDialog.dismiss();
                finish();
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the app exits instead of going back to an earlier screen.
                finishAffinity();
            }
        });
        exitDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PrefsStore.getInstance(this);

        appGrid = (ExpandableGridView) findViewById(R.id.gvAppList);
        appGrid.setExpanded(true);
        // Must come after the grid lookup, because displayExitApps uses appGrid.
        refreshExitData();

    }
}
