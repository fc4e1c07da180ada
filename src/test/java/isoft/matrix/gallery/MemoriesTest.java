/*
 * Runs the memories features end to end on Robolectric. A memory is a name mapped to photo paths,
 * kept as rows of tblmemoriesimg through GalleryDatabase. Each test creates coloured pictures with
 * GalleryHost, registers them with device(), and sometimes seeds memory rows. It then starts
 * MainActivity and drives clicks, long clicks, menu items and dialogs, calling GalleryHost.idle()
 * after a step so queued main-thread work runs. Results are checked through the table rows read by
 * rows(), the adapters' item counts, toasts, dialogs and the app's static views. Selection state
 * lives in statics that would otherwise carry over between tests in one JVM, so each test resets
 * it first.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.AddPhotosInMemoriesActivity;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.MemoriesAdapter;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.viewer.MemoriesFragment;
import isoft.matrix.gallery.viewer.MemoryDetailFragment;
import isoft.matrix.gallery.viewer.PhotoPagerFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import zenvitec.gallery.R;

/** M1-M8 and the memory viewer, run from the app's start on pictures the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoriesTest {
    /**
     * Robolectric's application for the current test, used both to open GalleryDatabase and as the
     * content resolver source.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by holidayAndParty(); tests that don't call it leave them null.
     */
    private File red, blue;

    @Before
    public void freshProcess() {
        // The app keeps its selection state in statics, which a new process starts without.
        MemoriesAdapter.selectedCount = 0;
        MemoriesFragment.selectionMode = false;
    }

    /** Red (today) and blue (yesterday) pictures; Holiday holds both, Party holds blue. */
    private void holidayAndParty() throws Exception {
        // The third argument is how many days back the picture is dated, as the comment above
        // shows for red (0, today) and blue (1, yesterday).
        red = GalleryHost.picture("DCIM/Camera", "red.jpg", 0, Color.RED);
        blue = GalleryHost.picture("DCIM/Camera", "blue.jpg", 1, Color.BLUE);
        GalleryHost.device();
        GalleryDatabase db = new GalleryDatabase(app);
        // Insertion order matters: rows() sorts by the autoincrement mid, so expected lists read
        // Holiday red, Holiday blue, Party blue.
        db.addMemory("Holiday", red.getAbsolutePath());
        db.addMemory("Holiday", blue.getAbsolutePath());
        db.addMemory("Party", blue.getAbsolutePath());
    }

    @Test
    public void m1MemoriesTabListsEachMemoryWithItsCover() throws Exception {
        holidayAndParty();
        // Adds a row for a file that does not exist. The final assertion shows that loading the
        // tab drops it, while Party stays listed through its blue row.
        new GalleryDatabase(app).addMemory("Party", "/sdcard/DCIM/gone.jpg");

        MainActivity main = memoriesTab();

        RecyclerView list = main.findViewById(R.id.rv_memories);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Holiday", name(list, 0));
        assertEquals("Party", name(list, 1));
        // Holiday's cover is its first photo, red, and Party's is blue; roughly() absorbs JPEG
        // colour drift before the compare.
        assertEquals(Color.RED, roughly(cover(list, 0)));
        assertEquals(Color.BLUE, roughly(cover(list, 1)));
        assertEquals(Arrays.asList("Holiday|" + red, "Holiday|" + blue, "Party|" + blue), rows());
    }

    @Test
    public void m2PickingPhotosCreatesAMemory() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = memoriesTab();

        MainActivity.fabMemories.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("create", started.intent.getStringExtra("action"));
        // Only the low 16 bits are compared. A support-library fragment that starts an activity
        // for a result has its own index stored in the high bits. 12 is the code for the create
        // request.
        assertEquals(12, started.requestCode & 0xffff);
        AddPhotosInMemoriesActivity add = picker(started.intent);
        RecyclerView grid = add.findViewById(R.id.rv_add_memory);
        // Taps positions 1, 2, 2 and 4. The second tap on 2 unselects it, leaving 1 and 4, so the
        // title reads "2 Selected".
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 2);
        tap(grid, 4);
        assertEquals("2 Selected", AddPhotosInMemoriesActivity.titleView.getText().toString());
        add.findViewById(R.id.txtDone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_memory_title)).setText("Trip");
        dialog.findViewById(R.id.button_ok).performClick();
        GalleryHost.idle();

        assertEquals("Trip Memory Created", ShadowToast.getTextOfLatestToast());
        // Picker positions match allImages indices, so the new memory holds allImages 1 and 4, in
        // tap order.
        assertEquals(Arrays.asList("Trip|" + MainActivity.allImages.get(1).path, "Trip|" + MainActivity.allImages.get(4).path),
                rows());
        assertTrue(add.isFinishing());
        // Robolectric does not pass results between activities on its own, so the picker's result
        // code and intent are handed to main here. That makes main reload the memories list.
        shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        GalleryHost.idle();
        GalleryHost.screen(main, "m2_created");
        assertEquals("Trip", name(main.findViewById(R.id.rv_memories), 0));
    }

    @Test
    public void m3DayHeaderCreatesAMemoryOfThatDayUnderAFreeName() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        // The file GalleryHost.pictures() places in Pictures/Trips is used here as an older photo,
        // outside today's group.
        String old = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/old.jpg").getAbsolutePath();
        new GalleryDatabase(app).addMemory("Taken", old);
        MainActivity main = GalleryHost.start();
        GalleryHost.screen(main, "m3_photos");

        RecyclerView photos = main.findViewById(R.id.rv_photos);
        // Position 0 is today's day header; tapping it opens the screen that builds a memory from
        // that day's photos.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_date_header).performClick();
        GalleryHost.idle();
        Fragment create = main.getSupportFragmentManager().findFragmentByTag("CreateMemoriesFragment");
        GalleryHost.screen(main, "m3_create");
        // Two photos are listed, both dated today.
        assertEquals(2, ((RecyclerView) create.getView().findViewById(R.id.rv_memories_img)).getAdapter().getItemCount());
        create.getView().findViewById(R.id.fab_create_memories).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_memory_title);
        name.setText("Taken");
        dialog.findViewById(R.id.button_ok).performClick();
        // A name that is already taken puts an error on the field, keeps the dialog open and
        // writes no rows.
        assertEquals("Memory name already in use", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Best day");
        dialog.findViewById(R.id.button_ok).performClick();
        GalleryHost.idle();

        assertFalse(dialog.isShowing());
        assertEquals("Best day Memory Created", ShadowToast.getTextOfLatestToast());
        List<String> today = MainActivity.dateGroups.get(0).paths;
        // Best day's rows follow the order of today's dateGroups paths, after the existing Taken
        // row.
        assertEquals(Arrays.asList("Taken|" + old, "Best day|" + today.get(0), "Best day|" + today.get(1)),
                rows());

        // Leaving during the spinner's second: back cancels the spinner, then closes the screen.
        create.getView().findViewById(R.id.fab_create_memories).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_memory_title)).setText("Again");
        dialog.findViewById(R.id.button_ok).performClick();
        // Back is pressed on the spinner and then on the activity before the looper runs. The
        // expected count of 5 shows that both "Again" rows are still written after the user
        // leaves.
        ShadowDialog.getLatestDialog().onBackPressed();
        main.onBackPressed();
        GalleryHost.idle();
        assertEquals(5, rows().size());
    }

    @Test
    public void m4MemoryShowsItsCoverAndGridAndATapOpensThePhoto() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();

        // Index 0 is Holiday, which holds red and then blue.
        MemoryDetailFragment detail = openMemory(main, 0);

        assertEquals("Holiday", ((CollapsingToolbarLayout) detail.getView().findViewById(R.id.toolbar_layout)).getTitle());
        assertNotNull(((ImageView) detail.getView().findViewById(R.id.fading_img)).getDrawable());
        RecyclerView grid = detail.getView().findViewById(R.id.rv_memories_img);
        assertEquals(2, grid.getAdapter().getItemCount());
        PhotoPagerFragment viewer = openPhoto(main, detail, 1);
        // The pager opens on the tapped photo, index 1, which is blue.
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vp_photos)).getCurrentItem());

        // Away and back on the opening photo, its thumbnail keeps the border while the strip is dragged.
        ViewPager thumbs = viewer.getView().findViewById(R.id.preview_viewpager);
        // Visits the other thumbnail and returns to the opening one. The border must then still
        // mark thumbnail 1, and must stay on it throughout the 80-unit drag that dragStrip
        // performs.
        AlbumsTest.page(thumbs, 0).findViewById(R.id.preview_image).performClick();
        GalleryHost.idle();
        AlbumsTest.page(thumbs, 1).findViewById(R.id.preview_image).performClick();
        GalleryHost.idle();
        View opening = AlbumsTest.page(thumbs, 1).findViewById(R.id.preview_image);
        assertTrue(PhotoViewerTest.bordered(opening));
        PhotoViewerTest.dragStrip(thumbs, 80, () -> assertTrue(PhotoViewerTest.bordered(opening)));
    }

    @Test
    public void m5DeletingAMemoryDropsOnlyItsRows() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        RecyclerView list = main.findViewById(R.id.rv_memories);

        // A long click on Holiday's cover starts selection mode with that memory selected.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_memories).performLongClick();
        GalleryHost.idle();
        assertEquals("1 Selected", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.memoriesDelete.getVisibility());
        PrivatePhotoFragment.memoriesDelete.performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "m5_deleted");

        assertEquals(Arrays.asList("Party|" + blue), rows());
        // Deleting a memory removes only its rows; the picture files stay.
        assertTrue(red.exists() && blue.exists());
        list = main.findViewById(R.id.rv_memories);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Party", name(list, 0));
        // Once the delete finishes, selection mode ends and the title reverts to "Gallery".
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
    }

    @Test
    public void m6RenamingTwiceRenamesTheRowsAndTheTitle() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        MemoryDetailFragment detail = openMemory(main, 0);
        Toolbar bar = detail.getView().findViewById(R.id.toolbar1);

        // The second rename must match the rows by the new name "Summer", so the detail screen has
        // to keep the current name after each rename.
        rename(bar, "Summer");
        rename(bar, "Autumn");

        assertEquals(Arrays.asList("Autumn|" + red, "Autumn|" + blue, "Party|" + blue), rows());
        assertEquals("Autumn", ((CollapsingToolbarLayout) detail.getView().findViewById(R.id.toolbar_layout)).getTitle());
        bar.getMenu().performIdentifierAction(R.id.opt_memories_add, 0);
        // The add action must carry the latest name, not the one the screen was opened with.
        assertEquals("Autumn", shadowOf(main).getNextStartedActivity().getStringExtra("memory_name"));
    }

    @Test
    public void m7AddingPhotosAddsRowsAndShowsThem() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        MemoryDetailFragment detail = openMemory(main, 1);
        Toolbar bar = detail.getView().findViewById(R.id.toolbar1);

        bar.getMenu().performIdentifierAction(R.id.opt_memories_add, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // "edit" together with memory_name tells the picker to add to the existing Party memory
        // instead of creating a new one.
        assertEquals("edit", started.intent.getStringExtra("action"));
        assertEquals("Party", started.intent.getStringExtra("memory_name"));
        AddPhotosInMemoriesActivity add = picker(started.intent);
        tap((RecyclerView) add.findViewById(R.id.rv_add_memory), 1);
        add.findViewById(R.id.txtDone).performClick();
        GalleryHost.idle();

        // The picked red photo is appended as a new Party row, so it comes last.
        assertEquals(Arrays.asList("Holiday|" + red, "Holiday|" + blue, "Party|" + blue, "Party|" + red), rows());
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        GalleryHost.idle();
        // Party's grid grows to two once the result reaches main.
        assertEquals(2, ((RecyclerView) detail.getView().findViewById(R.id.rv_memories_img)).getAdapter().getItemCount());
    }

    @Test
    public void m8RemovingAPhotoDropsItFromThatMemoryOnly() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        MemoryDetailFragment detail = openMemory(main, 0);
        RecyclerView grid = detail.getView().findViewById(R.id.rv_memories_img);

        // Position 1 is blue; the long click selects it so the remove menu item acts on it.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview).performLongClick();
        ((Toolbar) detail.getView().findViewById(R.id.toolbar1)).getMenu()
                .performIdentifierAction(R.id.opt_memories_remove, 0);
        GalleryHost.idle();

        // Party keeps its blue row; only Holiday's link to blue is gone.
        assertEquals(Arrays.asList("Holiday|" + red, "Party|" + blue), rows());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(blue.exists());
        assertEquals("remove successfully.", ShadowToast.getTextOfLatestToast());
        // The grid has left selection mode: a tap opens the photo.
        openPhoto(main, detail, 0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PhotoPagerFragment"));

        // Leaving during the spinner's second: back cancels the spinner, then closes the screen.
        main.onBackPressed();
        GalleryHost.idle();
        grid = detail.getView().findViewById(R.id.rv_memories_img);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performLongClick();
        ((Toolbar) detail.getView().findViewById(R.id.toolbar1)).getMenu()
                .performIdentifierAction(R.id.opt_memories_remove, 0);
        ShadowDialog.getLatestDialog().onBackPressed();
        main.onBackPressed();
        GalleryHost.idle();
        // Leaving during the spinner still removes red from Holiday.
        assertEquals(Arrays.asList("Party|" + blue), rows());
    }

    @Test
    public void anOlderDatabaseWithMemoriesOpensAfterAnUpdate() throws Exception {
        // The database an earlier version of the app left.
        File path = app.getDatabasePath("AthhGallery");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE tblmemoriesimg(mid INTEGER PRIMARY KEY AUTOINCREMENT ,mname TEXT, mpath TEXT )");
        old.setVersion(1);
        old.close();
        GalleryHost.pictures();
        GalleryHost.device();

        assertNotNull(memoriesTab().findViewById(R.id.rv_memories));
    }

    @Test
    public void viewerRemovesThePhotoFromThisMemoryOnly() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        PhotoPagerFragment viewer = openPhoto(main, openMemory(main, 0), 1);

        // Removes blue, the photo shown, from Holiday only. Its Party row and the file survive,
        // and the pager drops to one page.
        menu(R.id.opt_mem_remove);

        assertEquals(Arrays.asList("Holiday|" + red, "Party|" + blue), rows());
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vp_photos)).getAdapter().getCount());
        assertTrue(blue.exists());
    }

    @Test
    public void viewerTapHidesTheChromeAndAThumbnailTurnsThePage() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        PhotoPagerFragment viewer = openPhoto(main, openMemory(main, 0), 0);
        ViewPager pager = viewer.getView().findViewById(R.id.vp_photos);
        View strip = viewer.getView().findViewById(R.id.layout_preview_viewpager);

        // The first tap hides the toolbar and the thumbnail strip; a second tap shows them again.
        pager.getChildAt(0).findViewById(R.id.show_image).performClick();
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
        pager.getChildAt(0).findViewById(R.id.show_image).performClick();
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewPager thumbs = viewer.getView().findViewById(R.id.preview_viewpager);
        // Tapping thumbnail 1 must turn the main pager to page 1.
        thumbs.getChildAt(1).findViewById(R.id.preview_image).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void viewerDeleteRemovesTheFileItsMediaRowAndItsMemoryRows() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        PhotoPagerFragment viewer = openPhoto(main, openMemory(main, 0), 1);

        main.findViewById(R.id.img_delete_vp).performClick();
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();

        assertFalse(blue.exists());
        // MediaStore must have no image row left for blue's path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{blue.getAbsolutePath()}, null)) {
            assertEquals(0, c.getCount());
        }
        // Deleting the photo removes it from every memory, Party included.
        assertEquals(Arrays.asList("Holiday|" + red), rows());
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.vp_photos)).getAdapter().getCount());
    }

    @Test
    public void viewerSharesThePhotoShown() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        openPhoto(main, openMemory(main, 0), 1);

        main.findViewById(R.id.img_share_vp).performClick();

        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared through the app's FileProvider authority, and the shared uri's last
        // segment is blue.jpg.
        assertEquals("zenvitec.gallery.my.package.name.provider", uri.getAuthority());
        assertEquals("blue.jpg", uri.getLastPathSegment());
    }

    @Test
    public void viewerDetailsShowTheFileAndSurviveAFileWithoutExif() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        openPhoto(main, openMemory(main, 0), 0);

        menu(R.id.opt_mem_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String path = ((TextView) dialog.findViewById(R.id.txtpath)).getText().toString();
        // The path text must hold the file name and full path.
        assertTrue(path, path.contains("Name: red.jpg") && path.contains("Path: " + red));
        String facts = ((TextView) dialog.findViewById(R.id.txtmp)).getText().toString();
        // The test pictures are 64 by 48. The size is bytes divided by 1024 with two decimals
        // under Locale.ROOT, so a 1536-byte file reads "1.50 KB".
        assertTrue(facts, facts.startsWith("Resolution: 64*48")
                && facts.contains("\nSize: " + String.format(Locale.ROOT, "%.2f KB", red.length() / 1024.0) + "\n"));
        // With the file deleted the details still open, and the unreadable dimensions print as
        // "null*null".
        assertTrue(red.delete());
        menu(R.id.opt_mem_info);
        facts = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtmp)).getText().toString();
        assertTrue(facts, facts.startsWith("Resolution: null*null"));
    }

    @Test
    public void viewerSetAsOffersThePhotoWithAReadGrant() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        openPhoto(main, openMemory(main, 0), 0);

        menu(R.id.opt_mem_set_pic);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("red.jpg", attach.getData().getLastPathSegment());
        // The attach intent must grant the receiving app read access to the content uri.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void viewerSetsThePhotoAsWallpaper() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        openPhoto(main, openMemory(main, 0), 0);

        menu(R.id.opt_mem_set_wallpaper);

        // The bitmap the wallpaper manager was given; its centre pixel at (32, 24) must be red.
        Bitmap wallpaper = ShadowWallpaper.wallpaper;
        assertEquals(64, wallpaper.getWidth());
        assertEquals(Color.RED, roughly(wallpaper.getPixel(32, 24)));
        assertEquals("wallpaper changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerSlideshowHidesTheChromeAdvancesAndWraps() throws Exception {
        holidayAndParty();
        // Adds green as a third Holiday photo, so the slideshow has pages 0, 1 and 2 to step
        // through.
        new GalleryDatabase(app).addMemory("Holiday",
                GalleryHost.picture("DCIM/Camera", "green.jpg", 2, Color.GREEN).getAbsolutePath());
        MainActivity main = memoriesTab();
        PhotoPagerFragment viewer = openPhoto(main, openMemory(main, 0), 0);
        ViewPager pager = viewer.getView().findViewById(R.id.vp_photos);

        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.opt_mem_slideshow, 0);
        // Chosen again, it still runs one slideshow.
        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.opt_mem_slideshow, 0);

        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.preview_viewpager).getVisibility());
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each 2.5 s step moves at most one page. Seen from page 0, the expected 1, 2, 2, 0
            // means the slideshow holds on the last page for one step and then wraps to the first.
            // A second slideshow running alongside would skip pages.
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            shown.add(pager.getCurrentItem());
        }
        assertEquals(Arrays.asList(1, 2, 2, 0), shown);
    }

    @Test
    public void memorySelectionCountsBothWaysAndBackLeavesIt() throws Exception {
        holidayAndParty();
        MainActivity main = memoriesTab();
        RecyclerView list = main.findViewById(R.id.rv_memories);
        View holiday = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_memories);
        View party = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_memories);

        // The long click selects Holiday (1) and the tap on Party adds it (2). Tapping Party and
        // then Holiday takes each off again.
        holiday.performLongClick();
        party.performClick();
        assertEquals("2 Selected", PrivatePhotoFragment.titleText.getText().toString());
        party.performClick();
        holiday.performClick();
        GalleryHost.idle();
        // At zero selected, selection mode ends: the title reverts and the delete button hides.
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.GONE, PrivatePhotoFragment.memoriesDelete.getVisibility());
        // Outside selection mode, a plain tap opens the memory's detail screen.
        holiday.performClick();
        GalleryHost.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("EditMemoriesFragment"));
        main.onBackPressed();
        GalleryHost.idle();

        list = main.findViewById(R.id.rv_memories);
        // A long click followed by back must clear both statics, so a later long click starts
        // counting again from 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_memories).performLongClick();
        main.onBackPressed();
        GalleryHost.idle();
        assertEquals(0, MemoriesAdapter.selectedCount);
        assertFalse(MemoriesFragment.selectionMode);
        list = main.findViewById(R.id.rv_memories);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_memories).performLongClick();
        assertEquals("1 Selected", PrivatePhotoFragment.titleText.getText().toString());
    }

    @Test
    public void pickerRefusesAnEmptyPickAndCountsAfreshOnEachVisit() throws Exception {
        GalleryHost.pictures();
        GalleryHost.device();
        MainActivity main = memoriesTab();
        MainActivity.fabMemories.performClick();
        // Keeps the create intent so the picker can be started from it twice.
        Intent create = shadowOf(main).getNextStartedActivity();
        AddPhotosInMemoriesActivity first = picker(create);
        first.findViewById(R.id.txtDone).performClick();
        assertEquals("Please select image(s).", ShadowToast.getTextOfLatestToast());
        // An empty pick only shows a toast; the name dialog never opens.
        assertNull(ShadowDialog.getLatestDialog());
        tap((RecyclerView) first.findViewById(R.id.rv_add_memory), 1);
        first.findViewById(R.id.txtDone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_memory_title)).setText("One");
        dialog.findViewById(R.id.button_ok).performClick();
        GalleryHost.idle();

        // A second picker from the same intent. Its title is a static shared by every picker, so
        // after one tap it must read "1 Selected" and not count on from the first visit.
        AddPhotosInMemoriesActivity second = picker(create);
        tap((RecyclerView) second.findViewById(R.id.rv_add_memory), 2);
        assertEquals("1 Selected", AddPhotosInMemoriesActivity.titleView.getText().toString());
        tap((RecyclerView) second.findViewById(R.id.rv_add_memory), 2);
        // Taking the only selection back resets the title to "Select Items", and Done is refused
        // again.
        assertEquals("Select Items", AddPhotosInMemoriesActivity.titleView.getText().toString());
        second.findViewById(R.id.txtDone).performClick();
        assertEquals("Please select image(s).", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Starts the app and turns to the Memories tab. */
    private static MainActivity memoriesTab() throws Exception {
        MainActivity main = GalleryHost.start();
        ((TabLayout) main.findViewById(R.id.tabs_private)).getTabAt(3).select();
        GalleryHost.idle();
        GalleryHost.screen(main, "memories");
        GalleryHost.idle();
        return main;
    }

    /** Taps the memory at index on the Memories tab and returns the detail screen. */
    private static MemoryDetailFragment openMemory(MainActivity main, int index) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_memories);
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.img_memories).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "memory_detail");
        GalleryHost.idle();
        // The detail screen is registered under the tag "EditMemoriesFragment", the same tag the
        // selection test looks up.
        return (MemoryDetailFragment) main.getSupportFragmentManager().findFragmentByTag("EditMemoriesFragment");
    }

    /** Taps the photo at index in the memory's grid and returns the memory viewer. */
    private static PhotoPagerFragment openPhoto(MainActivity main, MemoryDetailFragment detail, int index)
            throws Exception {
        RecyclerView grid = detail.getView().findViewById(R.id.rv_memories_img);
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "memory_viewer");
        GalleryHost.idle();
        return (PhotoPagerFragment) main.getSupportFragmentManager().findFragmentByTag("PhotoPagerFragment");
    }

    /** Starts the photo picker with the intent the app sent and lays it out. */
    private static AddPhotosInMemoriesActivity picker(Intent intent) throws Exception {
        AddPhotosInMemoriesActivity add = Robolectric.buildActivity(AddPhotosInMemoriesActivity.class, intent)
                .setup().get();
        GalleryHost.screen(add, "picker");
        return add;
    }

    /** Chooses an item of the options menu the screen on top put in the app bar. */
    private static void menu(int id) {
        // Menu items land on the static app-bar toolbar of MainActivity, whichever screen added
        // them.
        MainActivity.toolbar.getMenu().performIdentifierAction(id, 0);
        GalleryHost.idle();
    }

    /**
     * Picks rename from the detail toolbar, types the name and confirms, without idling the
     * looper. The row and title changes are checked after both renames.
     */
    private static void rename(Toolbar bar, String name) {
        bar.getMenu().performIdentifierAction(R.id.opt_memories_rename, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_memory_title)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    private static void tap(RecyclerView grid, int position) {
        // Clicks the thumbnail inside the item's layout rather than the whole item, matching where
        // the grids listen for taps.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview).performClick();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txt_memories_name)).getText().toString();
    }

    private static int cover(RecyclerView list, int position) {
        ImageView image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_memories);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples the centre pixel, away from edges where scaling may blend colours.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The pure colour a JPEG pixel stands for. */
    private static int roughly(int pixel) {
        // Each channel above 128 becomes 255 and anything else 0; for example (250, 6, 3) maps to
        // Color.RED, and 128 itself maps to 0.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0,
                Color.blue(pixel) > 128 ? 255 : 0);
    }

    /** Rows of tblmemoriesimg as "name|path", oldest first. */
    private List<String> rows() {
        // A fresh GalleryDatabase sees rows written by any other instance, because they share one
        // database file.
        SQLiteDatabase db = new GalleryDatabase(app).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        // mid is an autoincrement key, so this order is insertion order.
        try (Cursor c = db.rawQuery("SELECT mname, mpath FROM tblmemoriesimg ORDER BY mid", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1));
            }
        }
        return rows;
    }
}
