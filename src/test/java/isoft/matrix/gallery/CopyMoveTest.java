/*
 * Drives the gallery app through Robolectric to copy or move media into a folder picked in the
 * folder browser, then checks the files on disk, the media store rows and what the browser lists.
 * Helpers open a FileExplorerFragment from the Photos tab, an album grid, the album viewer or the
 * video grid. That fragment's "copyimg" argument holds the source paths the tests read. From
 * there, open walks folders by tapping tiles and click taps action-bar icons such as paste. The
 * tests also read shared state through MainActivity statics (allImages, imageAlbums, toolbar,
 * fabMain) and through ShadowDialog's record of shown dialogs.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.model.FileItem;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.FileExplorerFragment;
import isoft.matrix.gallery.viewer.PhotoFragment;
import isoft.matrix.gallery.viewer.PhotoFragment3;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.VideoGridFragment;
import isoft.matrix.gallery.viewer.ViewPhotosFragment;
import zenvitec.gallery.R;

/** X1-X4, P8, P9, VD9: copy and move into a folder picked in the folder browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyMoveTest {
    /** A path under the external storage root of this test. */
    static File at(String path) {
        // Every path in these tests is relative to the emulated storage root, so
        // at("Pictures/Trips") is the Trips folder inside that root's Pictures folder.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * The tests treat the last fragment the activity's manager holds as the screen shown now; an
     * empty list would make get(-1) throw IndexOutOfBoundsException.
     */
    static Fragment top(MainActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Starts on the four pictures, selects the Photos-tab tiles at rows, picks item of the menu. */
    static FileExplorerFragment fromPhotosTab(int item, int... rows) throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView grid = main.findViewById(R.id.rv_photos);
        // Only the first row gets a long press and the others plain clicks. Each row must be laid
        // out, since findViewHolderForAdapterPosition returns null for a position with no bound
        // holder and the chained call would then throw.
        grid.findViewHolderForAdapterPosition(rows[0]).itemView.findViewById(R.id.imageview).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            grid.findViewHolderForAdapterPosition(rows[i]).itemView.findViewById(R.id.imageview).performClick();
        }
        // Opening the options popup posts work, so the looper is idled before its window is
        // searched.
        PrivatePhotoFragment.optionMenu.performClick();
        GalleryHost.idle();
        // The menu is looked for among every root view the window manager holds, read through its
        // private mViews field, rather than only in the activity's own view tree.
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            ListView list = find(root, ListView.class);
            // The null check skips roots that hold no ListView. A matching entry is clicked with
            // its index passed as both position and id.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        }
        GalleryHost.idle();
        // The cast throws ClassCastException if the picked menu item did not bring up the folder
        // browser.
        return (FileExplorerFragment) top(main);
    }

    /**
     * Searches depth-first, the view itself included, and returns the first view of the type or
     * null when there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the browser's tile of each name in turn. */
    static void open(Fragment explorer, String... names) throws Exception {
        for (String name : names) {
            // Idling before each lookup lets the listing from the previous tap settle before its
            // tiles are read.
            GalleryHost.idle();
            RecyclerView list = explorer.getView().findViewById(R.id.recycler_file_expo);
            // Only tiles currently laid out are checked, so a name scrolled out of view is not
            // opened and no error is raised.
            for (int i = 0; i < list.getChildCount(); i++) {
                View tile = list.getChildAt(i);
                if (((TextView) tile.findViewById(R.id.txt_foldername)).getText().toString().equals(name)) {
                    tile.performClick();
                    // The tap changes the listing, so the scan stops at the first match instead of
                    // reading stale children.
                    break;
                }
            }
        }
    }

    /** Taps the icon id of the screen's action bar. */
    static void click(Fragment screen, int id) {
        ((AppCompatActivity) screen.getActivity()).getSupportActionBar().getCustomView().findViewById(id).performClick();
        // Idling after the tap lets whatever it posted finish before the caller asserts.
        GalleryHost.idle();
    }

    static List<String> sources(Fragment explorer) {
        // The sources arrive in the browser's arguments as the string list "copyimg". Tests read
        // them because the selected tiles, not fixed names, decide which files are copied.
        return explorer.getArguments().getStringArrayList("copyimg");
    }

    static boolean inMediaStore(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            // Queries the external Files table by exact _data path. Zero rows and several rows
            // both yield false.
            return cursor.getCount() == 1;
        }
    }

    /** The dialogs shown so far that hold a view id. */
    static List<Dialog> shownDialogs(int viewId) {
        List<Dialog> dialogs = new ArrayList<>();
        // ShadowDialog keeps every dialog ever shown, so dismissed dialogs are included too;
        // filtering by a view id picks out one kind, such as the overwrite prompts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** A small video file with a duration for the media store. */
    static File video(String folder, String name) throws Exception {
        File file = at(folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the name's bytes, so two videos in one folder never have equal bytes.
            out.write(name.getBytes());
        }
        // The shadow retriever is given a METADATA_KEY_DURATION of "5000" (milliseconds) for this
        // exact path, and it answers with that value when the path is read later.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return file;
    }

    /** The names the browser lists now, sorted. */
    static List<String> names(Fragment explorer) {
        RecyclerView list = explorer.getView().findViewById(R.id.recycler_file_expo);
        List<String> names = new ArrayList<>();
        // Reading the adapter's private folders list covers every entry, not only the tiles on
        // screen; sorting makes comparisons independent of listing order.
        for (FileItem item : ReflectionHelpers.<List<FileItem>>getField(list.getAdapter(), "folders")) {
            names.add(item.name);
        }
        Collections.sort(names);
        return names;
    }

    static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    static File in(String folder, File file) {
        // Gives where a pasted file lands: the same name inside the target folder.
        return at(folder + "/" + file.getName());
    }

    /** Opens the Album tab and taps the carousel of album row: the album grid opens. */
    static PhotoFragment albumGrid(MainActivity main, int row) {
        ((TabLayout) main.findViewById(R.id.tabs_private)).getTabAt(1).select();
        GalleryHost.idle();
        // The home screen is found by its tag, and its child fragments are searched for the tab of
        // the needed type.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof DriveBackupFragment) {
                // albums.getChildAt(row) counts laid-out children rather than adapter positions.
                // The album's ViewPager's first page is tapped to open the grid.
                RecyclerView albums = tab.getView().findViewById(R.id.rv_photos);
                ((ViewPager) albums.getChildAt(row).findViewById(R.id.viewpager)).getChildAt(0)
                        .findViewById(R.id.imageview).performClick();
            }
        }
        GalleryHost.idle();
        return (PhotoFragment) top(main);
    }

    /** The tile of a grid's item index. */
    static View tile(Fragment grid, int index) {
        RecyclerView photos = grid.getView().findViewById(R.id.rv_photos);
        // Returns the tile's layout_allimg view; a position with no bound holder makes this throw.
        return photos.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.layout_allimg);
    }

    /** Picks item of the screen's options menu: the folder browser opens. */
    static FileExplorerFragment menu(Fragment screen, int item) {
        // Calls onOptionsItemSelected directly with the item found in the static toolbar menu,
        // rather than tapping through a popup.
        screen.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(item));
        GalleryHost.idle();
        return (FileExplorerFragment) top((MainActivity) screen.getActivity());
    }

    /** Browses from the root through folders and pastes there. */
    static void pasteInto(Fragment explorer, String... folders) throws Exception {
        // Folder names are opened relative to the listing shown now, then paste is tapped there.
        open(explorer, folders);
        click(explorer, R.id.img_paste);
    }

    @Test
    public void browsesFoldersFromTheRootListingOnlyPictures() throws Exception {
        // The root listing is later expected to be just DCIM and Pictures, so this dot folder is
        // not listed.
        at(".thumbnails").mkdirs();
        at("DCIM/Camera").mkdirs();
        // A text file and a video go into Camera but are absent from the expected listing, so only
        // folders and pictures show here.
        at("DCIM/Camera/notes.txt").createNewFile();
        video("DCIM/Camera", "clip.mp4");
        List<String> camera = new ArrayList<>(Arrays.asList("today1.jpg", "today2.jpg", "yesterday.jpg"));
        // Adds twelve folders f10 to f21 and twelve pictures p10 to p21. With the three starting
        // pictures that makes 27 names, enough for the list to scroll.
        for (int i = 10; i < 22; i++) {
            at("DCIM/Camera/f" + i).mkdirs();
            GalleryHost.picture("DCIM/Camera", "p" + i + ".jpg", 2, Color.GRAY);
            camera.addAll(Arrays.asList("f" + i, "p" + i + ".jpg"));
        }
        Collections.sort(camera);
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_copy, 1);

        assertEquals(Arrays.asList("DCIM", "Pictures"), names(explorer));
        // The main floating button stays hidden while the folder browser is open.
        assertEquals(View.GONE, MainActivity.fabMain.getVisibility());
        open(explorer, "DCIM");
        assertEquals(Arrays.asList("Camera"), names(explorer));
        open(explorer, "Camera");
        assertEquals(camera, names(explorer));
        // S18: scrolled, a picture's tile can be a recycled folder tile; tapping a picture stays here.
        RecyclerView list = explorer.getView().findViewById(R.id.recycler_file_expo);
        // Jumps between position 26 and position 0 twice, tapping every .jpg tile each time, so
        // recycled tiles are tapped; the listing must stay the same.
        for (int end : new int[]{camera.size() - 1, 0, camera.size() - 1, 0}) {
            list.scrollToPosition(end);
            GalleryHost.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.txt_foldername)).getText().toString().endsWith(".jpg")) {
                    list.getChildAt(i).performClick();
                }
            }
        }
        assertEquals(camera, names(explorer));
        GalleryHost.screen(explorer.getActivity(), "files-camera");
    }

    @Test
    public void newFolderIsMadeAtTheRootAndListedAndATakenOrEmptyNameIsRefused() throws Exception {
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_copy, 1);

        // The new-folder icon opens a dialog with a name field and OK/cancel buttons.
        click(explorer, R.id.new_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtnewalbumname)).setText("Holiday");
        dialog.findViewById(R.id.btn_ok).performClick();
        GalleryHost.idle();

        assertTrue(at("Holiday").isDirectory());
        assertFalse(dialog.isShowing());
        // The new folder shows at once in the root listing, in sorted place between DCIM and
        // Pictures.
        assertEquals(Arrays.asList("DCIM", "Holiday", "Pictures"), names(explorer));
        assertEquals("Folder created", ShadowToast.getTextOfLatestToast());
        // A taken name and an empty name are refused with the same error text. The dialog stays
        // open until cancel is pressed.
        for (String name : new String[]{"Holiday", ""}) {
            click(explorer, R.id.new_folder);
            dialog = ShadowDialog.getLatestDialog();
            EditText input = dialog.findViewById(R.id.edtnewalbumname);
            input.setText(name);
            dialog.findViewById(R.id.btn_ok).performClick();
            assertEquals("folder name already in use.", input.getError().toString());
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
        }
        // The refusals leave the root listing as it was.
        assertEquals(Arrays.asList("DCIM", "Holiday", "Pictures"), names(explorer));
    }

    @Test
    public void copyFromThePhotosTabKeepsTheSourceAndScansTheCopy() throws Exception {
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_copy, 1);
        // Row 1's picture is the single source of this copy.
        File source = new File(sources(explorer).get(0));

        pasteInto(explorer, "Pictures", "Trips");

        File copy = in("Pictures/Trips", source);
        assertArrayEquals(read(source), read(copy));
        assertTrue(inMediaStore(source));
        assertTrue(inMediaStore(copy));
        // Trips already held old.jpg; after the paste the browser lists that file and the copy.
        assertEquals(Arrays.asList("old.jpg", source.getName()), names(explorer));
        assertEquals("copy...", ShadowToast.getTextOfLatestToast());
        // The paste icon is hidden once the paste is done.
        assertEquals(View.GONE, explorer.getActivity().findViewById(R.id.img_paste).getVisibility());
        GalleryHost.screen(explorer.getActivity(), "files-copied");
    }

    @Test
    public void moveFromThePhotosTabRemovesTheSourceAndItsMediaRow() throws Exception {
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_move, 1);
        File source = new File(sources(explorer).get(0));
        // The bytes are saved before the move so the moved file can be compared once the source is
        // gone.
        byte[] picture = read(source);

        pasteInto(explorer, "Pictures", "Trips");

        File moved = in("Pictures/Trips", source);
        assertFalse(source.exists());
        assertFalse(inMediaStore(source));
        assertArrayEquals(picture, read(moved));
        assertTrue(inMediaStore(moved));
        // MainActivity.allImages must point at the new path and no longer at the old one.
        List<String> gallery = new ArrayList<>();
        for (ImageItem item : MainActivity.allImages) {
            gallery.add(item.path);
        }
        assertTrue(gallery.contains(moved.getAbsolutePath()));
        assertFalse(gallery.contains(source.getAbsolutePath()));
    }

    @Test
    public void moveKeepsTheSourceWhenTheFolderShownBecameAFile() throws Exception {
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_move, 1);
        File source = new File(sources(explorer).get(0));
        byte[] picture = read(source);
        // The browser is left showing Trips before the folder is swapped for a plain file.
        open(explorer, "Pictures", "Trips");
        // Meanwhile a plain file took the folder's place: the copy cannot be written there.
        at("Pictures/Trips/old.jpg").delete();
        at("Pictures/Trips").delete();
        // createNewFile returning true confirms the path is now a regular file, not a folder.
        assertTrue(at("Pictures/Trips").createNewFile());

        click(explorer, R.id.img_paste);

        // The failed move leaves the source file and its media row untouched.
        assertArrayEquals(picture, read(source));
        assertTrue(inMediaStore(source));
        // The relisted "folder" cannot be listed, so it shows as empty.
        assertEquals(Arrays.asList(), names(explorer));
    }

    @Test
    public void clashAsksOverwriteOrSkipPerFileAndTheRestGoAtOnce() throws Exception {
        // Files already sit in Trips under the names of two of the sources; their bytes are kept
        // to check later which file survived.
        byte[] older1 = read(GalleryHost.picture("Pictures/Trips", "today1.jpg", 5, Color.BLACK));
        byte[] older2 = read(GalleryHost.picture("Pictures/Trips", "today2.jpg", 5, Color.BLACK));
        // Rows 1, 2 and 4 are selected. The first two sources clash with files in Trips and the
        // third does not.
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_move, 1, 2, 4);
        List<String> sources = sources(explorer);
        File overwritten = new File(sources.get(0));
        File skipped = new File(sources.get(1));
        File free = new File(sources.get(2));
        byte[] picture = read(overwritten);

        pasteInto(explorer, "Pictures", "Trips");
        // The file without a clash is moved before any prompt is answered.
        assertFalse(free.exists());
        assertTrue(in("Pictures/Trips", free).exists());
        List<Dialog> asks = shownDialogs(R.id.btn_overwite);
        // Exactly one prompt is shown for each clash, and both are up at once.
        assertEquals(2, asks.size());
        asks.get(0).findViewById(R.id.btn_overwite).performClick();
        asks.get(1).findViewById(R.id.btn_skip).performClick();
        GalleryHost.idle();

        assertFalse(overwritten.exists());
        assertArrayEquals(picture, read(in("Pictures/Trips", overwritten)));
        assertTrue(skipped.exists());
        // The skipped source meets whichever older file shares its name. If the overwritten source
        // is today1.jpg, the skipped one is today2.jpg, so Trips must still hold older2.
        assertArrayEquals(overwritten.getName().equals("today1.jpg") ? older2 : older1, read(in("Pictures/Trips", skipped)));
        assertFalse(asks.get(0).isShowing() || asks.get(1).isShowing());
        List<String> progress = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
                assertFalse(dialog.isShowing());
            }
        }
        // Only two progress messages were shown for the three files, and each progress dialog is
        // closed by the end.
        assertEquals(Arrays.asList("1 of 3 copy images ...", "2 of 3 copy images ..."), progress);
    }

    @Test
    public void cancelOnlyHidesTheIcons() throws Exception {
        FileExplorerFragment explorer = fromPhotosTab(R.id.action_copy, 1);
        File source = new File(sources(explorer).get(0));
        open(explorer, "Pictures", "Trips");

        click(explorer, R.id.img_cancel);

        // Cancel hides the paste, cancel and new-folder icons alike.
        for (int id : new int[]{R.id.img_paste, R.id.img_cancel, R.id.new_folder}) {
            assertEquals(View.GONE, explorer.getActivity().findViewById(id).getVisibility());
        }
        // Trips still lists only old.jpg and the source stays where it was: nothing was copied.
        assertEquals(Arrays.asList("old.jpg"), names(explorer));
        assertTrue(source.exists());
        assertFalse(in("Pictures/Trips", source).exists());
    }

    @Test
    public void albumGridCopiesAndMovesTheSelectedPhotos() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        // Album row 0 opens Camera's grid, as the title check below shows.
        PhotoFragment grid = albumGrid(main, 0);
        tile(grid, 0).performLongClick();
        // Here the copy comes from an action-bar icon of the grid, not from a menu.
        click(grid, R.id.img_copy);
        FileExplorerFragment explorer = (FileExplorerFragment) top(main);
        File copied = new File(sources(explorer).get(0));
        // Opened this way, the browser's "isFrom" argument is "copy".
        assertEquals("copy", explorer.getArguments().getString("isFrom"));
        pasteInto(explorer, "Pictures", "Trips");
        assertTrue(copied.exists());
        assertArrayEquals(read(copied), read(in("Pictures/Trips", copied)));

        main.onBackPressed();
        GalleryHost.idle();
        // Back returns to the very same grid instance.
        assertSame(grid, top(main));
        // The reload put Trips, now holding the newest picture, first; the grid keeps Camera.
        assertEquals("Trips", MainActivity.imageAlbums.get(0).name);
        assertEquals("Camera", ((TextView) MainActivity.toolbar.findViewById(R.id.txt_title_ac)).getText().toString());
        // Copying out left the grid's three items in place.
        assertEquals(3, ((RecyclerView) grid.getView().findViewById(R.id.rv_photos)).getAdapter().getItemCount());
        tile(grid, 1).performLongClick();
        // The move goes through the grid's options menu, and its "isCat" argument is "photo".
        explorer = menu(grid, R.id.action_move);
        File moved = new File(sources(explorer).get(0));
        byte[] picture = read(moved);
        assertEquals("photo", explorer.getArguments().getString("isCat"));
        // Pasting straight into Pictures, one level up from Trips.
        pasteInto(explorer, "Pictures");
        assertFalse(moved.exists());
        assertArrayEquals(picture, read(in("Pictures", moved)));
    }

    @Test
    public void albumViewerCopiesAndMovesThePhotoShown() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        // Album row 1 is Trips; tapping its first tile opens the photo viewer.
        tile(albumGrid(main, 1), 0).performClick();
        GalleryHost.idle();
        ViewPhotosFragment viewer = (ViewPhotosFragment) top(main);
        FileExplorerFragment explorer = menu(viewer, R.id.action_viewph_copy);
        File copied = new File(sources(explorer).get(0));
        // The copy goes directly into DCIM, so DCIM itself now holds a picture.
        pasteInto(explorer, "DCIM");
        assertTrue(copied.exists());
        assertArrayEquals(read(copied), read(in("DCIM", copied)));

        main.onBackPressed();
        GalleryHost.idle();
        // The reload put the new album DCIM, holding the newest picture, first; the viewer keeps Trips.
        assertEquals("DCIM", MainActivity.imageAlbums.get(0).name);
        // The viewer's pager still holds one page after the reload.
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vp_photos)).getAdapter().getCount());
        explorer = menu(viewer, R.id.action_viewph_move);
        File moved = new File(sources(explorer).get(0));
        byte[] picture = read(moved);
        pasteInto(explorer, "Pictures");
        assertFalse(moved.exists());
        assertArrayEquals(picture, read(in("Pictures", moved)));

        // Trips went with its one photo: back leaves its viewer and grid for the main screen.
        main.onBackPressed();
        GalleryHost.idle();
        // With Trips gone, the container now holds the main PrivatePhotoFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment);
    }

    @Test
    public void videoGridCopiesAndMovesTheSelectedVideos() throws Exception {
        // Movies/Holiday gets two videos, a picture and a subfolder Best.
        video("Movies/Holiday", "one.mp4");
        video("Movies/Holiday", "two.mp4");
        GalleryHost.picture("Movies/Holiday", "cover.jpg", 0, Color.RED);
        at("Movies/Holiday/Best").mkdirs();
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        ((TabLayout) main.findViewById(R.id.tabs_private)).getTabAt(2).select();
        GalleryHost.idle();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof PhotoFragment3) {
                ((ViewPager) find(tab.getView(), RecyclerView.class).getChildAt(0).findViewById(R.id.viewpager))
                        .getChildAt(0).findViewById(R.id.imageview).performClick();
            }
        }
        GalleryHost.idle();
        VideoGridFragment grid = (VideoGridFragment) top(main);
        tile(grid, 0).performLongClick();
        click(grid, R.id.img_copy);
        FileExplorerFragment explorer = (FileExplorerFragment) top(main);
        File copied = new File(sources(explorer).get(0));
        open(explorer, "Movies", "Holiday");
        // When copying a video, the browser lists the subfolder and the videos but not cover.jpg.
        assertEquals(Arrays.asList("Best", "one.mp4", "two.mp4"), names(explorer));
        // Best is opened relative to Holiday, which is shown now.
        pasteInto(explorer, "Best");
        assertTrue(copied.exists());
        assertArrayEquals(read(copied), read(in("Movies/Holiday/Best", copied)));

        main.onBackPressed();
        GalleryHost.idle();
        // The reload put Best, now holding the newest video, first: the grid shows it.
        tile(grid, 0).performLongClick();
        // The multi-move menu item is used, and its "isCat" argument is "video".
        explorer = menu(grid, R.id.opt_video_multimove);
        File moved = new File(sources(explorer).get(0));
        assertEquals("video", explorer.getArguments().getString("isCat"));
        pasteInto(explorer, "Movies");
        assertFalse(moved.exists());
        // The moved video's media row is gone as well as its file.
        assertFalse(inMediaStore(moved));
        assertTrue(in("Movies", moved).exists());
    }
}
