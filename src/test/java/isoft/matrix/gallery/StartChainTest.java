/*
 * Checks the start path of the app: one test runs the launch through GalleryHost and inspects
 * MainActivity's static album, date-group and toolbar state afterwards, the other builds the
 * splash activity on its own, presses back during it and advances the looper to see that no
 * activity is started later.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import zenvitec.gallery.Splashexitmatrixapps34.activities.SplashScreen;

/** B1, B3: the launcher's splash moves on after its ad fails, and the gallery opens with the media. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartChainTest {
    @Test
    public void launcherLeadsToGalleryWithPicturesLoaded() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();

        MainActivity main = GalleryHost.start();

        // The main screen is found by its fragment tag and must be PrivatePhotoFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment")
                instanceof PrivatePhotoFragment);
        // Two albums and three date groups are what the pictures made by GalleryHost.pictures()
        // are expected to produce.
        assertEquals(2, MainActivity.imageAlbums.size());
        assertEquals(3, MainActivity.dateGroups.size());
        assertNotNull(MainActivity.toolbar);
    }

    @Test
    public void backDuringTheSplashOpensNothingAfterwards() throws Exception {
        GalleryHost.device();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();

        // Back is pressed two seconds into the splash; after destroy, ten more seconds pass so any
        // delayed start would have run before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
