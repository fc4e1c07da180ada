package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;

/** B1, B3: the launcher's splash moves on after its ad fails, and the gallery opens with the media. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartChainTest {
    @Test
    public void launcherLeadsToGalleryWithPicturesLoaded() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();

        MainActivity main = GalleryHost.start();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment")
                instanceof PrivatePhotoFragment);
        assertEquals(2, MainActivity.fileItems.size());
        assertEquals(3, MainActivity.photos.size());
        assertNotNull(MainActivity.toolbar);
    }
}
