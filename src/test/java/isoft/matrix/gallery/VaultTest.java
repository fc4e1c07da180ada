/*
 * Hides pictures and videos from each place the gallery offers, opens the vault with the PIN and
 * checks the results on disk, in the tblhideimg and tablevideo tables and in the media store. A
 * hidden photo is expected as ENCRP/<name>.enc on external storage plus a viewable copy under the
 * app's files/.ENCFOLDER, and a hidden video as a file of the same name in .VideoFolder. Screens
 * are reached with top (the fragment in layout_container), child (a tab of the main screen),
 * vaultList (a tab of the vault) and cell (a row scrolled into layout). Several tests put a plain
 * file where a folder is needed, or delete a folder, so that writes fail, and then check that
 * nothing was lost or recorded.
 */
package isoft.matrix.gallery;

import static isoft.matrix.gallery.PinTest.drawer;
import static isoft.matrix.gallery.PinTest.pin;
import static isoft.matrix.gallery.PinTest.rows;
import static isoft.matrix.gallery.PinTest.storedPin;
import static isoft.matrix.gallery.PinTest.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.model.Folder;
import isoft.matrix.gallery.model.Group;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.model.PhotoInfo;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.AllPhotoFragment;
import isoft.matrix.gallery.viewer.AllPhotoFragment2;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.FavouriteFragment;
import isoft.matrix.gallery.viewer.PhotoFragment;
import isoft.matrix.gallery.viewer.PhotoFragment2;
import isoft.matrix.gallery.viewer.PhotoFragment3;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.viewer.PhotoViewFragment2;
import isoft.matrix.gallery.viewer.PhotoViewFragment3;
import isoft.matrix.gallery.viewer.PhotoViewFragment5;
import isoft.matrix.gallery.viewer.PinLockFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.PrivatePhotosFragment;
import isoft.matrix.gallery.viewer.VideoFragment;
import isoft.matrix.gallery.viewer.VideoGridFragment;
import isoft.matrix.gallery.viewer.VideoViewFragment;
import isoft.matrix.gallery.viewer.VideoViewerFragment;
import isoft.matrix.gallery.viewer.ViewPhotosFragment;
import zenvitec.gallery.R;

