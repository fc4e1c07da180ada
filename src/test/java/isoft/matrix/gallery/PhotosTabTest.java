/*
 * Robolectric tests of the Photos tab grid: day headers with favourite hearts, long-press
 * selection and its bar, sharing and deleting the selection, and pinch to change the column count.
 * A @Before method resets static fields that would otherwise carry over between tests, then lays
 * down the pictures() set. The grid, rows and cell helpers find the PhotoFragment4 inside
 * MainPhotoVideoFragment and map each laid-out grid child either to its header text or to a file
 * name, using the child's adapter position as an index into MainActivity.allImages.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import isoft.matrix.gallery.activity.AddPhotosInMemoriesActivity;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.MemoriesAdapter;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.PhotoFragment3;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import zenvitec.gallery.R;

/** P1, P5, P6, P7, ST1: the Photos tab's day grid, its selection and selection bar, and its pinch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTabTest {
    @Before
    public void freshProcess() throws Exception {
        // Statics outlive a test in the same class loader; a new process starts with these.
        PhotoFragment4.selectedPhotoCount = 0;
        // Four columns is the starting span; the pinch test changes it and also resets it before
        // restarting.
        PhotoFragment4.selectionActive = false;
        PhotoFragment4.spanCount = 4;
        DriveBackupFragment.selectedFolderCount = 0;
        PhotoFragment3.selectedCount = 0;
        MemoriesAdapter.selectedCount = 0;
        PrivatePhotoFragment.password = null;
        GalleryHost.pictures();
    }

    @Test
    public void photosShowByDayUnderTodayYesterdayAndDateWithHeartsOnFavouritesOnly() throws Exception {
        // today1 is the only favourite, so only its cell should show a heart.
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(path("DCIM/Camera", "today1.jpg")));
        GalleryHost.device();
        MainActivity main = GalleryHost.start();

        RecyclerView grid = grid(main, "photos_by_day");

        // The header for the 30-day-old photo uses dd MMMM yyyy in English, for example "05 March
        // 2024".
        String old = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 30 * GalleryHost.DAY));
        List<String> rows = rows(grid);
        // Rows: 0 Today, 1-2 the two today photos, 3 Yesterday, 4 yesterday.jpg, 5 the old date, 6
        // old.jpg; the order of the two today photos is checked only as a set.
        assertEquals(Arrays.asList("Today", "Yesterday", "yesterday.jpg", old, "old.jpg"),
                Arrays.asList(rows.get(0), rows.get(3), rows.get(4), rows.get(5), rows.get(6)));
        assertEquals(new HashSet<>(Arrays.asList("today1.jpg", "today2.jpg")), new HashSet<>(rows.subList(1, 3)));
        GridLayoutManager columns = (GridLayoutManager) grid.getLayoutManager();
        // Headers span all four columns, while each photo takes one.
        assertEquals(4, columns.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, columns.getSpanSizeLookup().getSpanSize(1));
        assertEquals(View.VISIBLE, cell(grid, "today1.jpg").findViewById(R.id.imageFavIcon).getVisibility());
        assertEquals(View.GONE, cell(grid, "today2.jpg").findViewById(R.id.imageFavIcon).getVisibility());

        // A cell rebound for a photo that is no longer a favourite loses its heart (S15).
        PreferenceStore.removeImagePath(main, path("DCIM/Camera", "today1.jpg"));
        // Rebinding after the favourite is removed must clear the heart from today1's cell.
        grid.getAdapter().notifyDataSetChanged();
        GalleryHost.screen(main, "photos_unfavoured");
        for (String name : Arrays.asList("today1.jpg", "today2.jpg", "yesterday.jpg", "old.jpg")) {
            assertEquals(View.GONE, cell(grid, name).findViewById(R.id.imageFavIcon).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void todayHeadersShowOnAGermanPhoneToo() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();

        assertEquals("Today", rows(grid(main, "photos_de")).get(0));
        // Moves to tab 3 and opens the memories picker, whose header must also read "Today" under
        // a German locale.
        VaultTest.tab(main, 3);
        MainActivity.fabMemories.performClick();
        AddPhotosInMemoriesActivity picker = Robolectric.buildActivity(AddPhotosInMemoriesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GalleryHost.screen(picker, "picker_de");
        RecyclerView pick = picker.findViewById(R.id.rv_add_memory);
        assertEquals("Today", ((TextView) pick.getChildAt(0).findViewById(R.id.txt_header)).getText().toString());
    }

    @Test
    public void longPressStartsSelectionTapsToggleAndTheLastUntapLeavesIt() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView grid = grid(main, "photos");

        cell(grid, "yesterday.jpg").findViewById(R.id.imageview).performLongClick();
        // The second long-press does not add old.jpg: the count stays 1 and its check mark stays
        // hidden.
        cell(grid, "old.jpg").findViewById(R.id.imageview).performLongClick();

        assertEquals("1 Selected", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.VISIBLE, cell(grid, "yesterday.jpg").findViewById(R.id.img_checked_memory).getVisibility());
        assertEquals(View.GONE, cell(grid, "old.jpg").findViewById(R.id.img_checked_memory).getVisibility());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.allPhotosShare.getVisibility());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.allPhotosDelete.getVisibility());
        assertEquals(View.VISIBLE, PrivatePhotoFragment.optionMenu.getVisibility());

        cell(grid, "old.jpg").findViewById(R.id.imageview).performClick();
        assertEquals("2 Selected", PrivatePhotoFragment.titleText.getText().toString());
        cell(grid, "yesterday.jpg").findViewById(R.id.imageview).performClick();
        assertEquals("1 Selected", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(View.GONE, cell(grid, "yesterday.jpg").findViewById(R.id.img_checked_memory).getVisibility());
        // Unticking the last selected photo ends selection mode: the title returns to "Gallery"
        // and the share, delete and option views hide.
        cell(grid, "old.jpg").findViewById(R.id.imageview).performClick();

        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        assertFalse(PhotoFragment4.selectionActive);
        assertEquals(View.GONE, PrivatePhotoFragment.allPhotosShare.getVisibility());
        assertEquals(View.GONE, PrivatePhotoFragment.allPhotosDelete.getVisibility());
        assertEquals(View.GONE, PrivatePhotoFragment.optionMenu.getVisibility());
    }

    @Test
    public void shareSendsContentUrisOfTheSelectedFiles() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView grid = grid(main, "photos");
        cell(grid, "yesterday.jpg").findViewById(R.id.imageview).performLongClick();
        cell(grid, "old.jpg").findViewById(R.id.imageview).performClick();

        PrivatePhotoFragment.allPhotosShare.performClick();

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        // Content URIs under the external-path root of the app's file provider, one per selected file.
        assertEquals(Arrays.asList(
                Uri.parse("content://isoft.matrix.gallery.my.package.name.provider/external/DCIM/Camera/yesterday.jpg"),
                Uri.parse("content://isoft.matrix.gallery.my.package.name.provider/external/Pictures/Trips/old.jpg")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheFilesTheirMediaRowsAndFavouriteAndTheListsShrink() throws Exception {
        String old = path("Pictures/Trips", "old.jpg");
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(old));
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView grid = grid(main, "photos");
        // 7 items are three date headers plus four photos.
        assertEquals(7, grid.getAdapter().getItemCount());
        cell(grid, "old.jpg").findViewById(R.id.imageview).performLongClick();

        PrivatePhotoFragment.allPhotosDelete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You want to delete selected photos?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();

        assertFalse(new File(old).exists());
        try (Cursor row = main.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{old}, null)) {
            assertEquals(0, row.getCount());
        }
        assertFalse(PreferenceStore.getImagePaths(main).contains(old));
        // One image album is left once old.jpg is deleted from Pictures/Trips.
        assertEquals(1, MainActivity.imageAlbums.size());
        assertEquals(2, MainActivity.dateGroups.size());
        grid = grid(main, "photos_deleted");
        // Two headers plus three photos, now that old.jpg's date group is gone.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertFalse(rows(grid).contains("old.jpg"));
        assertEquals("Gallery", PrivatePhotoFragment.titleText.getText().toString());
        assertEquals(0, PhotoFragment4.selectedPhotoCount);
    }

    @Test
    public void pinchChangesColumnsWithinTwoToEightAndTheyPersist() throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        RecyclerView grid = grid(main, "photos");

        // Two spreading pinches (150 to 400) take the grid from four columns to two.
        GalleryHost.pinch(grid, 150, 400);
        GalleryHost.pinch(grid, 150, 400);
        grid = grid(main, "photos_2_columns");
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, PreferenceStore.getSpanCount1(main));
        // In both cases the stored height equals 360 divided by the columns: 360/2=180, 360/8=45.
        assertEquals(180, PreferenceStore.getImageHeight1(main));
        assertEquals(180, cell(grid, "old.jpg").getHeight());

        for (int i = 0; i < 4; i++) {
            // Four closing pinches (400 to 150) end at eight, the upper bound.
            GalleryHost.pinch(grid, 400, 150);
        }
        assertEquals(8, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(8, PreferenceStore.getSpanCount1(main));
        assertEquals(45, PreferenceStore.getImageHeight1(main));

        // The static span is set back to 4 before restarting, so a restored span of eight can only
        // come from PreferenceStore.
        PhotoFragment4.spanCount = 4;
        main = GalleryHost.start();
        grid = grid(main, "photos_8_columns");
        assertEquals(8, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(45, cell(grid, "old.jpg").getHeight());
    }

    static String path(String folder, String name) {
        return new File(android.os.Environment.getExternalStorageDirectory(), folder + "/" + name).getAbsolutePath();
    }

    /** Lays the window out and returns the Photos tab's grid. */
    static RecyclerView grid(MainActivity main, String screen) throws Exception {
        // The screenshot lays out the window so the grid has children to inspect.
        GalleryHost.screen(main, screen);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof PhotoFragment4) {
                return tab.getView().findViewById(R.id.rv_photos);
            }
        }
        throw new AssertionError("no Photos tab");
    }

    /** The grid's rows as shown: a header's text, or a photo's file name. */
    static List<String> rows(RecyclerView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView header = row.findViewById(R.id.txt_header);
            // Rows without a txt_header view are photos, named from the allImages entry at the
            // child's adapter position.
            rows.add(header != null ? header.getText().toString()
                    : new File(MainActivity.allImages.get(grid.getChildAdapterPosition(row)).path).getName());
        }
        return rows;
    }

    static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            int position = grid.getChildAdapterPosition(row);
            // View type 0 marks photo cells, so header rows are skipped before allImages is read.
            if (grid.getAdapter().getItemViewType(position) == 0 && MainActivity.allImages.get(position).path.endsWith("/" + name)) {
                return row;
            }
        }
        throw new AssertionError("no cell for " + name);
    }
}
