/*
 * Robolectric tests for the main screen: the four tabs and the toolbar buttons each sets, the pin
 * read at launch, the refresh button's rescan, and what back does at each level. Before each test,
 * PhotosTabTest's setup runs first. Each test then calls GalleryHost.device() and start(), and
 * reads state from MainActivity's and PrivatePhotoFragment's static fields and views. Cells are
 * found through PhotosTabTest, AlbumsTest, VaultTest and VideosTest helpers. These tests rely on
 * back in one state leaving no trace that a later action in another state picks up.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.internal.os.BackgroundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.activities.BackActivity;

/** H1, H2, H3: the main screen's tabs and toolbar, its refresh, and back on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Shares PhotosTabTest's per-test setup, so both classes start the app from the same state.
     */
    @Before
    public void freshProcess() throws Exception {
        new PhotosTabTest().freshProcess();
    }

    @Test
    public void fourTabsEachSetTheirButtonsAndTitleAndThePinIsRead() throws Exception {
        // The pin row is inserted with bound parameters before start(), so launch reads "2468"
        // into PrivatePhotoFragment.password.
        new GalleryDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO tblpassword(pwd, squestion, sanswer) VALUES (?, ?, ?)", new Object[]{"2468", "q", "a"});
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        TabLayout tabs = main.findViewById(R.id.tabs_private);
        assertEquals(4, tabs.getTabCount());
        assertEquals(Arrays.asList("Photos", "Album", "Videos", "Memories"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString(), tabs.getTabAt(3).getText().toString()));
        assertEquals("2468", PrivatePhotoFragment.password);
        // A long click leaves one photo selected. Later, returning to tab 0 must show "1
        // Selected", so the selection outlives tab switches.
        PhotosTabTest.cell(PhotosTabTest.grid(main, "home"), "old.jpg").findViewById(R.id.imageview).performLongClick();

        // Memories: the main FAB gives way to the memories FAB, and the title and share button
        // drop the selection state.
        tabs.getTabAt(3).select();
        GalleryHost.idle();
        assertEquals(View.GONE, MainActivity.fabMain.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.fabMemories.getVisibility());
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.GONE, PrivatePhotoFragment.allPhotosShare.getVisibility());
        GalleryHost.screen(main, "home_memories");

        tabs.getTabAt(2).select();
        GalleryHost.idle();
        assertEquals(View.VISIBLE, MainActivity.fabMain.getVisibility());
        assertEquals(View.GONE, MainActivity.fabMemories.getVisibility());
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());

        // Back on Photos, the selection toolbar returns with share, delete and the option menu.
        // The video-folder and memories delete buttons stay hidden.
        tabs.getTabAt(0).select();
        GalleryHost.idle();
        assertEquals("1 Selected", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.allPhotosShare.getVisibility());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.allPhotosDelete.getVisibility());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.optionMenu.getVisibility());
        assertEquals(View.GONE, PrivatePhotoFragment.folderDeleteVideo.getVisibility());
        assertEquals(View.GONE, PrivatePhotoFragment.memoriesDelete.getVisibility());
    }

    @Test
    public void refreshRescansStorageAndReloadsTheGrid() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        String added = GalleryHost.picture("DCIM/Camera", "new.jpg", 0, Color.CYAN).getAbsolutePath();
        ImageView refresh = PrivatePhotoFragment.refreshButton;

        refresh.performClick();
        assertNotNull(refresh.getAnimation());
        GalleryHost.idle();

        assertEquals("scanning", ShadowToast.getTextOfLatestToast());
        assertNull(refresh.getAnimation());
        assertEquals(4, MainActivity.imageAlbums.get(0).images.size());
        RecyclerView grid = PhotosTabTest.grid(main, "home_refreshed");
        assertEquals(8, grid.getAdapter().getItemCount());
        assertTrue(PhotosTabTest.rows(grid).contains("new.jpg"));
        assertEquals("Today", PhotosTabTest.rows(grid).get(0));

        // The app is left once a scan has ended but before the screen's reload has run.
        PrivatePhotoFragment.refreshButton.performClick();
        // Only the background looper is idled, so the scan finishes but the main-looper reload it
        // posts has not run yet.
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        main.onBackPressed();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().stop().destroy();
        GalleryHost.idle();
    }

    @Test
    public void backLeavesSelectionThenClosesTheScreenOnTopThenOpensTheExitScreen() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView grid = PhotosTabTest.grid(main, "home");
        PhotosTabTest.cell(grid, "yesterday.jpg").findViewById(R.id.imageview).performLongClick();
        PhotosTabTest.cell(grid, "old.jpg").findViewById(R.id.imageview).performClick();

        main.onBackPressed();
        GalleryHost.idle();

        assertFalse(PhotoFragment4.selectionActive);
        assertEquals(0, PhotoFragment4.selectedPhotoCount);
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.GONE, PrivatePhotoFragment.allPhotosShare.getVisibility());
        grid = PhotosTabTest.grid(main, "home_back");
        for (String name : Arrays.asList("today1.jpg", "today2.jpg", "yesterday.jpg", "old.jpg")) {
            assertEquals(View.GONE, PhotosTabTest.cell(grid, name).findViewById(R.id.img_checked_memory).getVisibility());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        // The next selection starts empty: sharing it sends only the photo now picked.
        PhotosTabTest.cell(grid, "today1.jpg").findViewById(R.id.imageview).performLongClick();
        PrivatePhotoFragment.allPhotosShare.performClick();
        ArrayList<Uri> shared = shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList("today1.jpg"), Arrays.asList(new File(shared.get(0).getPath()).getName()));
        assertEquals(1, shared.size());
        main.onBackPressed();
        GalleryHost.idle();

        // A photo's viewer opens over the tabs; the toolbar's Up closes it and the tabs' bar returns.
        PhotosTabTest.cell(PhotosTabTest.grid(main, "home"), "old.jpg").findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AllPhotosDateWisePagerFragment"));
        assertEquals(View.GONE, MainActivity.fabMain.getVisibility());
        GalleryHost.screen(main, "home_viewer");
        upButton().performClick();
        GalleryHost.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AllPhotosDateWisePagerFragment"));
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.fabMain.getVisibility());
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        GalleryHost.screen(main, "home_after_viewer");

        // With nothing selected or open, back starts the exit screen and finishes the gallery.
        main.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesFolderChecksSoTheNextDeleteTakesOnlyTheFolderCheckedAfter() throws Exception {
        File clip = VideosTest.video("DCIM/Clips", "clip.mp4", "5000", 16, 1);
        File party = VideosTest.video("Movies/Party", "party.mp4", "5000", 16, 2);
        GalleryHost.device();
        MainActivity main = GalleryHost.start();

        RecyclerView albums = AlbumsTest.albumTab(main);
        VaultTest.cell(albums, 0).findViewById(R.id.check_folder).performClick();
        main.onBackPressed();
        GalleryHost.idle();
        VaultTest.cell(albums, 1).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderDelete.performClick();
        VaultTest.ok();

        VaultTest.tab(main, 2);
        VaultTest.cell(VideosTest.rows(main), 0).findViewById(R.id.check_folder).performClick();
        main.onBackPressed();
        GalleryHost.idle();
        VaultTest.cell(VideosTest.rows(main), 1).findViewById(R.id.check_folder).performClick();
        PrivatePhotoFragment.folderDeleteVideo.performClick();
        VaultTest.ok();

        assertFalse(new File(PhotosTabTest.path("Pictures/Trips", "old.jpg")).exists());
        assertTrue(new File(PhotosTabTest.path("DCIM/Camera", "today1.jpg")).exists());
        assertFalse(party.exists());
        assertTrue(clip.exists());
    }

    /**
     * The first ImageButton child of the toolbar is taken as Up. If there is none, an
     * AssertionError fails the test with a clear message.
     */
    private static ImageButton upButton() {
        for (int i = 0; i < MainActivity.toolbar.getChildCount(); i++) {
            if (MainActivity.toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) MainActivity.toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no Up button");
    }
}
