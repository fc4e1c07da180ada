/*
 * Robolectric tests that drive MainActivity through the Album tab, an album's photo grid and the
 * full-screen viewer, checking views, files on external storage and MainActivity's static state.
 * The helpers chain: albumTab selects the tab and finds its folder list, openAlbum taps a carousel
 * photo to open the grid, and openViewer taps a grid cell to open the viewer. Native graphics mode
 * makes view.draw produce real pixels, which edge reads to check the strip's border colours. Each
 * test sets up pictures, builds the device and starts the activity through GalleryHost before
 * calling these helpers.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.PhotoFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.ViewPhotosFragment;
import zenvitec.gallery.R;

/** P2, P3, P4, P16, ST1: the Album tab, an album's grid and its full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {

    /** Starts the app on the four pictures and opens the Album tab; returns its folder list. */
    static RecyclerView albumTab(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabs_private);
        // Tab index 1 is the Album tab; idle then lets its fragment build its view.
        tabs.getTabAt(1).select();
        GalleryHost.idle();
        GalleryHost.screen(main, "albums-tab");
        // The home fragment that MainActivity adds on a first start, found by its tag.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        // The Album tab is the DriveBackupFragment among the home fragment's children; its
        // rv_photos list holds one row per folder.
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof DriveBackupFragment) {
                return tab.getView().findViewById(R.id.rv_photos);
            }
        }
        throw new AssertionError("no Album tab");
    }

    /** The page of a pager that shows item index (the pager's own record of it). */
    static View page(ViewPager pager, int index) throws Exception {
        // ViewPager keeps each page's item index in the private field position of its
        // LayoutParams, and child order need not follow item order, so the field is read by
        // reflection.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        // Only pages the pager has created are children, so an index far from the current item
        // ends in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (position.getInt(child.getLayoutParams()) == index) {
                return child;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Swipes the album row's carousel to photo index and taps it: the album grid opens. */
    static PhotoFragment openAlbum(MainActivity main, int row, int index) throws Exception {
        // getChildAt counts attached rows, so the row must be on screen.
        ViewPager carousel = albumTab(main).getChildAt(row).findViewById(R.id.viewpager);
        carousel.setCurrentItem(index);
        GalleryHost.screen(main, "albums-carousel");
        // Tapping the page's image opens the album grid, which is then looked up by the tag
        // "AllPhotosFragment".
        page(carousel, index).findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "album-grid");
        return (PhotoFragment) main.getSupportFragmentManager().findFragmentByTag("AllPhotosFragment");
    }

    /** Taps photo index of the album grid: the album viewer opens. */
    static ViewPhotosFragment openViewer(MainActivity main, PhotoFragment grid, int index) throws Exception {
        RecyclerView photos = grid.getView().findViewById(R.id.rv_photos);
        // findViewHolderForAdapterPosition finds only laid-out cells, so index must be visible in
        // the grid.
        photos.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "album-viewer");
        return (ViewPhotosFragment) main.getSupportFragmentManager().findFragmentByTag("ViewPhotosFragment");
    }


    /** The colour of a view's left edge as drawn: the strip's border. */
    static int edge(View view) {
        // The bitmap matches the view's size; the pixel read is at x = 0, halfway down, which the
        // strip paints with its border.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, view.getHeight() / 2);
    }

    static int background(View view) {
        // The cast assumes the view's background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void albumTabShowsOneRowPerFolderWithItsCount() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();

        RecyclerView folders = albumTab(main);

        // With the pictures this setup provides, two folders are expected: Camera with three
        // photos and Trips with one.
        assertEquals(2, folders.getAdapter().getItemCount());
        View camera = folders.getChildAt(0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.txt_folder_name)).getText().toString());
        // The count label is the number followed by " PHOTOS", so a single photo reads "1 PHOTOS".
        assertEquals("3 PHOTOS", ((TextView) camera.findViewById(R.id.txt_folder_size)).getText().toString());
        assertEquals(3, ((ViewPager) camera.findViewById(R.id.viewpager)).getAdapter().getCount());
        View trips = folders.getChildAt(1);
        assertEquals("Trips", ((TextView) trips.findViewById(R.id.txt_folder_name)).getText().toString());
        assertEquals("1 PHOTOS", ((TextView) trips.findViewById(R.id.txt_folder_size)).getText().toString());
    }

    @Test
    public void carouselTapOpensTheAlbumGridScrolledToThePhoto() throws Exception {
        // Thirty Camera photos, each its own colour; the red part goes up in steps of 8, reaching
        // 232 at i = 29, within the 0–255 range.
        for (int i = 0; i < 30; i++) {
            GalleryHost.picture("DCIM/Camera", "p" + i + ".jpg", i, Color.rgb(i * 8, 100, 200));
        }
        GalleryHost.picture("Pictures/Trips", "old.jpg", 40, Color.YELLOW);
        GalleryHost.device();
        MainActivity main = GalleryHost.start();

        // Row 0 is Camera; photo 25 is opened from its carousel.
        PhotoFragment grid = openAlbum(main, 0, 25);

        assertNotNull(grid);
        assertEquals(View.GONE, MainActivity.fabMain.getVisibility());
        TextView title = MainActivity.toolbar.findViewById(R.id.txt_title_ac);
        assertEquals("Camera", title.getText().toString());
        RecyclerView photos = grid.getView().findViewById(R.id.rv_photos);
        assertEquals(30, photos.getAdapter().getItemCount());
        GridLayoutManager layout = (GridLayoutManager) photos.getLayoutManager();
        // A first visible position above 0 shows the grid was scrolled, and the non-null holder
        // shows cell 25 is laid out.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertNotNull(photos.findViewHolderForAdapterPosition(25));
    }

    @Test
    public void albumViewerSwipesFollowsTheStripAndGoesFullView() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        PhotoFragment grid = openAlbum(main, 0, 0);

        ViewPhotosFragment viewer = openViewer(main, grid, 1);

        ViewPager photos = viewer.getView().findViewById(R.id.vp_photos);
        ViewPager strip = viewer.getView().findViewById(R.id.preview_viewpager);
        assertEquals(3, photos.getAdapter().getCount());
        // The viewer opens at the tapped cell, index 1, and the strip below starts on the same
        // index.
        assertEquals(1, photos.getCurrentItem());
        assertEquals(1, strip.getCurrentItem());
        photos.setCurrentItem(2);
        GalleryHost.idle();
        // Swiping the photo pager moves the strip along with it.
        assertEquals(2, strip.getCurrentItem());
        GalleryHost.screen(main, "album-viewer-swiped");
        // The current thumbnail's edge is amber 0xFFFFB300, while the others show grey 0xFF616161.
        assertEquals(0xFFFFB300, edge(page(strip, 2)));
        assertEquals(0xFF616161, edge(page(strip, 1)));
        // Tapping thumbnail 0 moves the photo pager to photo 0.
        page(strip, 0).findViewById(R.id.preview_image).performClick();
        GalleryHost.idle();
        assertEquals(0, photos.getCurrentItem());

        View photo = page(photos, 0).findViewById(R.id.show_image);
        // One tap on the photo enters full view, hiding the toolbar, strip and favourite button on
        // a black background; a second tap restores the toolbar and a white background.
        photo.performClick();
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.layout_preview_viewpager).getVisibility());
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.btn_favourite).getVisibility());
        assertEquals(Color.BLACK, background(photo));
        GalleryHost.screen(main, "album-viewer-full");
        photo.performClick();
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertEquals(Color.WHITE, background(photo));

        // Back on the opening photo, its thumbnail keeps the border while the strip is dragged.
        page(strip, 1).findViewById(R.id.preview_image).performClick();
        GalleryHost.idle();
        View opening = page(strip, 1);
        assertEquals(0xFFFFB300, edge(opening));
        // The check runs while the strip is dragged by -80, so the border must not leave the
        // current thumbnail mid-drag.
        PhotoViewerTest.dragStrip(strip, -80, () -> assertEquals(0xFFFFB300, edge(opening)));
    }

    @Test
    public void slideshowHidesTheChromeAdvancesAndWraps() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        ViewPhotosFragment viewer = openViewer(main, openAlbum(main, 0, 0), 1);
        ViewPager photos = viewer.getView().findViewById(R.id.vp_photos);

        // The slideshow is started from the menu as a user would choose it.
        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.action_slideshow));
        // Chosen again, it still runs one slideshow.
        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.action_slideshow));

        // Starting the slideshow hides the toolbar and the strip.
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.preview_viewpager).getVisibility());
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        // From photo 1 the slideshow has reached photo 2 after 2600 ms; with three photos it then
        // wraps to photo 0.
        assertEquals(2, photos.getCurrentItem());
        ShadowLooper.idleMainLooper(5200, TimeUnit.MILLISECONDS);
        assertEquals(0, photos.getCurrentItem());

        // The slideshow stops with its viewer, so emptying the albums afterwards leaves nothing to fail.
        main.onBackPressed();
        main.onBackPressed();
        GalleryHost.idle();
        RecyclerView folders = albumTab(main);
        // Both album folders are selected in the Album tab and deleted, with the deletion
        // confirmed.
        VaultTest.cell(folders, 0).findViewById(R.id.check_folder).performClick();
        VaultTest.cell(folders, 1).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderDelete.performClick();
        VaultTest.ok();
        // Five seconds of main-looper time lets any slideshow timer fire; the pager must still
        // show 0 though every album is gone.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(0, MainActivity.imageAlbums.size());
        assertEquals(0, photos.getCurrentItem());
    }

    @Test
    public void albumViewerDetailsGiveTheSizeToTwoDecimals() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        ViewPhotosFragment viewer = openViewer(main, openAlbum(main, 1, 0), 0);

        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.action_viewph_info));

        // The expected size comes from the file's length; for example 1536 bytes gives "1.50 KB".
        long bytes = new File(MainActivity.imageAlbums.get(1).images.get(0).path).length();
        String facts = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmp)).getText().toString();
        // Locale.ROOT fixes the decimal separator as a point whatever the default locale is.
        assertTrue(facts, facts.contains("\nSize: " + String.format(Locale.ROOT, "%.2f KB", bytes / 1024.0) + "\n"));
    }

    @Test
    public void pinchInTheAlbumGridChangesColumnsAndKeepsThem() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        PhotoFragment grid = openAlbum(main, 0, 0);
        RecyclerView photos = grid.getView().findViewById(R.id.rv_photos);
        // The grid starts with three columns.
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());

        // Spreading the fingers from 200 to 400 zooms in to two columns, and both the column count
        // and the matching image height are saved in PreferenceStore.
        GalleryHost.pinch(photos, 200, 400);

        assertEquals(2, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        assertEquals(2, PreferenceStore.getSpanCount(main));
        assertEquals((int) main.getResources().getDimension(R.dimen.imageview_size2), PreferenceStore.getImageHeight(main));
        // Two pinches inward go from two columns to three and then to four.
        GalleryHost.pinch(photos, 400, 200);
        GalleryHost.pinch(photos, 400, 200);
        assertEquals(4, PreferenceStore.getSpanCount(main));

        // Closing and reopening the album grid reads the saved count, so it shows four columns and
        // rows of the imageview_size4 height.
        main.onBackPressed();
        grid = openAlbum(main, 0, 0);
        photos = grid.getView().findViewById(R.id.rv_photos);
        assertEquals(4, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        GalleryHost.screen(main, "album-grid-4");
        assertEquals((int) main.getResources().getDimension(R.dimen.imageview_size4),
                photos.getChildAt(0).getHeight());
    }

    @Test
    public void eachDeleteInTheAlbumGridTakesThePhotoTheGridShows() throws Exception {
        GalleryHost.pictures();
        // Camera now holds four photos.
        File older = GalleryHost.picture("DCIM/Camera", "older.jpg", 2, Color.CYAN);
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView photos = openAlbum(main, 0, 0).getView().findViewById(R.id.rv_photos);

        // Selecting by long press and deleting cell 0, cell 0 again, then cell 1 leaves one photo;
        // the assertions require that each delete takes the photo shown in that cell at that
        // moment.
        for (int i : new int[]{0, 0, 1}) {
            VaultTest.cell(photos, i).findViewById(R.id.layout_allimg).performLongClick();
            VaultTest.actionBar(main, R.id.img_delete).performClick();
            VaultTest.ok();
        }

        assertFalse(older.exists());
        assertTrue(new File(PhotosTabTest.path("DCIM/Camera", "yesterday.jpg")).exists());
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void newAlbumMovesThePickedPhotosIntoItsFolder() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();

        MainActivity.fabMain.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edtnewalbumname);
        // "DCIM" already exists, so mkdirs fails, the error is set and the dialog stays open for a
        // second try.
        name.setText("DCIM");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNotNull(name.getError());
        name.setText("Best");
        dialog.findViewById(R.id.btn_ok).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "new-album-pick");

        assertFalse(dialog.isShowing());
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("PhotoGridFragment");
        RecyclerView photos = picker.getView().findViewById(R.id.rv_photos);
        // Each photo once, though the Photos tab put a header copy of each day's first into MainActivity.allImages.
        assertEquals(4, photos.getAdapter().getItemCount());
        // The first and last entries of allImages are the photos at grid positions 0 and 3 that
        // are picked below.
        File first = new File(MainActivity.allImages.get(0).path);
        File old = new File(MainActivity.allImages.get(MainActivity.allImages.size() - 1).path);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_allimg).performClick();
        photos.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "new-album-picked");
        TextView done = MainActivity.toolbar.findViewById(R.id.txtDone);
        // Done appears in the toolbar once photos are picked.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        GalleryHost.idle();

        File folder = new File(Environment.getExternalStorageDirectory(), "Best");
        // The picked photos are moved, not copied: each is in Best and gone from its old place.
        assertTrue(new File(folder, first.getName()).isFile());
        assertTrue(new File(folder, old.getName()).isFile());
        assertFalse(first.exists());
        assertFalse(old.exists());
        // Camera had three photos, one was moved, and two remain.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list().length);
        // Finishing removes the picker, and refreshing the home screen clears the title and shows
        // the new-album button again.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PhotoGridFragment"));
        assertEquals("", MainActivity.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.fabMain.getVisibility());
        // Two albums remain, Best and Camera, since the one Trips photo was moved out; Best is
        // listed first with its two photos.
        assertEquals(2, MainActivity.imageAlbums.size());
        RecyclerView folders = albumTab(main);
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Best", ((TextView) folders.getChildAt(0).findViewById(R.id.txt_folder_name)).getText().toString());
        assertEquals("2 PHOTOS", ((TextView) folders.getChildAt(0).findViewById(R.id.txt_folder_size)).getText().toString());
    }

    @Test
    public void newAlbumKeepsThePickedPhotoWhenItsFolderIsGone() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        MainActivity.fabMain.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtnewalbumname)).setText("Best");
        dialog.findViewById(R.id.btn_ok).performClick();
        GalleryHost.idle();
        RecyclerView photos = main.getSupportFragmentManager().findFragmentByTag("PhotoGridFragment").getView().findViewById(R.id.rv_photos);
        File first = new File(MainActivity.allImages.get(0).path);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        // The new folder was removed before Done, so the copy has nowhere to go.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Best").delete());
        MainActivity.toolbar.findViewById(R.id.txtDone).performClick();
        GalleryHost.idle();

        // The photo stays in place when the move cannot happen.
        assertTrue(first.isFile());
    }

    @Test
    public void deletingTheAlbumsLastPhotoInTheViewerLeavesForTheGallery() throws Exception {
        GalleryHost.pictures();
        File old = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/old.jpg");
        // old.jpg's path is the only entry stored under PreferenceStore's image paths; deleting it
        // must empty that list.
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(old.getAbsolutePath()));
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        // Row 1 is Trips, whose only photo is opened in the viewer.
        openViewer(main, openAlbum(main, 1, 0), 0);

        MainActivity.toolbar.findViewById(R.id.img_delete_vp).performClick();
        // Confirming the delete in the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();

        assertFalse(old.exists());
        assertEquals(Arrays.asList(), PreferenceStore.getImagePaths(main));
        // Deleting the album's last photo closes the viewer and the grid, leaving the home screen
        // on top with only Camera in the Album tab.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment);
        assertEquals(1, albumTab(main).getAdapter().getItemCount());
    }
}
