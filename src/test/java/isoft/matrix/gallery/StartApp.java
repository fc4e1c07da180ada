package isoft.matrix.gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import isoft.matrix.gallery.activity.MainActivity;

/**
 * The start command (README): makes pictures, registers the media store stand-in, grants the
 * permissions, starts the launcher and follows it to the gallery, writing target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        GalleryHost.screen(main, "gallery");
    }
}
