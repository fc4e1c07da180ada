/*
 * Robolectric tests for the exit-apps part of the app: the stats ping, the more-apps grid and its
 * six-hour cache, the app links, the exit dialog and the privacy page. Every test calls
 * GalleryHost.device() before GalleryHost.start(). device() clears the request log of
 * GalleryHost.exitServer, so pings() and listFetches() count only the current test's requests.
 * exitScreen() goes from the gallery's back press to a built BackActivity, and it waits until the
 * grid has an adapter. The tests then check the request log, shared preferences, PrefsStore,
 * toasts and started intents.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import isoft.matrix.gallery.activity.MainActivity;
import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.activities.BackActivity;
import zenvitec.gallery.Splashexitmatrixapps34.activities.SplashActivity2;
import zenvitec.gallery.Splashexitmatrixapps34.activities.WebActivity;
import zenvitec.gallery.Splashexitmatrixapps34.util.AppConfig;
import zenvitec.gallery.Splashexitmatrixapps34.util.PrefsStore;

/** B2, B4-B7: the stats ping, the more-apps grid, its links, the exit dialog and the privacy page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitScreenTest {
    /**
     * Counts logged requests whose path starts with /stats_34/. Since device() cleared the log, a
     * count of 1 means one ping in this test.
     */
    private long pings() {
        return GalleryHost.exitServer.requests.stream().filter(r -> r.startsWith("/stats_34/")).count();
    }

    /**
     * Only exact matches count, so the request for /exit_34/missing in the empty-answer test is
     * not counted here.
     */
    private long listFetches() {
        return GalleryHost.exitServer.requests.stream().filter(r -> r.equals("/exit_34/zenvitec.gallery")).count();
    }

    /**
     * Robolectric then reports no active network, which the app treats as offline for the starts
     * that follow in this test.
     */
    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Back on the gallery opens the exit screen; waits until its list is shown. */
    private static BackActivity exitScreen(MainActivity main) throws InterruptedException {
        // A back press on the gallery should start BackActivity. Robolectric only records the
        // intent, so the test builds the activity itself from that intent.
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), next.getComponent().getClassName());
        BackActivity back = Robolectric.buildActivity(BackActivity.class, next).setup().get();
        GridView grid = back.findViewById(R.id.gvAppList);
        // Polls for up to 100 × 50 ms, about 5 s, and idles the main looper each round so a posted
        // list result can set the adapter. If nothing arrives, the loop just ends with a null
        // adapter.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return back;
    }

    /**
     * The first online start stores "1" under "gm" in the preferences file named after the package
     * and sends one ping. A second start in the same test sends none.
     */
    @Test
    public void statsPingIsSentOnceOnTheFirstOnlineLaunch() throws Exception {
        GalleryHost.device();
        GalleryHost.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("gm", ""));
        assertEquals(1, pings());

        GalleryHost.start();
        assertEquals(1, pings());
    }

    /**
     * Offline, "gm" holds "0" and no ping reaches the server, so a later online start can still
     * send it.
     */
    @Test
    public void offlineLaunchKeepsThePingForLater() throws Exception {
        GalleryHost.device();
        offline();
        GalleryHost.start();
        assertEquals("0", RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .getString("gm", ""));
        assertEquals(0, pings());
    }

    /**
     * The first exit screen fetches the list: 3 apps, cached as JSON under "exit_json". A restart
     * soon after reuses the cache. After the fetch time is backdated 7 hours and the device goes
     * offline, the cached 3 apps are still shown with no second fetch.
     */
    @Test
    public void moreAppsGridComesFromTheServerThenFromTheCacheForSixHours() throws Exception {
        GalleryHost.device();
        BackActivity back = exitScreen(GalleryHost.start());
        GridView grid = back.findViewById(R.id.gvAppList);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(PrefsStore.getString("exit_json").contains("Photo Editor"));
        assertEquals(1, listFetches());
        // Each app's icon comes from the same server.
        GalleryHost.screen(back, "exit-apps");
        GalleryHost.idle();
        GalleryHost.screen(back, "exit-apps");
        Bitmap icon = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.img_app_icon)).getDrawable()).getBitmap();
        // The centre pixel must be the opaque colour of the icon the stub server serves, which
        // shows the image came from the server.
        assertEquals(0xFFFB8C00, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertTrue(GalleryHost.exitServer.requests.contains("/images/photo_editor.png"));

        exitScreen(GalleryHost.start());
        assertEquals(1, listFetches());

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // 7 × 3,600,000 ms is 7 hours back, which is beyond the six-hour window. The time is
        // written as text in the dd-MM-yyyy HH:mm:ss form.
        PrefsStore.putString("time_of_get_app_EXIT", format.format(new Date(System.currentTimeMillis() - 7 * 3600_000L)));
        offline();
        GridView cached = exitScreen(GalleryHost.start()).findViewById(R.id.gvAppList);
        assertEquals(3, cached.getAdapter().getCount());
        assertEquals(1, listFetches());
    }

    /**
     * Same backdating as above, but online: the second exit screen fetches again, so 2 fetches are
     * logged.
     */
    @Test
    public void staleCacheIsFetchedAgainWhenOnline() throws Exception {
        GalleryHost.device();
        exitScreen(GalleryHost.start());
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        PrefsStore.putString("time_of_get_app_EXIT", format.format(new Date(System.currentTimeMillis() - 7 * 3600_000L)));

        exitScreen(GalleryHost.start());

        assertEquals(2, listFetches());
    }

    @Test
    public void anEmptyAnswerFromTheServerIsFetchedOnlyOnce() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        // The static suffix is swapped and then restored in finally, so later tests get the real
        // path even if exitScreen throws.
        String suffix = AppConfig.exitPathSuffix;
        // The server answers a list it does not have with 404 and an empty body.
        AppConfig.exitPathSuffix = "missing";
        try {
            exitScreen(main);
        } finally {
            AppConfig.exitPathSuffix = suffix;
        }
        // The 404 with an empty body leads to exactly one request, with no retry loop while the
        // screen waits.
        assertEquals(1, GalleryHost.exitServer.requests.stream().filter(r -> r.equals("/exit_34/missing")).count());
    }

    @Test
    public void tappingAnAppOpensItsLinkOrSaysThereIsNoStore() throws Exception {
        GalleryHost.device();
        BackActivity back = exitScreen(GalleryHost.start());
        GridView grid = back.findViewById(R.id.gvAppList);

        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=example.photo.editor"), view.getData());

        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when no activity matches. The second app's link then fails, and the app answers with a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialogYesEndsTheTaskAndNoReturnsToTheGallery() throws Exception {
        GalleryHost.device();
        BackActivity back = exitScreen(GalleryHost.start());

        // Back on the exit screen shows a dialog. "No" starts SplashActivity2, which goes on to
        // MainActivity, and the exit screen is not finishing.
        back.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        Intent again = shadowOf(back).getNextStartedActivity();
        assertEquals(SplashActivity2.class.getName(), again.getComponent().getClassName());
        Activity splash2 = Robolectric.buildActivity(SplashActivity2.class, again).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash2).getNextStartedActivity().getComponent().getClassName());
        assertFalse(back.isFinishing());

        back.onBackPressed();
        // "Yes" finishes the exit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void privacyPageLoadsThePolicyAndHandsOtherLinksOn() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer's privacy item starts WebActivity, built here from the recorded intent.
        drawer.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView page = web.findViewById(R.id.wvPrivacyPolicy);

        // The policy URL lies on the stub server, so the page load stays inside this JVM.
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(AppConfig.privacyPolicyUrl.startsWith(GalleryHost.exitServer.baseUrl()));
        // An https link returns false, so the WebView loads it itself. mailto returns true and is
        // passed to another app through an intent carrying that URI.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:privacy@example.org"));
        assertEquals(Uri.parse("mailto:privacy@example.org"), shadowOf(web).getNextStartedActivity().getData());

        // With no activity able to take tel:, the client still returns true and shows a toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5550100"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }
}