/** P10, VD7, PV5-PV10: photos and videos go into the vault, are shown, deleted and brought back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultTest {
    /**
     * Every test starts with PIN 1234 stored and no static password remembered; unlock() types
     * 1234.
     */
    @Before
    public void pinSet() {
        PrivatePhotoFragment.password = null;
        storedPin("1234");
    }

    @Test
    public void hidePhotosFromThePhotosTabTheAlbumGridAndAViewer() throws Exception {
        MainActivity main = PinTest.startApp();
        // file() turns a path relative to external storage into the absolute path the app stores.
        String today1 = file("DCIM/Camera/today1.jpg");

        hideFromPhotosTab(main, today1);
        assertHidden(today1, "today1");

        String today2 = file("DCIM/Camera/today2.jpg");
        // Tab 1 is the Album tab; the first page of an album row's carousel opens that album's
        // PhotoFragment grid.
        tab(main, 1);
        ViewPager carousel = cell(albumList(main), album("Camera")).findViewById(R.id.viewpager);
        carousel.getChildAt(0).findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, PhotoFragment.class).getView().findViewById(R.id.rv_photos);
        // The grid position is looked up in the Camera album's images list, which the grid is
        // expected to follow in order.
        cell(grid, indexOf(MainActivity.imageAlbums.get(album("Camera")).images, today2)).findViewById(R.id.layout_allimg).performLongClick();
        menu(R.id.action_private);
        assertHidden(today2, "today2");

        String old = file("Pictures/Trips/old.jpg");
        // Back to the main screen; on the Photos tab a plain tap opens today1's neighbour old.jpg
        // in PhotoViewFragment2, whose menu offers Private.
        main.onBackPressed();
        tab(main, 0);
        RecyclerView photos = child(main, PhotoFragment4.class).getView().findViewById(R.id.rv_photos);
        cell(photos, MainActivity.allImages.lastIndexOf(albumItem(old))).findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        top(main, PhotoViewFragment2.class);
        menu(R.id.opt_allphotos_private);
        assertHidden(old, "old");

        // Once the vault is open, every hidden photo must be listed by its viewable copy.
        unlock(main);
        assertTrue(vaultImages().containsAll(Arrays.asList(copy("today1.enc"),
                copy("today2.enc"), copy("old.enc"))));
    }

    @Test
    public void hidePhotosFromAlbumRowsTheAlbumViewerAndTheFavouritesViewer() throws Exception {
        String yesterday = file("DCIM/Camera/yesterday.jpg");
        // Adds a one-picture Party album before start so it can be hidden by its check box.
        GalleryHost.picture("Pictures/Party", "p1.jpg", 2, Color.CYAN);
        // Saving yesterday as a favourite before start makes it the first item on the Favourites
        // screen.
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(yesterday));
        MainActivity main = PinTest.startApp();
        String old = file("Pictures/Trips/old.jpg"), party = file("Pictures/Party/p1.jpg"), today1 = file("DCIM/Camera/today1.jpg");

        tab(main, 1);
        cell(albumList(main), album("Trips")).findViewById(R.id.iv_menu).performClick();
        choose(R.id.mopt_private);
        assertHidden(old, "old");

        // Checking an album's box and pressing folderPrivate hides every checked album.
        cell(albumList(main), album("Party")).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderPrivate.performClick();
        GalleryHost.idle();
        assertHidden(party, "p1");

        ViewPager carousel = cell(albumList(main), album("Camera")).findViewById(R.id.viewpager);
        carousel.getChildAt(0).findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, PhotoFragment.class).getView().findViewById(R.id.rv_photos);
        // A plain tap in the album grid opens ViewPhotosFragment, whose own menu item hides the
        // shown photo.
        cell(grid, indexOf(MainActivity.imageAlbums.get(album("Camera")).images, today1)).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, ViewPhotosFragment.class);
        menu(R.id.action_viewph_private);
        assertHidden(today1, "today1");

        hideFirstFavourite(main);
        assertHidden(yesterday, "yesterday");

        unlock(main);
        assertTrue(vaultImages().containsAll(Arrays.asList(copy("old.enc"),
                copy("p1.enc"), copy("today1.enc"), copy("yesterday.enc"))));
    }

    @Test
    public void albumGridStaysOnItsAlbumAfterAHideAndClosesOnceItIsEmpty() throws Exception {
        // Party's picture is set half a day old, so the album order after the hide depends on what
        // is left in Camera.
        GalleryHost.picture("Pictures/Party", "p1.jpg", 0, Color.CYAN).setLastModified(System.currentTimeMillis() - GalleryHost.DAY / 2);
        MainActivity main = PinTest.startApp();
        tab(main, 1);
        ((ViewPager) cell(albumList(main), album("Camera")).findViewById(R.id.viewpager)).getChildAt(0)
                .findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, PhotoFragment.class).getView().findViewById(R.id.rv_photos);
        List<PhotoInfo> camera = MainActivity.imageAlbums.get(album("Camera")).images;
        // The long press starts selection with today1 and the tap adds today2, so one menu action
        // hides both.
        cell(grid, indexOf(camera, file("DCIM/Camera/today1.jpg"))).findViewById(R.id.layout_allimg).performLongClick();
        cell(grid, indexOf(camera, file("DCIM/Camera/today2.jpg"))).findViewById(R.id.layout_allimg).performClick();
        menu(R.id.action_private);

        // Party, now holding the newest picture, came first; the grid keeps Camera.
        assertEquals("Party", MainActivity.imageAlbums.get(0).name);
        assertEquals("Camera", ((TextView) actionBar(main, R.id.txt_title_ac)).getText().toString());
        // Of Camera's three pictures only yesterday is left in the grid.
        assertEquals(1, grid.getAdapter().getItemCount());
        // Hiding the album's last picture closes the grid and returns to the main screen.
        cell(grid, 0).findViewById(R.id.layout_allimg).performLongClick();
        menu(R.id.action_private);
        assertHidden(file("DCIM/Camera/yesterday.jpg"), "yesterday");
        top(main, PrivatePhotoFragment.class);
    }

    @Test
    public void hidingTheAlbumsLastPhotoInTheViewerDropsItsFavouriteAndLeavesForTheGallery() throws Exception {
        String old = file("Pictures/Trips/old.jpg");
        // old is both a favourite and the only picture of Trips, so its grid has a single cell at
        // position 0.
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(old));
        MainActivity main = PinTest.startApp();
        tab(main, 1);
        ((ViewPager) cell(albumList(main), album("Trips")).findViewById(R.id.viewpager)).getChildAt(0)
                .findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        cell(top(main, PhotoFragment.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                .findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, ViewPhotosFragment.class);

        menu(R.id.action_viewph_private);

        assertHidden(old, "old");
        // Hiding the photo also drops it from the saved favourite paths, leaving an empty list.
        assertEquals(Arrays.asList(), PreferenceStore.getImagePaths(main));
        top(main, PrivatePhotoFragment.class);
    }

    @Test
    public void hiddenFilesAreMatchedByTheirWholeName() throws Exception {
        // Two files named 1.jpg in different albums with different colours, plus 21.jpg whose name
        // ends in 1.jpg; the bytes are kept to compare after unhiding.
        byte[] camera1 = Files.readAllBytes(GalleryHost.picture("DCIM/Camera", "1.jpg", 2, Color.CYAN).toPath());
        GalleryHost.picture("DCIM/Camera", "21.jpg", 3, Color.MAGENTA);
        byte[] trips1 = Files.readAllBytes(GalleryHost.picture("Pictures/Trips", "1.jpg", 4, Color.WHITE).toPath());
        // The same name clash among videos: 1.mp4 and 21.mp4 in one folder.
        video("Movies/Holiday/1.mp4", "5000");
        video("Movies/Holiday/21.mp4", "5000");
        MainActivity main = PinTest.startApp();
        tab(main, 1);
        cell(albumList(main), album("Camera")).findViewById(R.id.check_folder).performClick();
        cell(albumList(main), album("Trips")).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderPrivate.performClick();
        GalleryHost.idle();
        // Tab 2 is the Videos tab; its first row's box and folderPrivateVideo hide the Holiday
        // videos.
        tab(main, 2);
        cell(child(main, PhotoFragment3.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                .findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderPrivateVideo.performClick();
        GalleryHost.idle();

        unlock(main);
        // Camera counts 5 hidden photos, its three pictures plus 1.jpg and 21.jpg; Trips counts
        // old.jpg and 1.jpg, 2; Holiday counts its 2 videos.
        assertEquals("5", ((TextView) cell(vaultList(main, PhotoFragment2.class), folder("Camera"))
                .findViewById(R.id.txt_fsize)).getText().toString());
        assertEquals("2", ((TextView) cell(vaultList(main, PhotoFragment2.class), folder("Trips"))
                .findViewById(R.id.txt_fsize)).getText().toString());
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        assertEquals("2", ((TextView) cell(vaultList(main, VideoFragment.class), group("Holiday"))
                .findViewById(R.id.txt_fsize)).getText().toString());

        // The vault shows and shares a 1.jpg under its own name.
        tabOf(top(main, PrivatePhotosFragment.class), 0);
        // Finds Trips' 1.jpg by the /1.jpg suffix, which 21.jpg does not match; if none matches,
        // get() throws and the test fails.
        List<String> trips = MainActivity.hiddenPhotoFolders.get(folder("Trips")).images;
        int one = 0;
        while (!trips.get(one).endsWith("/1.jpg")) one++;
        cell(vaultList(main, PhotoFragment2.class), folder("Trips")).performClick();
        GalleryHost.idle();
        cell(top(main, AllPhotoFragment.class).getView().<RecyclerView>findViewById(R.id.rv_photos), one)
                .findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        menu(R.id.opt_psetinfo);
        // The info dialog's path text must start with the name line of the original name, not the
        // encrypted one.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtpath)).getText().toString().startsWith("\nName:1.jpg\n"));
        actionBar(main, R.id.img_share_vp).performClick();
        // The share starts a chooser whose EXTRA_INTENT carries the real send intent and its
        // stream URI.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1.jpg", share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());
        // Two backs leave the viewer and then the folder grid, returning to the vault list.
        main.onBackPressed();
        main.onBackPressed();

        // Each 1.jpg comes back with its own picture.
        cell(vaultList(main, PhotoFragment2.class), folder("Trips")).performLongClick();
        PrivatePhotosFragment.copyIcon.performClick();
        GalleryHost.idle();
        cell(vaultList(main, PhotoFragment2.class), folder("Camera")).performLongClick();
        PrivatePhotosFragment.copyIcon.performClick();
        GalleryHost.idle();
        // Each restored 1.jpg must hold its own album's bytes, so the two same-named files were
        // not swapped or overwritten.
        assertArrayEquals(trips1, Files.readAllBytes(new File(file("Pictures/Trips/1.jpg")).toPath()));
        assertArrayEquals(camera1, Files.readAllBytes(new File(file("DCIM/Camera/1.jpg")).toPath()));
    }

    @Test
    public void aHideWhoseCopiesCannotBeWrittenKeepsTheOriginals() throws Exception {
        String today1 = file("DCIM/Camera/today1.jpg"), yesterday = file("DCIM/Camera/yesterday.jpg");
        String clip = file("Movies/Holiday/one.mp4");
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(yesterday));
        video("Movies/Holiday/one.mp4", "5000");
        MainActivity main = PinTest.startApp();
        // Plain files stand where the hidden folders belong.
        assertTrue(new File(file("ENCRP")).createNewFile());
        assertTrue(new File(file(".VideoFolder")).createNewFile());

        hideFromPhotosTab(main, today1);
        assertTrue(new File(today1).isFile());

        tab(main, 2);
        cell(child(main, PhotoFragment3.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                .findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderPrivateVideo.performClick();
        GalleryHost.idle();
        assertTrue(new File(clip).isFile());

        hideFirstFavourite(main);
        assertTrue(new File(yesterday).isFile());
        // None of the three failed hides may leave a row in either table.
        assertEquals(0, rows("SELECT * FROM tblhideimg"));
        assertEquals(0, rows("SELECT * FROM tablevideo"));
    }

    @Test
    public void anUnhideThatCannotWriteBackKeepsThePhotosHidden() throws Exception {
        MainActivity main = hideAllPhotos();
        // A copy of Camera's encrypted paths, taken before the unhide attempts change the static
        // folder list.
        List<String> cameraEnc = new ArrayList<>(MainActivity.hiddenPhotoFolders.get(folder("Camera")).paths);
        // A plain file stands where the photos' folder was.
        assertTrue(new File(file("DCIM/Camera")).delete() && new File(file("DCIM/Camera")).createNewFile());

        // Three unhide routes in turn: the grid's copy button on a selection, the vault viewer's
        // img_edit_vp button, and copyIcon on a long-pressed folder.
        cell(vaultList(main, PhotoFragment2.class), folder("Camera")).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, AllPhotoFragment.class).getView().findViewById(R.id.rv_photos);
        cell(grid, 0).findViewById(R.id.layout_allimg).performLongClick();
        actionBar(main, R.id.img_copy).performClick();
        GalleryHost.idle();
        assertStillHidden(cameraEnc);

        cell(grid, 0).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, PhotoViewFragment5.class);
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
        assertStillHidden(cameraEnc);

        main.onBackPressed();
        main.onBackPressed();
        cell(vaultList(main, PhotoFragment2.class), folder("Camera")).performLongClick();
        PrivatePhotosFragment.copyIcon.performClick();
        GalleryHost.idle();
        assertStillHidden(cameraEnc);
    }

    /** Long-presses a photo on the Photos tab and picks Private from the options menu. */
    static void hideFromPhotosTab(MainActivity main, String path) {
        RecyclerView photos = child(main, PhotoFragment4.class).getView().findViewById(R.id.rv_photos);
        cell(photos, MainActivity.allImages.lastIndexOf(albumItem(path))).findViewById(R.id.imageview).performLongClick();
        PrivatePhotoFragment.optionMenu.performClick();
        choose(R.id.action_private);
    }

    /** Opens the first favourite in the favourites viewer and taps its hide button. */
    static void hideFirstFavourite(MainActivity main) {
        drawer(main, R.id.nav_favourites);
        cell(top(main, FavouriteFragment.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                .findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, PhotoViewFragment3.class);
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
    }

    /**
     * For each encrypted path, the .enc file, its viewable copy and exactly one tblhideimg row
     * must remain.
     */
    static void assertStillHidden(List<String> encs) {
        for (String enc : encs) {
            assertTrue(enc, new File(enc).isFile() && new File(copy(new File(enc).getName())).isFile());
            assertEquals(1, rows("SELECT * FROM tblhideimg WHERE location=?", enc));
        }
    }

    @Test
    public void vaultShowsHiddenPhotosByFolderInAGridAndAViewer() throws Exception {
        MainActivity main = hideAllPhotos();

        RecyclerView folders = vaultList(main, PhotoFragment2.class);
        // Two folders are listed: Camera with three photos and Trips with one.
        assertEquals(2, folders.getAdapter().getItemCount());
        View camera = cell(folders, folder("Camera"));
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.txt_fname)).getText().toString());
        assertEquals("3", ((TextView) camera.findViewById(R.id.txt_fsize)).getText().toString());
        camera.performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, AllPhotoFragment.class).getView().findViewById(R.id.rv_photos);
        assertEquals(3, grid.getAdapter().getItemCount());
        for (String image : MainActivity.hiddenPhotoFolders.get(folder("Camera")).images) {
            // copy("") gives the .ENCFOLDER folder itself, so each listed image must be a file
            // under the app's private folder.
            assertTrue(image, image.startsWith(copy("")) && new File(image).isFile());
        }
        cell(grid, 1).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        ViewPager pager = top(main, PhotoViewFragment5.class).getView().findViewById(R.id.vp_photos);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Set-as starts a chooser; the wrapped intent's data must name the viewable copy at the
        // shown position.
        menu(R.id.opt_psetas);
        Intent setAs = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new File(MainActivity.hiddenPhotoFolders.get(folder("Camera")).images.get(1)).getName(),
                setAs.getData().getLastPathSegment());

        // Away and back on the opening photo, its thumbnail keeps the border while the strip is dragged.
        ViewPager strip = top(main, PhotoViewFragment5.class).getView().findViewById(R.id.preview_viewpager);
        // Paging away to 0 and back to 1 returns to the opening photo before its thumbnail in the
        // preview strip is checked during a drag.
        pager.setCurrentItem(0);
        GalleryHost.idle();
        pager.setCurrentItem(1);
        GalleryHost.idle();
        View opening = AlbumsTest.page(strip, 1).findViewById(R.id.preview_image);
        assertTrue(PhotoViewerTest.bordered(opening));
        PhotoViewerTest.dragStrip(strip, 80, () -> assertTrue(PhotoViewerTest.bordered(opening)));

        // A slideshow chosen twice stops with the viewer.
        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.opt_psetslideshow, 0);
        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.opt_psetslideshow, 0);
        main.onBackPressed();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void deleteHiddenPhotosTouchesOnlyTheirOwnFilesAndRows() throws Exception {
        MainActivity main = hideAllPhotos();
        int camera = folder("Camera");
        // Copied before deletes shrink the folder's paths list; indices 0 to 2 keep pointing at
        // the original entries.
        List<String> cameraEnc = new ArrayList<>(MainActivity.hiddenPhotoFolders.get(camera).paths);

        cell(vaultList(main, PhotoFragment2.class), camera).performClick();
        GalleryHost.idle();
        // Opens the third photo; deleting it leaves the viewer on position 1, which the second
        // delete removes.
        cell(top(main, AllPhotoFragment.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 2)
                .findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, PhotoViewFragment5.class);
        actionBar(main, R.id.img_delete_vp).performClick();
        ok();
        assertGone(cameraEnc.get(2));
        actionBar(main, R.id.img_delete_vp).performClick();
        ok();
        assertGone(cameraEnc.get(1));
        assertTrue(new File(cameraEnc.get(0)).isFile());
        // Two rows remain: Camera's first photo and Trips' old.jpg.
        assertEquals(2, rows("SELECT * FROM tblhideimg"));

        main.onBackPressed();
        View last = cell(top(main, AllPhotoFragment.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0);
        // A second long press on the same cell must not count it twice, so the title reads 1
        // Selected.
        last.findViewById(R.id.layout_allimg).performLongClick();
        last.findViewById(R.id.layout_allimg).performLongClick();
        assertEquals("1 Selected", ((TextView) actionBar(main, R.id.txt_title_ac)).getText().toString());
        actionBar(main, R.id.img_delete).performClick();
        ok();
        assertGone(cameraEnc.get(0));
        String tripsEnc = MainActivity.hiddenPhotoFolders.get(folder("Trips")).paths.get(0);
        assertTrue(new File(tripsEnc).isFile());

        // Folder-level delete in the vault: after removing Trips no row is left and the title
        // returns to Private.
        main.onBackPressed();
        View trips = cell(vaultList(main, PhotoFragment2.class), folder("Trips"));
        trips.performLongClick();
        trips.performLongClick();
        assertEquals("1 Selected", PrivatePhotosFragment.titleText.getText().toString());
        PrivatePhotosFragment.deleteIcon.performClick();
        ok();
        assertGone(tripsEnc);
        assertEquals(0, rows("SELECT * FROM tblhideimg"));
        assertEquals("Private", PrivatePhotosFragment.titleText.getText().toString());
    }

    @Test
    public void unhidePhotosPutsThemBackAtTheirPathsAndInTheMediaStore() throws Exception {
        MainActivity main = hideAllPhotos();
        String today1 = file("DCIM/Camera/today1.jpg"), today2 = file("DCIM/Camera/today2.jpg"),
                yesterday = file("DCIM/Camera/yesterday.jpg"), old = file("Pictures/Trips/old.jpg");

        cell(vaultList(main, PhotoFragment2.class), folder("Camera")).performClick();
        GalleryHost.idle();
        AllPhotoFragment grid = top(main, AllPhotoFragment.class);
        // Finds today1's copy in Camera's hidden images so the right cell is selected.
        int first = MainActivity.hiddenPhotoFolders.get(folder("Camera")).images.indexOf(copy("today1.enc"));
        cell(grid.getView().<RecyclerView>findViewById(R.id.rv_photos), first).findViewById(R.id.layout_allimg).performLongClick();
        actionBar(main, R.id.img_copy).performClick();
        GalleryHost.idle();
        assertUnhidden(today1);

        cell(grid.getView().<RecyclerView>findViewById(R.id.rv_photos), 1).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        // After today1 left, position 1 holds either today2 or yesterday, so the expected original
        // is picked from the shown copy's name.
        String shown = MainActivity.hiddenPhotoFolders.get(folder("Camera")).images.get(1);
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
        assertUnhidden(shown.endsWith("today2.enc") ? today2 : yesterday);

        main.onBackPressed();
        main.onBackPressed();
        cell(vaultList(main, PhotoFragment2.class), folder("Trips")).performLongClick();
        PrivatePhotosFragment.copyIcon.performClick();
        GalleryHost.idle();
        assertUnhidden(old);
        // Three of the four photos are back; only the one not unhidden from Camera still has a
        // row.
        assertEquals(1, rows("SELECT * FROM tblhideimg"));
    }

    @Test
    public void aLongPressInSelectionChecksAPhotoOrFolderNotYetChecked() throws Exception {
        MainActivity main = hideAllPhotos();
        assertLongPressesCheckEachItemOnce(main, PhotoFragment2.class, folder("Camera"), AllPhotoFragment.class);
    }

    @Test
    public void aLongPressInSelectionChecksAVideoOrGroupNotYetChecked() throws Exception {
        MainActivity main = hideAllVideos();
        assertLongPressesCheckEachItemOnce(main, VideoFragment.class, group("Holiday"), AllPhotoFragment2.class);
    }

    /** In the grid of one row of a vault tab, then in the tab's list. */
    private static void assertLongPressesCheckEachItemOnce(MainActivity main, Class<? extends Fragment> tab, int row,
                                                           Class<? extends Fragment> gridScreen) {
        // Opens the row's grid; getChildAt(0) and (1) are its first two laid-out cells.
        cell(vaultList(main, tab), row).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, gridScreen).getView().findViewById(R.id.rv_photos);
        longPressTwiceThenAnother(grid.getChildAt(0).findViewById(R.id.layout_allimg), grid.getChildAt(1).findViewById(R.id.layout_allimg));
        // The first cell long-pressed twice plus the second once must give 2 Selected; the same is
        // then checked on the vault tab's list.
        assertEquals("2 Selected", ((TextView) actionBar(main, R.id.txt_title_ac)).getText().toString());
        main.onBackPressed();

        longPressTwiceThenAnother(cell(vaultList(main, tab), 0), cell(vaultList(main, tab), 1));
        assertEquals("2 Selected", PrivatePhotosFragment.titleText.getText().toString());
    }

    /** A second long press on a checked item counts it once; a long press on another checks it too. */
    private static void longPressTwiceThenAnother(View first, View other) {
        // Idles only after all three presses, so they happen before any posted work runs.
        first.performLongClick();
        first.performLongClick();
        other.performLongClick();
        GalleryHost.idle();
    }

    @Test
    public void vaultFoldersShowNoChecksOnceDeselectAllEndsTheSelection() throws Exception {
        // Six extra albums F0 to F5 and six extra video folders, so each vault list has more rows
        // than fit and must be scrolled.
        for (int i = 0; i < 6; i++) {
            GalleryHost.picture("Pictures/F" + i, "p.jpg", i + 2, Color.CYAN);
            video("Movies/V" + i + "/v.mp4", "1000");
        }
        MainActivity main = PinTest.startApp();
        tab(main, 1);
        for (int i = 0; i < MainActivity.imageAlbums.size(); i++) {
            cell(albumList(main), i).findViewById(R.id.check_folder).performClick();
        }
        PrivatePhotoFragment.folderPrivate.performClick();
        GalleryHost.idle();
        hideEveryVideoFolder(main);
        unlock(main);

        // Photos and videos use different select-all controls: checkIcon for the photos tab,
        // selectAllButton for the videos tab.
        assertNoChecksAfterSelectAllTwice(vaultList(main, PhotoFragment2.class), PrivatePhotosFragment.checkIcon);
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        assertNoChecksAfterSelectAllTwice(vaultList(main, VideoFragment.class), PrivatePhotosFragment.selectAllButton);
    }

    /** Long-presses the first folder, selects all, jumps to the last, deselects all and jumps back. */
    private static void assertNoChecksAfterSelectAllTwice(RecyclerView list, View selectAll) {
        // The long press starts selection and select-all checks every folder; scrolling to the
        // last row and back makes rows rebind.
        cell(list, 0).performLongClick();
        selectAll.performClick();
        GalleryHost.idle();
        // The second select-all is expected to end the selection, so after rebinding no row may
        // show check_folder_private.
        cell(list, list.getAdapter().getItemCount() - 1);
        selectAll.performClick();
        GalleryHost.idle();
        cell(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.check_folder_private).getVisibility());
        }
    }

    @Test
    public void hideVideosFromTheVideosTabARowMenuTheFolderGridAndAViewer() throws Exception {
        MainActivity main = startWithVideos();
        String clip = file("DCIM/Clips/clip.mp4"), party = file("Movies/Party/party.mp4");
        List<String> holiday = hideFromFourPlaces(main);
        // Holiday's third and second videos were hidden from its grid and viewer; its first stays
        // public.
        for (String video : Arrays.asList(clip, party, holiday.get(2), holiday.get(1))) {
            assertVideoHidden(video);
        }

        unlock(main);
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        List<String> hidden = new ArrayList<>();
        // Gathers the original paths of every hidden video group, which must include all four
        // hidden videos.
        for (Group group : MainActivity.hiddenVideoFolders) {
            hidden.addAll(group.sourcePaths);
        }
        assertTrue(hidden.containsAll(Arrays.asList(clip, party, holiday.get(2), holiday.get(1))));
    }

    /**
     * Hides Clips by its check box, Party by its row menu, Holiday's third video from its grid and
     * its second from its viewer; gives Holiday's videos as they were before.
     */
    static List<String> hideFromFourPlaces(MainActivity main) {
        tab(main, 2);
        RecyclerView folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
        // Each step looks up the folder list and the folder's position again, as hiding changes
        // which folders the tab lists.
        cell(folders, videoFolder("Clips")).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderPrivateVideo.performClick();
        GalleryHost.idle();

        folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
        cell(folders, videoFolder("Party")).findViewById(R.id.iv_menu).performClick();
        choose(R.id.mopt_private_video);

        folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
        ViewPager carousel = cell(folders, videoFolder("Holiday")).findViewById(R.id.viewpager);
        carousel.getChildAt(0).findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, VideoGridFragment.class).getView().findViewById(R.id.rv_photos);
        // A snapshot of Holiday's paths before its grid hides anything, so callers index the
        // original order.
        List<String> holiday = new ArrayList<>(MainActivity.folders.get(videoFolder("Holiday")).mediaPaths);
        // A long press on the third video selects it for the grid menu's Private item.
        cell(grid, 2).findViewById(R.id.layout_allimg).performLongClick();
        menu(R.id.opt_video_private);

        // A tap on the second opens VideoViewFragment, whose img_edit_vp button hides the shown
        // video.
        cell(grid, 1).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, VideoViewFragment.class);
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
        return holiday;
    }

    @Test
    public void aHideWhoseCopyFailsKeepsTheVideoAndRecordsNothing() throws Exception {
        MainActivity main = startWithVideos();
        // A plain file stands where the hidden folder should be, so no copy can be made.
        assertTrue(new File(file(".VideoFolder")).createNewFile());
        List<String> videos = hideFromFourPlaces(main);

        // All five videos, including the three Holiday ones, must still be on disk with one media
        // store row each.
        videos.addAll(Arrays.asList(file("DCIM/Clips/clip.mp4"), file("Movies/Party/party.mp4")));
        for (String video : videos) {
            assertTrue(video, new File(video).isFile());
            assertEquals(1, mediaRows(video));
        }
        assertEquals(0, rows("SELECT * FROM tablevideo"));
        // Holiday still lists its three videos after the failed hides.
        assertEquals(3, MainActivity.folders.get(videoFolder("Holiday")).mediaPaths.size());
    }

    @Test
    public void anUnhideWhoseCopyFailsKeepsTheHiddenVideoAndItsRow() throws Exception {
        MainActivity main = hideAllVideos();
        // Holiday's original paths, copied before any unhide changes the group.
        List<String> holiday = new ArrayList<>(MainActivity.hiddenVideoFolders.get(group("Holiday")).sourcePaths);
        // The originals' folder is gone, so no copy back can be made.
        assertTrue(new File(file("Movies/Holiday")).delete());

        cell(vaultList(main, VideoFragment.class), group("Holiday")).performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, AllPhotoFragment2.class).getView().findViewById(R.id.rv_photos);
        // Three unhide routes: the grid's copy button, the viewer's img_edit_vp button and
        // folderPrivateIcon on a long-pressed group.
        cell(grid, 1).findViewById(R.id.layout_allimg).performLongClick();
        actionBar(main, R.id.img_copy).performClick();
        GalleryHost.idle();
        cell(grid, 0).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, VideoViewerFragment.class);
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
        toVault(main);
        cell(vaultList(main, VideoFragment.class), group("Holiday")).performLongClick();
        PrivatePhotosFragment.folderPrivateIcon.performClick();
        GalleryHost.idle();

        // After the three failed unhides, every Holiday video keeps its hidden copy and exactly
        // one tablevideo row.
        for (String video : holiday) {
            assertTrue(video, new File(file(".VideoFolder/" + new File(video).getName())).isFile());
            assertEquals(1, rows("SELECT * FROM tablevideo WHERE imagepath=?", video));
        }
    }

    @Test
    public void videosOfOneNameFromFiveFoldersAreEachHiddenShownUnhiddenAndDeleted() throws Exception {
        // Five folders each hold a clip.mp4 whose content is its own relative path, so copies can
        // be told apart by content.
        List<String> dirs = Arrays.asList("Movies/Beach", "Movies/Holiday", "DCIM/Clips", "Movies/Party", "Movies/Trip");
        for (String dir : dirs) {
            video(dir + "/clip.mp4", "5000");
        }
        MainActivity main = PinTest.startApp();
        tab(main, 2);
        // Beach and Holiday by their check boxes, Clips by its row menu, Party from its grid, Trip from its viewer.
        RecyclerView folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
        cell(folders, videoFolder("Beach")).findViewById(R.id.check_folder).performClick();
        cell(folders, videoFolder("Holiday")).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderPrivateVideo.performClick();
        GalleryHost.idle();
        folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
        cell(folders, videoFolder("Clips")).findViewById(R.id.iv_menu).performClick();
        choose(R.id.mopt_private_video);
        for (String name : Arrays.asList("Party", "Trip")) {
            folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
            ViewPager carousel = cell(folders, videoFolder(name)).findViewById(R.id.viewpager);
            carousel.getChildAt(0).findViewById(R.id.imageview).performClick();
            GalleryHost.idle();
            View video = cell(top(main, VideoGridFragment.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                    .findViewById(R.id.layout_allimg);
            if (name.equals("Party")) {
                video.performLongClick();
                menu(R.id.opt_video_private);
            } else {
                video.performClick();
                GalleryHost.idle();
                top(main, VideoViewFragment.class);
                actionBar(main, R.id.img_edit_vp).performClick();
                GalleryHost.idle();
            }
            // Goes back until the main screen is on top so the next folder is picked from the
            // Videos tab.
            while (!(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment)) {
                main.onBackPressed();
                GalleryHost.idle();
            }
        }
        // One row per hidden clip.mp4, five in all.
        assertEquals(5, rows("SELECT * FROM tablevideo"));

        unlock(main);
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        for (String dir : dirs) {
            // Each group holds one video whose content is its own folder's path, so no same-named
            // copy replaced another.
            Group group = MainActivity.hiddenVideoFolders.get(group(new File(dir).getName()));
            assertEquals(1, group.videos.size());
            assertEquals(dir + "/clip.mp4", new String(Files.readAllBytes(new File(group.videos.get(0)).toPath())));
        }
        // Holiday is unhidden from its grid, Clips from its viewer, Party deleted from its grid,
        // Trip unhidden by its folder button; Beach is left hidden.
        cell(vaultList(main, VideoFragment.class), group("Holiday")).performClick();
        GalleryHost.idle();
        cell(top(main, AllPhotoFragment2.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                .findViewById(R.id.layout_allimg).performLongClick();
        actionBar(main, R.id.img_copy).performClick();
        GalleryHost.idle();
        toVault(main);
        cell(vaultList(main, VideoFragment.class), group("Clips")).performClick();
        GalleryHost.idle();
        cell(top(main, AllPhotoFragment2.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0)
                .findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, VideoViewerFragment.class);
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
        toVault(main);
        cell(vaultList(main, VideoFragment.class), group("Party")).performClick();
        GalleryHost.idle();
        View party = cell(top(main, AllPhotoFragment2.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0);
        party.findViewById(R.id.layout_allimg).performLongClick();
        actionBar(main, R.id.img_delete).performClick();
        ok();
        toVault(main);
        cell(vaultList(main, VideoFragment.class), group("Trip")).performLongClick();
        PrivatePhotosFragment.folderPrivateIcon.performClick();
        GalleryHost.idle();

        // Beach stays hidden and Party is deleted; the others are back in their folders.
        for (String dir : dirs) {
            // Beach's copy is the only file left in .VideoFolder; every other folder is checked on
            // disk, where Party is expected empty.
            File[] back = dir.equals("Movies/Beach") ? new File(file(".VideoFolder")).listFiles() : new File(file(dir)).listFiles();
            assertEquals(dir, dir.equals("Movies/Party") ? 0 : 1, back.length);
            if (back.length > 0) {
                assertEquals(dir + "/clip.mp4", new String(Files.readAllBytes(back[0].toPath())));
            }
        }
        // Only Beach's row remains.
        assertEquals(1, rows("SELECT * FROM tablevideo"));
    }

    /** Goes back to the vault and shows its Videos tab. */
    static void toVault(MainActivity main) {
        // Backs out of any grid or viewer until the vault screen is on top.
        while (!(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotosFragment)) {
            main.onBackPressed();
            GalleryHost.idle();
        }
        tabOf(top(main, PrivatePhotosFragment.class), 1);
    }

    @Test
    public void vaultShowsHiddenVideosByFolderInAGridAndAViewer() throws Exception {
        MainActivity main = hideAllVideos();
        // Left and opened again, the vault's Videos tab listens once.
        main.onBackPressed();
        unlock(main);
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        // Exactly one registered receiver may handle the deleteIntentVideo action after the second
        // opening.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("deleteIntentVideo")).count());

        RecyclerView groups = vaultList(main, VideoFragment.class);
        // Three groups: Holiday with three videos, Clips and Party with one each.
        assertEquals(3, groups.getAdapter().getItemCount());
        View holiday = cell(groups, group("Holiday"));
        assertEquals("Holiday", ((TextView) holiday.findViewById(R.id.txt_fname)).getText().toString());
        assertEquals("3", ((TextView) holiday.findViewById(R.id.txt_fsize)).getText().toString());
        holiday.performClick();
        GalleryHost.idle();
        RecyclerView grid = top(main, AllPhotoFragment2.class).getView().findViewById(R.id.rv_photos);
        assertEquals(3, grid.getAdapter().getItemCount());
        for (String video : MainActivity.hiddenVideoFolders.get(group("Holiday")).videos) {
            assertTrue(video, video.startsWith(file(".VideoFolder/")) && new File(video).isFile());
        }
        cell(grid, 1).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        ViewPager pager = top(main, VideoViewerFragment.class).getView().findViewById(R.id.vp_photos);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Tapping the page's play image must start playback of the hidden copy at position 1.
        AlbumsTest.page(pager, 1).findViewById(R.id.show_image).performClick();
        VideosTest.assertPlays(shadowOf(main).getNextStartedActivity(),
                MainActivity.hiddenVideoFolders.get(group("Holiday")).videos.get(1));
        // The vault's copies carry no width, height or duration here.
        menu(R.id.opt_pvidinfo);
        assertTrue(VideosTest.text(ShadowDialog.getLatestDialog(), R.id.txtmp).startsWith("Resolution:null*null\n\nDuration:null\n"));
    }

    @Test
    public void deleteHiddenVideosTouchesOnlyTheirOwnFilesAndRows() throws Exception {
        MainActivity main = hideAllVideos();
        // Snapshot taken before deletes shrink the group's source paths.
        List<String> holiday = new ArrayList<>(MainActivity.hiddenVideoFolders.get(group("Holiday")).sourcePaths);

        cell(vaultList(main, VideoFragment.class), group("Holiday")).performClick();
        GalleryHost.idle();
        cell(top(main, AllPhotoFragment2.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 2)
                .findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        top(main, VideoViewerFragment.class);
        // Deleting the third video in the viewer leaves position 1, which the second delete
        // removes.
        actionBar(main, R.id.img_delete_vp).performClick();
        ok();
        assertVideoGone(holiday.get(2));
        actionBar(main, R.id.img_delete_vp).performClick();
        ok();
        assertVideoGone(holiday.get(1));
        // Five rows less two deleted leaves three.
        assertEquals(3, rows("SELECT * FROM tablevideo"));

        main.onBackPressed();
        View last = cell(top(main, AllPhotoFragment2.class).getView().<RecyclerView>findViewById(R.id.rv_photos), 0);
        last.findViewById(R.id.layout_allimg).performLongClick();
        last.findViewById(R.id.layout_allimg).performLongClick();
        assertEquals("1 Selected", ((TextView) actionBar(main, R.id.txt_title_ac)).getText().toString());
        actionBar(main, R.id.img_delete).performClick();
        ok();
        assertVideoGone(holiday.get(0));
        assertEquals(2, rows("SELECT * FROM tablevideo"));

        main.onBackPressed();
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        View clips = cell(vaultList(main, VideoFragment.class), group("Clips"));
        clips.performLongClick();
        clips.performLongClick();
        assertEquals("1 Selected", PrivatePhotosFragment.titleText.getText().toString());
        // Deletes the Clips group; Party's copy and row stay untouched.
        PrivatePhotosFragment.folderDeleteIcon.performClick();
        ok();
        assertVideoGone(file("DCIM/Clips/clip.mp4"));
        assertEquals("Private", PrivatePhotosFragment.titleText.getText().toString());
        assertTrue(new File(file(".VideoFolder/party.mp4")).isFile());
        assertEquals(1, rows("SELECT * FROM tablevideo WHERE imagepath=?", file("Movies/Party/party.mp4")));
    }

    @Test
    public void unhideVideosPutsThemBackAtTheirPathsAndInTheMediaStore() throws Exception {
        MainActivity main = hideAllVideos();
        List<String> holiday = new ArrayList<>(MainActivity.hiddenVideoFolders.get(group("Holiday")).sourcePaths);

        cell(vaultList(main, VideoFragment.class), group("Holiday")).performClick();
        GalleryHost.idle();
        AllPhotoFragment2 grid = top(main, AllPhotoFragment2.class);
        // Grid unhide of position 1, then the viewer's img_edit_vp on position 0; Holiday's third
        // video stays hidden.
        cell(grid.getView().<RecyclerView>findViewById(R.id.rv_photos), 1).findViewById(R.id.layout_allimg).performLongClick();
        actionBar(main, R.id.img_copy).performClick();
        GalleryHost.idle();
        assertVideoUnhidden(holiday.get(1));

        cell(grid.getView().<RecyclerView>findViewById(R.id.rv_photos), 0).findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        actionBar(main, R.id.img_edit_vp).performClick();
        GalleryHost.idle();
        assertVideoUnhidden(holiday.get(0));
        assertTrue(new File(file(".VideoFolder/" + new File(holiday.get(2)).getName())).isFile());

        main.onBackPressed();
        main.onBackPressed();
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        cell(vaultList(main, VideoFragment.class), group("Party")).performLongClick();
        PrivatePhotosFragment.folderPrivateIcon.performClick();
        GalleryHost.idle();
        assertVideoUnhidden(file("Movies/Party/party.mp4"));
        // Three of five videos unhidden leaves two rows: Holiday's third and Clips.
        assertEquals(2, rows("SELECT * FROM tablevideo"));

        // Back on the Videos tab, the unhidden videos show.
        while (!(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment)) {
            main.onBackPressed();
            GalleryHost.idle();
        }
        // The Videos tab lists Holiday and Party again, with Clips still hidden, and Holiday holds
        // its two unhidden videos.
        tab(main, 2);
        assertEquals(2, VideosTest.rows(main).getAdapter().getItemCount());
        assertEquals(2, MainActivity.folders.get(videoFolder("Holiday")).mediaPaths.size());
        // Fails with an AssertionError unless Party is listed again.
        videoFolder("Party");
    }

    /** Starts the app with videos and hides every video folder from the Videos tab, then opens the vault's Videos. */
    static MainActivity hideAllVideos() throws Exception {
        // All five videos are hidden, each with a tablevideo row, and the vault opens on its
        // Videos tab.
        MainActivity main = startWithVideos();
        hideEveryVideoFolder(main);
        assertEquals(5, rows("SELECT * FROM tablevideo"));
        unlock(main);
        tabOf(top(main, PrivatePhotosFragment.class), 1);
        return main;
    }

    /** Checks every folder of the Videos tab and hides them all. */
    static void hideEveryVideoFolder(MainActivity main) {
        tab(main, 2);
        RecyclerView folders = child(main, PhotoFragment3.class).getView().findViewById(R.id.rv_photos);
        // Checks every public video folder by position, then folderPrivateVideo hides them
        // together.
        for (int i = 0; i < MainActivity.folders.size(); i++) {
            cell(folders, i).findViewById(R.id.check_folder).performClick();
        }
        PrivatePhotoFragment.folderPrivateVideo.performClick();
        GalleryHost.idle();
    }

    /**
     * The hidden copy, the original and the row must all be gone.
     */
    static void assertVideoGone(String original) {
        assertFalse(new File(file(".VideoFolder/" + new File(original).getName())).exists());
        assertFalse(new File(original).exists());
        assertEquals(0, rows("SELECT * FROM tablevideo WHERE imagepath=?", original));
    }

    /**
     * The original is back with one media store row, while its row and its hidden copy are gone.
     */
    static void assertVideoUnhidden(String original) {
        assertTrue(original, new File(original).isFile());
        assertEquals(1, mediaRows(original));
        assertEquals(0, rows("SELECT * FROM tablevideo WHERE imagepath=?", original));
        assertFalse(new File(file(".VideoFolder/" + new File(original).getName())).exists());
    }

    /** The index of a hidden videos folder in the vault. */
    static int group(String name) {
        // Returns the group's position in the vault list; an unknown name fails the test with its
        // name.
        for (int i = 0; i < MainActivity.hiddenVideoFolders.size(); i++) {
            if (MainActivity.hiddenVideoFolders.get(i).folderName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Starts the app with five videos in three folders. */
    static MainActivity startWithVideos() throws Exception {
        // Holiday gets three videos, Clips and Party one each; durations are milliseconds strings,
        // e.g. 61000 is 61 seconds.
        video("Movies/Holiday/one.mp4", "61000");
        video("Movies/Holiday/two.mp4", "5000");
        video("Movies/Holiday/three.mp4", "7000");
        video("DCIM/Clips/clip.mp4", "3000");
        video("Movies/Party/party.mp4", "9000");
        return PinTest.startApp();
    }

    /**
     * Writes the relative path as the file's content so each copy can be traced to its origin.
     */
    static void video(String path, String duration) throws Exception {
        File file = new File(file(path));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        // Registers the duration with ShadowMediaMetadataRetriever under the file's absolute path,
        // where the app's metadata reads will look it up.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
    }

    /**
     * The copy is in .VideoFolder, the original and its media store row are gone, and exactly one
     * tablevideo row records it.
     */
    static void assertVideoHidden(String original) {
        assertTrue(new File(file(".VideoFolder/" + new File(original).getName())).isFile());
        assertFalse(new File(original).exists());
        assertEquals(0, mediaRows(original));
        assertEquals(1, rows("SELECT * FROM tablevideo WHERE imagepath=?", original));
    }

    /** The index of a public video folder. */
    static int videoFolder(String name) {
        // Searches MainActivity.folders by name; an unknown name fails the test.
        for (int i = 0; i < MainActivity.folders.size(); i++) {
            if (MainActivity.folders.get(i).folderName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Selects a tab of a tabbed screen. */
    static void tabOf(Fragment screen, int index) {
        ((TabLayout) screen.getView().findViewById(R.id.tabs_private)).getTabAt(index).select();
        GalleryHost.idle();
    }

    /** The list of the Album tab. */
    static RecyclerView albumList(MainActivity main) {
        // The Album tab's list belongs to DriveBackupFragment.
        return child(main, DriveBackupFragment.class).getView().findViewById(R.id.rv_photos);
    }

    /** The index of a public album. */
    static int album(String name) {
        // Position of an album in MainActivity.imageAlbums; an unknown name fails the test.
        for (int i = 0; i < MainActivity.imageAlbums.size(); i++) {
            if (MainActivity.imageAlbums.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Starts the app and hides its four pictures from the Photos tab. */
    static MainActivity hideAllPhotos() throws Exception {
        MainActivity main = PinTest.startApp();
        RecyclerView photos = child(main, PhotoFragment4.class).getView().findViewById(R.id.rv_photos);
        String[] names = {"DCIM/Camera/today1.jpg", "DCIM/Camera/today2.jpg", "DCIM/Camera/yesterday.jpg", "Pictures/Trips/old.jpg"};
        // The first picture is long-pressed to start selection; the other three are added by taps,
        // so one Private action hides all four.
        for (int i = 0; i < names.length; i++) {
            View image = cell(photos, MainActivity.allImages.lastIndexOf(albumItem(file(names[i])))).findViewById(R.id.imageview);
            if (i == 0) {
                image.performLongClick();
            } else {
                image.performClick();
            }
        }
        PrivatePhotoFragment.optionMenu.performClick();
        choose(R.id.action_private);
        // One tblhideimg row per hidden picture, four in all.
        assertEquals(4, rows("SELECT * FROM tblhideimg"));
        unlock(main);
        return main;
    }

    /**
     * Besides the .enc file and its row, the copy's parent folder, named after the .enc file, must
     * be removed.
     */
    static void assertGone(String enc) {
        assertFalse(new File(enc).exists());
        assertFalse(new File(copy(new File(enc).getName())).getParentFile().exists());
        assertEquals(0, rows("SELECT * FROM tblhideimg WHERE location=?", enc));
    }

    static void assertUnhidden(String original) {
        assertTrue(original, new File(original).isFile());
        assertEquals(1, mediaRows(original));
        assertEquals(0, rows("SELECT * FROM tblhideimg WHERE image=?", original));
        // The original's name with .jpg replaced by .enc gives the copy's folder, e.g. today1.jpg
        // gives .ENCFOLDER/today1.enc, which must be gone.
        assertFalse(new File(copy(new File(original).getName().replace(".jpg", ".enc"))).getParentFile().exists());
    }

    /** The list of a vault tab. */
    static RecyclerView vaultList(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment fragment : top(main, PrivatePhotosFragment.class).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rv_photos);
            }
        }
        throw new AssertionError(tab);
    }

    /** The index of a hidden photos folder in the vault. */
    static int folder(String name) {
        for (int i = 0; i < MainActivity.hiddenPhotoFolders.size(); i++) {
            if (MainActivity.hiddenPhotoFolders.get(i).folderName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** A view of the custom action bar the screen on top has set. */
    static View actionBar(MainActivity main, int id) {
        // The custom view of the support action bar is what the top screen installed, so ids are
        // looked up in it.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Presses OK on the dialog now shown. */
    static void ok() {
        // Clicks the positive button of the latest AlertDialog and idles so its action completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();
    }

    static void assertHidden(String original, String base) {
        assertTrue(new File(file("ENCRP/" + base + ".enc")).isFile());
        assertTrue(new File(copy(base + ".enc")).isFile());
        // No plaintext copy is left where every app can read it.
        assertFalse(new File(file(".ENCFOLDER/" + new File(original).getName())).exists());
        assertFalse(new File(original).exists());
        assertEquals(0, mediaRows(original));
        // Exactly one row must link the original path to its .enc location.
        assertEquals(1, rows("SELECT * FROM tblhideimg WHERE image=? AND location=?", original, file("ENCRP/" + base + ".enc")));
    }

    /** The viewable copy of a .jpg in the app's private folder, under its own name in a folder named after its encrypted file. */
    static String copy(String encName) {
        // Example: "today1.enc" gives <files>/.ENCFOLDER/today1.enc/today1.jpg; underscores right
        // before .enc are dropped, so "1_.enc" gives a copy named 1.jpg.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                ".ENCFOLDER/" + encName + "/" + encName.replaceFirst("_*\\.enc$", ".jpg")).getAbsolutePath();
    }

    static List<String> vaultImages() {
        List<String> images = new ArrayList<>();
        // Flattens the images of every hidden photo folder into one list.
        for (Folder folder : MainActivity.hiddenPhotoFolders) {
            images.addAll(folder.images);
        }
        return images;
    }

    /**
     * Opens the vault from the drawer and types the PIN stored by pinSet; the vault must then be
     * on top.
     */
    static void unlock(MainActivity main) {
        drawer(main, R.id.nav_private);
        pin(top(main, PinLockFragment.class).getView(), "1234");
        top(main, PrivatePhotosFragment.class);
    }

    static ImageItem albumItem(String path) {
        for (ImageItem item : MainActivity.allImages) {
            // Matches by exact path; no match fails the test with the path.
            if (item.path.equals(path)) {
                return item;
            }
        }
        throw new AssertionError(path);
    }

    static String file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
    }

    /**
     * Counts media store rows on the external volume whose _data column equals path.
     */
    static int mediaRows(String path) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{path}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The tab of the main screen of the given class. */
    static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        // Searches the child fragments of the main screen; the first instance of type wins, and
        // none fails the test.
        for (Fragment fragment : top(main, PrivatePhotoFragment.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    /** The laid-out row of a list at an adapter position. */
    static View cell(RecyclerView list, int position) {
        // Scrolls first and idles so the row at position is laid out;
        // findViewHolderForAdapterPosition would otherwise return null.
        list.scrollToPosition(position);
        GalleryHost.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an item of the toolbar's menu. */
    static void menu(int item) {
        GalleryHost.idle();
        // The assertion fails if no handler consumed the item, e.g. when it is absent from the
        // current menu.
        assertTrue(MainActivity.toolbar.getMenu().performIdentifierAction(item, 0));
        GalleryHost.idle();
    }

    /** Selects a tab of the main screen. */
    static void tab(MainActivity main, int index) {
        // Tabs of the main screen: 0 Photos, 1 Album, 2 Videos.
        tabOf(top(main, PrivatePhotoFragment.class), index);
    }

    /**
     * Position of a path in an album's PhotoInfo list; no match fails the test.
     */
    static int indexOf(List<PhotoInfo> images, String path) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).path.equals(path)) {
                return i;
            }
        }
        throw new AssertionError(path);
    }

    /** Picks an item of the popup menu now shown, as a tap on its row does. */
    static void choose(int item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is either the ListView itself or a layout holding it as
        // android.R.id.list.
        ListView list = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : (ListView) popup.getContentView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are MenuItems; the row whose id matches gets a performItemClick with
            // no view, and absence fails the test.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, i);
                GalleryHost.idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }
}
