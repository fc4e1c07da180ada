/*
 * Robolectric tests for favourites: the heart in the album viewer, the favourites grid reached
 * from the drawer, its own viewer, its slideshow and pinch-to-zoom columns. Favourites are the
 * list of absolute paths kept by PreferenceStore.saveImagePaths and getImagePaths. start() writes
 * the four pictures and saves the given favourites before device() and GalleryHost.start(), so the
 * app reads both on launch. favourites() opens the grid through the drawer and finds it by its
 * fragment tag. path() builds paths the same way GalleryHost.picture writes files, so saved
 * favourites match album images.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.FavouriteFragment;
import isoft.matrix.gallery.viewer.PhotoFragment;
import isoft.matrix.gallery.viewer.PhotoViewFragment3;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.ViewPhotosFragment;
import zenvitec.gallery.R;

/** F1, F2, F3, ST1: the heart in the album viewer, the favourites grid and its viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
    /**
     * assertEquals checks through PorterDuffColorFilter.equals, which compares colour and mode. An
     * equal filter marks the heart as favourited.
     */
    private static final PorterDuffColorFilter RED = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

    /** Opens the drawer's "Favourites" item; returns the favourites grid. */
    static FavouriteFragment favourites(MainActivity main) throws Exception {
        // The menu item is performed directly instead of opening the drawer. idle() then lets the
        // load run before the lookup by tag, and a missing tag gives null.
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        GalleryHost.idle();
        GalleryHost.screen(main, "favourites");
        return (FavouriteFragment) main.getSupportFragmentManager().findFragmentByTag("FavouriteFragment");
    }

    static RecyclerView grid(Fragment fragment) {
        // Needs a fragment whose view already exists, otherwise getView() is null.
        return fragment.getView().findViewById(R.id.rv_photos);
    }

    /** Starts with the four pictures and the given favourites saved. */
    static MainActivity start(String... favourites) throws Exception {
        // Order matters: files and favourites must be in place before device() registers the media
        // store over storage.
        GalleryHost.pictures();
        PreferenceStore.saveImagePaths(org.robolectric.RuntimeEnvironment.getApplication(), Arrays.asList(favourites));
        GalleryHost.device();
        return GalleryHost.start();
    }

    static String path(String name) {
        // An absolute path under the test's external storage, for example
        // .../DCIM/Camera/gone.jpg. That file is never written by pictures().
        return new File(android.os.Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }

    @Test
    public void heartAddsAndRemovesTheFavouriteAndItShowsAfterAReload() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        ViewPhotosFragment viewer = AlbumsTest.openViewer(main, AlbumsTest.openAlbum(main, 0, 0), 2);
        ImageView heart = viewer.getView().findViewById(R.id.btn_favourite);
        // Read from the static album list filled by the app's scan, so it is the path the heart
        // stores.
        String photo = MainActivity.imageAlbums.get(0).images.get(2).path;

        heart.performClick();

        assertEquals(Arrays.asList(photo), PreferenceStore.getImagePaths(main));
        assertEquals(RED, heart.getColorFilter());

        main = GalleryHost.start();
        PhotoFragment grid = AlbumsTest.openAlbum(main, 0, 0);
        assertEquals(View.VISIBLE, grid(grid).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_favourite).getVisibility());
        assertEquals(View.GONE, grid(grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_favourite).getVisibility());
        viewer = AlbumsTest.openViewer(main, grid, 2);
        heart = viewer.getView().findViewById(R.id.btn_favourite);
        assertEquals(RED, heart.getColorFilter());
        heart.performClick();
        assertEquals(Arrays.asList(), PreferenceStore.getImagePaths(main));
        assertFalse(RED.equals(heart.getColorFilter()));
    }

    @Test
    public void favouritesGridShowsTheFavouritesThatExistOrNoImage() throws Exception {
        MainActivity main = start(path("DCIM/Camera/today1.jpg"), path("DCIM/Camera/gone.jpg"), path("Pictures/Trips/old.jpg"));

        FavouriteFragment favourites = favourites(main);

        assertEquals(2, grid(favourites).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid(favourites).getChildAt(1).findViewById(R.id.image_favourite).getVisibility());
        assertEquals(View.GONE, favourites.getView().findViewById(R.id.noimage_layout).getVisibility());
        // The favourites screen is closed first so that reopening reloads the saved list.
        main.onBackPressed();
        PreferenceStore.saveImagePaths(main, Arrays.asList(path("DCIM/Camera/gone.jpg")));
        favourites = favourites(main);
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.noimage_layout).getVisibility());
    }

    @Test
    public void favouriteViewerOpensTheTappedPhotoAndUnfavouritingTheLastReturnsToTheGallery() throws Exception {
        String gone = path("DCIM/Camera/gone.jpg");
        String first = path("DCIM/Camera/today1.jpg");
        String old = path("Pictures/Trips/old.jpg");
        MainActivity main = start(gone, first, path("DCIM/Camera/today2.jpg"), old);
        FavouriteFragment favourites = favourites(main);

        grid(favourites).getChildAt(1).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "favourite-viewer");

        PhotoViewFragment3 viewer = (PhotoViewFragment3) main.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment3");
        ViewPager photos = viewer.getView().findViewById(R.id.vp_photos);
        View heart = viewer.getView().findViewById(R.id.btn_favourite);
        assertEquals(1, photos.getCurrentItem());
        // Pausing and resuming the activity must not move the pager from the tapped photo.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        GalleryHost.idle();
        assertEquals(1, photos.getCurrentItem());
        // The opening photo's thumbnail keeps its border while the strip is dragged.
        View opening = AlbumsTest.page(viewer.getView().findViewById(R.id.preview_viewpager), 1);
        // The assertion runs during the 80 px drag, while the strip's opening thumbnail is checked
        // for its border colour.
        PhotoViewerTest.dragStrip(viewer.getView().findViewById(R.id.preview_viewpager), 80,
                () -> assertEquals(0xFFFFB300, AlbumsTest.edge(opening)));
        GalleryHost.idle();
        assertEquals(1, photos.getCurrentItem());
        heart.performClick();
        assertEquals(Arrays.asList(gone, first, old), PreferenceStore.getImagePaths(main));
        // Unfavouriting only edits the saved list; the file stays on disk.
        assertTrue(new File(path("DCIM/Camera/today2.jpg")).exists());
        heart.performClick();
        assertEquals(Arrays.asList(gone, first), PreferenceStore.getImagePaths(main));
        assertEquals(0, photos.getCurrentItem());

        heart.performClick();
        GalleryHost.idle();
        assertEquals(Arrays.asList(gone), PreferenceStore.getImagePaths(main));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FavouriteFragment"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment);
    }

    @Test
    public void slideshowChosenTwiceStopsWithTheViewer() throws Exception {
        MainActivity main = start(path("DCIM/Camera/today1.jpg"), path("DCIM/Camera/today2.jpg"));
        grid(favourites(main)).getChildAt(0).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        ViewPager photos = main.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment3").getView().findViewById(R.id.vp_photos);

        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.opt_favslideshow, 0);
        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.opt_favslideshow, 0);
        main.onBackPressed();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertEquals(0, photos.getCurrentItem());
    }

    @Test
    public void pinchInTheFavouritesGridChangesColumnsAndKeepsThem() throws Exception {
        MainActivity main = start(path("DCIM/Camera/today1.jpg"), path("Pictures/Trips/old.jpg"));
        RecyclerView photos = grid(favourites(main));

        GalleryHost.pinch(photos, 200, 400);

        assertEquals(2, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(2, PreferenceStore.getSpanCount(main));
        assertEquals((int) main.getResources().getDimension(R.dimen.imageview_size2), PreferenceStore.getImageHeight(main));
        GalleryHost.pinch(photos, 400, 200);
        GalleryHost.pinch(photos, 400, 200);
        GalleryHost.pinch(photos, 400, 200);
        GalleryHost.pinch(photos, 400, 200);
        assertEquals(5, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        main.onBackPressed();
        photos = grid(favourites(main));
        assertEquals(5, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals((int) main.getResources().getDimension(R.dimen.imageview_size5), photos.getChildAt(0).getHeight());
    }
}
