/*
 * Shows a full-screen splash, sends a one-time app stats request once the device is online, and
 * then opens SplashActivity2, with an interstitial ad shown over it when the ad loads. The
 * canNavigate flag is shared by three paths: a 5-second timer, a second 5-second timer posted when
 * the ad fails to load, and the ad's load callback. Each path checks the flag and clears it, so
 * only the first to find it true starts SplashActivity2; onDestroy clears it too.
 */
package zenvitec.gallery.Splashexitmatrixapps34.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.util.AppStatsTask;

public class SplashScreen extends AppCompatActivity {
    InterstitialAd interstitialAd;
    static SharedPreferences.Editor editor;
    /**
     * Gate for the single navigation to SplashActivity2; it stays false until the ad request has
     * been made.
     */
    boolean canNavigate;
    private SharedPreferences prefs;
    private String savedFlag;
    /**
     * Only the constructor sets this, so it is always 0 in onCreate, and the first-launch check
     * rests on the saved flag alone.
     */
    int runCount;

    public SplashScreen() {
        this.runCount = 0;
        this.canNavigate = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        final String appName = getString(R.string.app_name);
        // Get Saved Data
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // In the preferences file named after the package, gm goes from missing to "0" on first
        // launch, and to "1" once the stats task has started.
        savedFlag = prefs.getString("gm", "");
        if (runCount == 0 && savedFlag.equals("")) {
            SharedPreferences.Editor e = prefs.edit();
            e.putString("gm", "0");
            e.commit();
            // Get Saved Data Again After Become Changed
            savedFlag = prefs.getString("gm", "");
        }
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting();
        if (isConnected) {
            // Any exception from starting the task is ignored, so the splash still goes on to the
            // timers and the ad.
            try {
                // The task runs only while the flag is still "0"
                if (savedFlag.equals("0")) {
                    new AppStatsTask(getApplicationContext()).execute(appName);
                    // Marked "1" right after execute, so later launches skip the task. When the
                    // device is offline the flag stays "0", and the task is tried again on a later
                    // launch.
                    editor = prefs.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception e) {
            }
        }
        Handler handlerReturn = new Handler();
        // Posted before canNavigate is set, but it runs 5 seconds later, by which time canNavigate
        // has been set to true. It then opens SplashActivity2 unless an ad path has already done
        // so.
        handlerReturn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canNavigate) {
                    canNavigate = false;
                    Intent returnIntent = new Intent(SplashScreen.this, SplashActivity2.class);
                    startActivity(returnIntent);
                    finish();
                }

            }
        }, 5000);


        interstitialAd = new InterstitialAd(SplashScreen.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        AdRequest interstialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstialAdRequest);
        // Set only after loadAd is called, so every navigation path is active from here on.
        canNavigate = true;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Waits another 5 seconds from the failure; if the first timer has already
                // navigated, canNavigate is false and this does nothing.
                Handler handlerReturn = new Handler();
                handlerReturn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canNavigate) {
                            canNavigate = false;
                            Intent returnIntent = new Intent(SplashScreen.this, SplashActivity2.class);
                            startActivity(returnIntent);
                            finish();
                        }

                    }
                }, 5000);
            }

            @Override
            public void onAdLoaded() {
                // SplashActivity2 is started first and the interstitial is shown over it; the
                // splash is finished later, in onAdClosed.
                if (interstitialAd.isLoaded() && canNavigate) {
                    canNavigate = false;
                    Intent returnIntent = new Intent(SplashScreen.this, SplashActivity2.class);
                    startActivity(returnIntent);
                    canNavigate = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // Ends the splash when the interstitial closes, leaving SplashActivity2
                // underneath.
                SplashScreen.this.finish();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early, by back, keeps the pending timers and the ad from opening
        // SplashActivity2 afterwards.
        canNavigate = false;
        super.onDestroy();
    }
}
