/*
 * Robolectric tests that drive the app's Videos tab through its views. The video helper writes
 * files under the emulated external storage and registers their metadata with the shadow
 * retriever. startOnVideos builds three videos in two folders, starts the app and selects the
 * Videos tab. The lookup helpers then find the folder list, a folder's grid and the viewer by
 * fragment tag, and the tests tap, long-press, delete, share, open details, run the slideshow and
 * pinch. The static one, two and three fields are reassigned by each test. confirm and settle
 * split a deletion so a test can check MainActivity.folders after the OK tap but before the
 * background rescans run.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.os.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.activity.PlayVideoActivity;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.VideoGridFragment;
import isoft.matrix.gallery.viewer.VideoViewFragment;
import zenvitec.gallery.R;

/** VD1-VD6, VD8, VD10, VD11, ST1: the Videos tab, a folder's video grid and the video viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {
    /** Holiday: one.mp4 (1:01, newest), two.mp4 (1:02:05); Clips: three.mp4 (0:05), oldest. */
    static File one, two, three;

    /** Writes a video file of `bytes` bytes, `minutesAgo` old, with the metadata a device reads from it. */
    static File video(String folder, String name, String duration, int bytes, int minutesAgo) throws Exception {
        // The folder is a path relative to the external storage root, such as "Movies/Holiday".
        // The mkdirs on the next line creates that chain, because FileOutputStream does not create
        // missing parent directories.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is all zero bytes and only its length matters. The details dialog
            // reports the size, so 1536 bytes shows as "1.50 KB".
            out.write(new byte[bytes]);
        }
        // The age fixes the order of the videos: one minute ago is the newest. The 60000L literal
        // makes the product a long.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        // The shadow stores metadata under this DataSource, built from the absolute path, so the
        // values are found only when the app opens the same path.
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // The duration is a millisecond count held as a string. "61000" is 61 s, which the grid
        // shows as 01:01.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        // Every video gets the same 640 by 360 size, which shows as "Resolution:640*360" in the
        // details dialog.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DATE, "20240501T101500.000Z");
        return file;
    }

    /** Makes the videos, starts the app and taps the Videos tab. */
    static MainActivity startOnVideos() throws Exception {
        // two's 1572864 bytes are 1.5 × 1024 × 1024 ("1.50 MB"), and its 3725000 ms are 1 h 2 min
        // 5 s. one is the newest video, so Holiday comes as row 0 and Clips, holding only the
        // oldest video, as row 1.
        one = video("Movies/Holiday", "one.mp4", "61000", 1536, 1);
        two = video("Movies/Holiday", "two.mp4", "3725000", 1572864, 2);
        three = video("DCIM/Clips", "three.mp4", "5000", 16, 3);
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        ((TabLayout) main.findViewById(R.id.tabs_private)).getTabAt(2).select();
        GalleryHost.idle();
        return main;
    }

    /** The Videos tab's folder list. */
    static RecyclerView rows(MainActivity main) {
        // The Videos tab is found by matching the simple class name among the child fragments of
        // the fragment tagged "MainPhotoVideoFragment". If nothing matches, the search ends in the
        // AssertionError below.
        for (Fragment tab : main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment")
                .getChildFragmentManager().getFragments()) {
            if (tab.getClass().getSimpleName().equals("PhotoFragment3")) {
                return tab.getView().findViewById(R.id.rv_photos);
            }
        }
        throw new AssertionError("no Videos tab");
    }

    static View row(MainActivity main, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws for rows off screen. The tests only ask for rows 0 and 1.
        return rows(main).findViewHolderForAdapterPosition(row).itemView;
    }

    static String text(View parent, int id) {
        // The cast assumes the id names a TextView. The Dialog overload below differs only in
        // where it searches.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps a page of the folder carousel in the given row; returns the grid it opens. */
    static RecyclerView openGrid(MainActivity main, int row) {
        // getChildAt(0) is the first page view attached to the carousel, and any page opens the
        // same folder.
        ViewPager carousel = row(main, row).findViewById(R.id.viewpager);
        carousel.getChildAt(0).findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        return grid(main);
    }

    static RecyclerView grid(MainActivity main) {
        // The tag "AllVideosFragment" names the grid screen, which
        // carouselTapOpensTheFolderGridWithDurations checks is a VideoGridFragment.
        return main.getSupportFragmentManager().findFragmentByTag("AllVideosFragment").getView().findViewById(R.id.rv_photos);
    }

    static View tile(RecyclerView grid, int index) {
        // The tile's click and long-click target is its layout_allimg view, not the item root.
        return grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.layout_allimg);
    }

    /** Opens the folder of the given row and taps its tile `index`; returns the viewer. */
    static VideoViewFragment openViewer(MainActivity main, int row, int index) {
        tile(openGrid(main, row), index).performClick();
        GalleryHost.idle();
        return viewer(main);
    }

    static VideoViewFragment viewer(MainActivity main) {
        // This returns null once the viewer has been removed, which the viewer deletion test
        // asserts.
        return (VideoViewFragment) main.getSupportFragmentManager().findFragmentByTag("VideoViewFragment");
    }

    static ViewPager pager(Fragment viewer) {
        return viewer.getView().findViewById(R.id.vp_photos);
    }

    static View bar(MainActivity main, int id) {
        // The grid's and viewer's title and their delete and share icons are looked up in the
        // action bar's custom view.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    static boolean pick(Fragment screen, int id) {
        // The item comes from the static MainActivity.toolbar menu and is passed straight to the
        // fragment. The return value is that fragment's handled flag.
        MenuItem item = MainActivity.toolbar.getMenu().findItem(id);
        return screen.onOptionsItemSelected(item);
    }

    /** Taps OK on the dialog shown and runs what is due now, holding back the rescans it starts. */
    static void confirm() {
        // Pausing the background looper before the OK click holds back the rescans posted there.
        // Idling the main looper then runs only main-thread work. For example, after deleting
        // Holiday, MainActivity.folders already has size 1 before any rescan has run.
        shadowOf(BackgroundThread.getHandler().getLooper()).pause();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the rescans run, then what they and the screens have due. */
    static void settle() {
        // This must follow confirm. It releases the held rescans, and the idle lets their results
        // reach the screens.
        shadowOf(BackgroundThread.getHandler().getLooper()).unPause();
        GalleryHost.idle();
    }

    static void ok() {
        // Tests call this shortcut when they need no check between the OK tap and the rescans.
        confirm();
        settle();
    }

    /** The media store's video rows are those of the given files. */
    static void assertRows(File... files) {
        // Comparing as sets ignores order and duplicates, but a missing or an extra row still
        // fails.
        Set<String> paths = new HashSet<>();
        // Only the DATA column of the external video table is read, and a null selection returns
        // every row.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        Set<String> expected = new HashSet<>();
        for (File file : files) {
            expected.add(file.getAbsolutePath());
        }
        assertEquals(expected, paths);
    }

    @Test
    public void videosTabShowsOneRowPerFolderWithItsCount() throws Exception {
        MainActivity main = startOnVideos();
        GalleryHost.screen(main, "videos-tab");

        // There are two folders, so there are two rows. The count label is the number followed by
        // "VIDEOS" even for one video. The carousel has one page per video in Holiday.
        assertEquals(2, rows(main).getAdapter().getItemCount());
        assertEquals("Holiday", text(row(main, 0), R.id.txt_folder_name));
        assertEquals("2 VIDEOS", text(row(main, 0), R.id.txt_folder_size));
        assertEquals(2, ((ViewPager) row(main, 0).findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Clips", text(row(main, 1), R.id.txt_folder_name));
        assertEquals("1 VIDEOS", text(row(main, 1), R.id.txt_folder_size));
    }

    @Test
    public void carouselTapOpensTheFolderGridWithDurations() throws Exception {
        MainActivity main = startOnVideos();
        RecyclerView grid = openGrid(main, 0);
        GalleryHost.screen(main, "videos-grid");

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AllVideosFragment") instanceof VideoGridFragment);
        assertEquals("Holiday", ((TextView) bar(main, R.id.txt_title_ac)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tile 0 is one.mp4, the newer file. 61000 ms shows as mm:ss "01:01", while 3725000 ms is
        // at least an hour and shows as "01:02:05".
        assertEquals("01:01", text(tile(grid, 0), R.id.txtvideo_duration));
        assertEquals("01:02:05", text(tile(grid, 1), R.id.txtvideo_duration));
        // Three columns is the starting count, and the pinch test starts from it too.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tileOpensTheViewerAtThatVideoWithItsStrip() throws Exception {
        MainActivity main = startOnVideos();
        // Tile 1 is two.mp4, so both the main pager and the preview strip open at index 1.
        VideoViewFragment viewer = openViewer(main, 0, 1);
        GalleryHost.screen(main, "videos-viewer");

        ViewPager strip = viewer.getView().findViewById(R.id.preview_viewpager);
        assertEquals(2, pager(viewer).getAdapter().getCount());
        assertEquals(1, pager(viewer).getCurrentItem());
        assertEquals(1, strip.getCurrentItem());
        assertEquals(View.VISIBLE, pager(viewer).getChildAt(0).findViewById(R.id.btn_play).getVisibility());

        // Tapping a preview in the strip moves the main pager and the strip together, here both to
        // index 0.
        strip.getChildAt(1).findViewById(R.id.preview_image).performClick();
        GalleryHost.idle();
        assertEquals(0, pager(viewer).getCurrentItem());
        assertEquals(0, strip.getCurrentItem());
    }

    @Test
    public void pageTapPlaysThatPagesVideo() throws Exception {
        MainActivity main = startOnVideos();
        VideoViewFragment viewer = openViewer(main, 0, 1);

        // Tapping page 1 (two.mp4) starts another activity, whose intent is checked next.
        AlbumsTest.page(pager(viewer), 1).findViewById(R.id.show_image).performClick();

        assertPlays(shadowOf(main).getNextStartedActivity(), two.getAbsolutePath());
    }

    /** The intent starts the app's player, and its VideoView is given the path. */
    static void assertPlays(Intent play, String path) {
        // This checks both ends of the intent: first the component and its "videoPath" extra. Then
        // it builds the player with that intent and reads the path its shadow VideoView was given.
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("videoPath"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void foldersAndTilesAreSelectedWithTheirCounts() throws Exception {
        MainActivity main = startOnVideos();

        // Checking folder boxes counts the selected folders in the title and shows the folder
        // delete icon. Unchecking them all brings back "Gallery" and hides the icon.
        row(main, 0).findViewById(R.id.check_folder).performClick();
        row(main, 1).findViewById(R.id.check_folder).performClick();
        assertEquals("2 Selected", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.folderDeleteVideo.getVisibility());
        row(main, 1).findViewById(R.id.check_folder).performClick();
        row(main, 0).findViewById(R.id.check_folder).performClick();
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.GONE, PrivatePhotoFragment.folderDeleteVideo.getVisibility());

        RecyclerView grid = openGrid(main, 0);
        // A long click starts selection with that tile, and plain clicks then toggle tiles.
        // Clearing the last tile puts the folder name back in the title.
        tile(grid, 1).performLongClick();
        GalleryHost.idle();
        TextView title = (TextView) bar(main, R.id.txt_title_ac);
        assertEquals("1 Selected", title.getText().toString());
        assertEquals(View.VISIBLE, bar(main, R.id.img_delete).getVisibility());
        tile(grid, 0).performClick();
        assertEquals("2 Selected", title.getText().toString());
        tile(grid, 1).performClick();
        tile(grid, 0).performClick();
        GalleryHost.idle();
        assertEquals("Holiday", title.getText().toString());
        assertEquals(View.GONE, bar(main, R.id.img_delete).getVisibility());
    }

    @Test
    public void deletingAFolderRemovesItsFilesRowsAndRow() throws Exception {
        MainActivity main = startOnVideos();

        row(main, 0).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderDeleteVideo.performClick();
        confirm();
        // This is checked between the OK tap and the rescans, so the in-memory folder list is
        // already down to Clips before the media store is rescanned.
        assertEquals(1, MainActivity.folders.size());
        settle();
        GalleryHost.screen(main, "videos-deleted");

        assertFalse(one.exists());
        assertFalse(two.exists());
        // Deleting the files also removes their media store rows, leaving only three.mp4.
        assertRows(three);
        assertEquals(1, rows(main).getAdapter().getItemCount());
        assertEquals("Clips", text(row(main, 0), R.id.txt_folder_name));
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
    }

    @Test
    public void deletingInTheGridKeepsEachTileWithItsDuration() throws Exception {
        MainActivity main = startOnVideos();
        RecyclerView grid = openGrid(main, 0);

        tile(grid, 0).performLongClick();
        bar(main, R.id.img_delete).performClick();
        confirm();
        // Before the rescans run, folder 0's durations list holds only two's raw "3725000". The
        // list shrinks with the deleted tile, so each remaining tile keeps its own duration.
        assertEquals(Arrays.asList("3725000"), MainActivity.folders.get(0).durations);
        settle();
        // After settle the grid is looked up again by tag instead of reusing the earlier
        // reference.
        grid = grid(main);

        assertFalse(one.exists());
        assertTrue(two.exists());
        assertRows(two, three);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("01:02:05", text(tile(grid, 0), R.id.txtvideo_duration));
        assertEquals("Holiday", ((TextView) bar(main, R.id.txt_title_ac)).getText().toString());
    }

    @Test
    public void deletingInTheViewerShrinksItAndLeavesAfterTheLast() throws Exception {
        MainActivity main = startOnVideos();
        VideoViewFragment viewer = openViewer(main, 0, 1);

        // The first delete removes two.mp4, the video shown. The second removes one.mp4, the last
        // one in the folder. That closes the viewer and returns to the folder list, where only
        // Clips remains.
        bar(main, R.id.img_delete_vp).performClick();
        ok();
        assertFalse(two.exists());
        assertEquals(1, pager(viewer).getAdapter().getCount());
        assertRows(one, three);

        bar(main, R.id.img_delete_vp).performClick();
        ok();
        assertFalse(one.exists());
        assertRows(three);
        assertNull(viewer(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment);
        GalleryHost.screen(main, "videos-viewer-left");
        assertEquals(1, rows(main).getAdapter().getItemCount());
        assertEquals("Clips", text(row(main, 0), R.id.txt_folder_name));
    }

    @Test
    public void gridStaysOnItsFolderAfterAReloadAndClosesWhenItIsGone() throws Exception {
        // These ages differ from the other tests: two is 3 minutes old and three is 2. Deleting
        // one.mp4 leaves Clips with the newest video, so the reload moves it to index 0. The grid
        // must still show Holiday.
        one = video("Movies/Holiday", "one.mp4", "61000", 16, 1);
        two = video("Movies/Holiday", "two.mp4", "3725000", 16, 3);
        three = video("DCIM/Clips", "three.mp4", "5000", 16, 2);
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        // This selects the Videos tab, the same tab that startOnVideos opens.
        VaultTest.tab(main, 2);
        RecyclerView grid = openGrid(main, 0);

        tile(grid, 0).performLongClick();
        bar(main, R.id.img_delete).performClick();
        ok();
        // The reload put Clips, now holding the newest video, first.
        assertEquals("Clips", MainActivity.folders.get(0).folderName);
        grid = grid(main);
        assertEquals("Holiday", ((TextView) bar(main, R.id.txt_title_ac)).getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("01:02:05", text(tile(grid, 0), R.id.txtvideo_duration));

        // Deleting Holiday's last video empties the folder. The grid then closes back to the
        // folder list, which has one row.
        tile(grid, 0).performLongClick();
        bar(main, R.id.img_delete).performClick();
        ok();
        assertFalse(two.exists());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof PrivatePhotoFragment);
        assertEquals(1, rows(main).getAdapter().getItemCount());
    }

    @Test
    public void deletingInTheViewerLeavesTheGridEachVideosDuration() throws Exception {
        MainActivity main = startOnVideos();
        // Index 0 is one.mp4. After it is deleted, going back shows a grid whose only tile carries
        // two's duration.
        openViewer(main, 0, 0);

        bar(main, R.id.img_delete_vp).performClick();
        ok();
        main.onBackPressed();
        GalleryHost.idle();

        assertFalse(one.exists());
        assertEquals(1, grid(main).getAdapter().getItemCount());
        assertEquals("01:02:05", text(tile(grid(main), 0), R.id.txtvideo_duration));
    }

    @Test
    public void shareSendsTheSelectedVideosOrTheShownOne() throws Exception {
        MainActivity main = startOnVideos();
        RecyclerView grid = openGrid(main, 0);
        Fragment gridScreen = main.getSupportFragmentManager().findFragmentByTag("AllVideosFragment");

        // With nothing selected the item is still reported as handled. It shows a toast and starts
        // no activity.
        assertTrue(pick(gridScreen, R.id.opt_video_multishare));
        assertEquals("Please select video(s).", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Two tiles are now selected. The URIs come in grid order: the first has the content
        // scheme and the second's path ends with two.mp4.
        tile(grid, 0).performLongClick();
        tile(grid, 1).performClick();
        pick(gridScreen, R.id.opt_video_multishare);
        Intent many = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals("video/*", many.getType());
        ArrayList<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertTrue(uris.get(1).getPath().endsWith("two.mp4"));

        // Deselecting both tiles ends selection, so the next click on tile 0 opens the viewer on
        // one.mp4. Its share wraps a single ACTION_SEND in a chooser's EXTRA_INTENT.
        tile(grid, 1).performClick();
        tile(grid, 0).performClick();
        tile(grid, 0).performClick();
        GalleryHost.idle();
        VideoViewFragment viewer = viewer(main);
        bar(main, R.id.img_share_vp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent single = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, single.getAction());
        assertEquals("video/*", single.getType());
        assertTrue(((Uri) single.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("one.mp4"));
        assertEquals(0, pager(viewer).getCurrentItem());
    }

    @Test
    public void detailsShowTheVideosFacts() throws Exception {
        MainActivity main = startOnVideos();
        VideoViewFragment viewer = openViewer(main, 0, 1);

        assertTrue(pick(viewer, R.id.opt_videoinfo));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GalleryHost.screen(main, "videos-details");

        // The path text holds both the name and the full path of two.mp4.
        String path = text(dialog, R.id.txtpath);
        assertTrue(path, path.contains("Name:two.mp4") && path.contains("Path:" + two.getAbsolutePath()));
        assertEquals("Datetime:20240501T101500.000Z\n", text(dialog, R.id.txtdatetime));
        // 1572864 bytes divided by 1024 twice is 1.5, shown with two decimals as "1.50 MB".
        assertEquals("Resolution:640*360\n\nDuration:01:02:05\n\nSize:1.50 MB",
                text(dialog, R.id.txtmp));

        dialog.findViewById(R.id.btnok_info).performClick();
        // Page 0 is one.mp4: 61000 ms shows as 01:01, and 1536 bytes divided by 1024 is 1.5, shown
        // as "1.50 KB".
        pager(viewer).setCurrentItem(0);
        pick(viewer, R.id.opt_videoinfo);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.txtmp)
                .endsWith("Duration:01:01\n\nSize:1.50 KB"));

        // A video file that carries no width, height or duration.
        ShadowMediaMetadataRetriever.reset();
        pick(viewer, R.id.opt_videoinfo);
        // With no metadata registered, the retriever yields null and the dialog prints the literal
        // "null". The size still comes from the file's length.
        assertEquals("Resolution:null*null\n\nDuration:null\n\nSize:1.50 KB", text(ShadowDialog.getLatestDialog(), R.id.txtmp));
    }

    @Test
    public void slideshowHidesTheChromeAndAdvancesAndWraps() throws Exception {
        MainActivity main = startOnVideos();
        VideoViewFragment viewer = openViewer(main, 0, 0);

        assertTrue(pick(viewer, R.id.opt_videoslideshow));
        // Starting the slideshow hides the toolbar and the preview strip.
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.preview_viewpager).getVisibility());

        // Each 2500 ms step is traced here: the first moves from 0 to 1, the second leaves it at
        // 1, and the third wraps back to 0.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, pager(viewer).getCurrentItem());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, pager(viewer).getCurrentItem());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(0, pager(viewer).getCurrentItem());

        // The slideshow stops with its viewer.
        ViewPager pages = pager(viewer);
        // The old pager reference is kept across the back press. It stays at 0 after 5000 ms, so
        // the slideshow no longer moves it.
        main.onBackPressed();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void pinchChangesTheGridColumnsWithinTwoToFiveAndKeepsThem() throws Exception {
        MainActivity main = startOnVideos();
        RecyclerView grid = openGrid(main, 0);
        GalleryHost.screen(main, "videos-grid-3");

        // Pinching apart goes from three columns to two. The count is stored in PreferenceStore
        // along with the image height from imageview_size2. A second pinch apart stays at 2, the
        // lower bound.
        pinch(grid, true);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, PreferenceStore.getSpanCount(main));
        assertEquals((int) main.getResources().getDimension(R.dimen.imageview_size2), PreferenceStore.getImageHeight(main));
        pinch(grid, true);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        main.onBackPressed();
        GalleryHost.idle();
        // Clips opens with the stored two columns. Four pinches together go 3, 4, 5, then stay at
        // 5, the upper bound, which is stored too.
        grid = openGrid(main, 1);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 4; i++) {
            pinch(grid, false);
        }
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, PreferenceStore.getSpanCount(main));
    }

    /** Two fingers on the grid's empty lower part move apart (zoom in) or together. */
    static void pinch(View view, boolean apart) {
        // Moving apart takes the fingers from 300 to 460, and moving together from 460 to 300.
        GalleryHost.pinch(view, apart ? 300 : 460, apart ? 460 : 300);
        GalleryHost.idle();
    }
}
