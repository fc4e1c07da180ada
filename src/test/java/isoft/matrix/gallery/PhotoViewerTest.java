/*
 * Robolectric tests that open the full-screen viewer from the Photos grid and check what its
 * controls do: the page pager and thumbnail strip, the action-bar share, delete and edit buttons,
 * and the info, set-as and wallpaper menu items. Effects are read from started intents, dialogs
 * and toasts, the media store, PreferenceStore favourites, MainActivity's static allImages,
 * dateGroups and toolbar, and pixels of rendered screenshots. Pages and thumbnails are found by
 * the colour of their bitmap rather than by child index. Each click is followed by
 * GalleryHost.idle before its results are asserted.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.PhotoViewFragment2;
import it.matrixxxx.android.GrowsActivity;
import zenvitec.gallery.R;

/** P4, P6, P7, P12-P15: the full-screen viewer opened by a tap on the Photos tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
    /** Photos newest first (GalleryHost.pictures): today2 green, today1 red, yesterday blue, old yellow. */
    static final int[] COLORS = {Color.GREEN, Color.RED, Color.BLUE, Color.YELLOW};

    /** Starts the app and taps the Photos-tab tile of grid row `row` (date headers are rows too). */
    static MainActivity openViewer(int row) throws Exception {
        GalleryHost.device();
        MainActivity main = GalleryHost.start();
        GalleryHost.screen(main, "viewer-grid");
        RecyclerView grid = main.findViewById(R.id.rv_photos);
        // Row indices count header rows, so with the pictures() set, row 0 is the Today header and
        // row 2 is the second photo under it; the viewer then opens on pager item 1 (red,
        // COLORS[1]).
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageview).performClick();
        GalleryHost.idle();
        return main;
    }

    static PhotoViewFragment2 viewer(MainActivity main) {
        // Returns null once the viewer has closed, which the delete test relies on.
        return (PhotoViewFragment2) main.getSupportFragmentManager().findFragmentByTag("AllPhotosDateWisePagerFragment");
    }

    static View bar(MainActivity main, int id) {
        // Share, delete and edit are views inside the action bar's custom view, not menu items, so
        // they are reached by id and clicked.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }

    static boolean pick(MainActivity main, int id) {
        // The item comes from the static MainActivity.toolbar menu and goes straight to the viewer
        // fragment; the result is whether the fragment handled it.
        MenuItem item = MainActivity.toolbar.getMenu().findItem(id);
        return viewer(main).onOptionsItemSelected(item);
    }

    /** The colour the screen shows at (x, y). */
    static int pixel(MainActivity main, String name, int x, int y) throws IOException {
        // Each call renders a new screenshot under the given name, so every step reads its own
        // capture.
        try (FileInputStream in = new FileInputStream(GalleryHost.screen(main, name))) {
            return BitmapFactory.decodeStream(in).getPixel(x, y);
        }
    }

    static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 check the blue, green and red bytes; alpha is ignored. For example,
        // expected green 0xFF00FF00 against 0xFF20E810 differs by 16, 23 and 32, all under 48, so
        // it counts as near.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((expected >> shift & 255) - (actual >> shift & 255)) >= 48) {
                return false;
            }
        }
        return true;
    }

    static void assertColor(int expected, int actual) {
        // The failure message is the colour actually seen, in hex.
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    /** Drags a finger from right to left across the view. */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at x=400, six moves of 60 px at 10 ms steps reach x=40, and the finger lifts at 70
        // ms; the tests expect this to advance exactly one page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 400 - 60 * i, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 40, 200, 0));
        GalleryHost.idle();
    }

    @Test
    public void tapOpensThePhotoSwipeAndStripFollowAndTapTogglesFullView() throws Exception {
        GalleryHost.pictures();
        MainActivity main = openViewer(2);
        ViewPager pager = main.findViewById(R.id.vp_photos);
        ViewPager strip = main.findViewById(R.id.preview_viewpager);

        // Four photos give four pages, and the opening tap on grid row 2 lands on index 1.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertColor(COLORS[1], pixel(main, "viewer-open", 240, 400));

        swipeLeft(pager);
        // The strip must follow a pager swipe to the same index, and the new thumbnail takes the
        // border.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, strip.getCurrentItem());
        assertColor(COLORS[2], pixel(main, "viewer-swiped", 240, 400));
        assertTrue(bordered(showing(strip, R.id.preview_image, COLORS[2])));

        // Tapping a strip thumbnail moves the pager to that photo, and the border leaves the
        // previous thumbnail.
        showing(strip, R.id.preview_image, COLORS[0]).performClick();
        GalleryHost.idle();
        assertEquals(0, pager.getCurrentItem());
        assertColor(COLORS[0], pixel(main, "viewer-strip", 240, 400));
        assertTrue(bordered(showing(strip, R.id.preview_image, COLORS[0])));
        assertFalse(bordered(showing(strip, R.id.preview_image, COLORS[2])));

        View page = showing(pager, R.id.show_image, COLORS[0]);
        // A tap on the page hides the toolbar and the strip, so the top of the screen at y=60
        // turns black; a second tap brings the toolbar back.
        page.performClick();
        GalleryHost.idle();
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_preview_viewpager).getVisibility());
        assertColor(Color.BLACK, pixel(main, "viewer-full", 240, 60));
        page.performClick();
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
        assertColor(Color.WHITE, pixel(main, "viewer-chrome", 240, 80));

        // Back on the opening photo, its thumbnail keeps the border while the strip is dragged.
        showing(strip, R.id.preview_image, COLORS[1]).performClick();
        GalleryHost.idle();
        View opening = showing(strip, R.id.preview_image, COLORS[1]);
        assertTrue(bordered(opening));
        // The drag's check runs while the finger is still down, so the border must survive an
        // unfinished strip scroll.
        dragStrip(strip, 80, () -> assertTrue(bordered(opening)));
    }

    @Test
    public void shareSendsTheShownPhotoAsContentUri() throws Exception {
        GalleryHost.pictures();
        MainActivity main = openViewer(2);

        // allImages.get(1) is today1, the photo on screen, and the shared stream must resolve to
        // that name and size through its provider.
        bar(main, R.id.img_share_vp).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(Arrays.asList("today1.jpg", new File(MainActivity.allImages.get(1).path).length()), opened(main, stream));
    }

    @Test
    public void deleteRemovesFileRowAndFavouriteAndTheListsShrink() throws Exception {
        GalleryHost.pictures();
        File shown = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/today1.jpg");
        // today1 is made a favourite first, so removing the favourite can be checked after the
        // delete.
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(shown.getAbsolutePath()));
        MainActivity main = openViewer(2);
        ViewPager pager = main.findViewById(R.id.vp_photos);

        bar(main, R.id.img_delete_vp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();

        assertFalse(shown.exists());
        assertFalse(mediaPaths(main).contains(shown.getAbsolutePath()));
        // Four images minus one: the media store, allImages and both pagers must all drop to
        // three.
        assertEquals(3, mediaPaths(main).size());
        assertFalse(PreferenceStore.getImagePaths(main).contains(shown.getAbsolutePath()));
        assertEquals(3, MainActivity.allImages.size());
        // dateGroups.get(0) is the Today group, which held the deleted photo.
        assertFalse(MainActivity.dateGroups.get(0).paths.contains(shown.getAbsolutePath()));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.preview_viewpager)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The pager stays at index 1, which now holds the next older photo, yesterday's blue.
        assertColor(COLORS[2], pixel(main, "viewer-deleted", 240, 400));
    }

    @Test
    public void deleteOfAMissingFileKeepsItAndTheLastPhotoClosesTheViewer() throws Exception {
        // A single photo, so grid row 1 opens it, below its date header.
        File only = GalleryHost.picture("DCIM/Camera", "only.jpg", 0, Color.RED);
        File away = new File(only.getParentFile(), "away.bin");
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(only.getAbsolutePath()));
        MainActivity main = openViewer(1);

        // With the file moved away, the confirmed delete closes the dialog but the list keeps its
        // one entry.
        assertTrue(only.renameTo(away));
        bar(main, R.id.img_delete_vp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, MainActivity.allImages.size());

        // Once the file is back, the same delete removes it and, as the last photo, closes the
        // viewer and shows MainPhotoVideoFragment again.
        assertTrue(away.renameTo(only));
        bar(main, R.id.img_delete_vp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();
        assertFalse(only.exists());
        assertTrue(mediaPaths(main).isEmpty());
        assertTrue(PreferenceStore.getImagePaths(main).isEmpty());
        assertEquals(null, viewer(main));
        assertEquals(null, main.findViewById(R.id.vp_photos));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment").isVisible());
        assertTrue(MainActivity.allImages.isEmpty());
        assertTrue(MainActivity.dateGroups.isEmpty());
    }

    @Test
    public void editorOkReloadsThePagesAndCancelLeavesThem() throws Exception {
        GalleryHost.pictures();
        MainActivity main = openViewer(2);
        ViewPager pager = main.findViewById(R.id.vp_photos);
        // The page view is kept so identity can show whether the pages were rebuilt.
        View page = showing(pager, R.id.show_image, COLORS[1]);

        bar(main, R.id.img_edit_vp).performClick();
        ShadowActivity.IntentForResult cancelled = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled editor result must leave the very same page view in place.
        shadowOf(main).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        GalleryHost.idle();
        assertSame(page, showing(pager, R.id.show_image, COLORS[1]));

        bar(main, R.id.img_edit_vp).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GrowsActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(MainActivity.allImages.get(1).path, edit.intent.getStringExtra("FilePath"));
        // Only the low 16 bits are compared, because the support FragmentActivity packs a fragment
        // index into the upper bits of requests started from a fragment.
        assertEquals(11, edit.requestCode & 0xffff);
        GrowsActivity editor = Robolectric.buildActivity(GrowsActivity.class, edit.intent).setup().get();
        ViewGroup editorLayout = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the second child of the editor's root layout, then forwards whatever result code
        // and intent the editor set to the main activity.
        editorLayout.getChildAt(1).performClick();
        shadowOf(main).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        GalleryHost.idle();
        // An accepted edit rebuilds the pages but keeps the pager on the same index.
        assertNotSame(page, showing(pager, R.id.show_image, COLORS[1]));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void detailsShowNamePathDateResolutionAndSize() throws Exception {
        GalleryHost.pictures();
        // Dated 10 days back, it sorts between yesterday and old in newest-first order, at index
        // 3.
        File big = noise("Pictures/Trips", "big.jpg", 10);
        MainActivity main = openViewer(2);
        ViewPager pager = main.findViewById(R.id.vp_photos);
        File shown = new File(MainActivity.allImages.get(1).path);

        assertTrue(pick(main, R.id.opt_allphotos_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The date line is built with MediaUtils.formatDate from the file's lastModified
        // milliseconds, passed as a string.
        assertEquals("\nName: today1.jpg\n\nPath: " + shown.getAbsolutePath() + "\n\nDateTime: "
                + MediaUtils.formatDate(String.valueOf(shown.lastModified())) + "\n", text(dialog, R.id.txtpath));
        // Size under a megabyte is shown in KB with two decimals, for example 5120 bytes gives
        // "5.00 KB".
        assertTrue(text(dialog, R.id.txtmp), text(dialog, R.id.txtmp).startsWith("Resolution: 64*48\n\nSize: "
                + String.format(Locale.ROOT, "%.2f KB", shown.length() / 1024.0) + "\n\nOrientation: "));
        dialog.findViewById(R.id.btnok_info).performClick();
        assertFalse(dialog.isShowing());

        pager.setCurrentItem(3);
        assertEquals(big.getAbsolutePath(), MainActivity.allImages.get(3).path);
        assertTrue(pick(main, R.id.opt_allphotos_info));
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.txtmp), text(ShadowDialog.getLatestDialog(), R.id.txtmp)
                .startsWith("Resolution: 1000*800\n\nSize: " + String.format(Locale.ROOT, "%.2f MB", big.length() / 1048576.0)));
    }

    @Test
    public void setAsOffersTheShownPhotoWithAReadGrant() throws Exception {
        GalleryHost.pictures();
        MainActivity main = openViewer(2);

        assertTrue(pick(main, R.id.opt_allphotos_setpic));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The read grant lets the app picked in the chooser open the content URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Arrays.asList("today1.jpg", new File(MainActivity.allImages.get(1).path).length()), opened(main, attach.getData()));
    }

    @Test
    public void wallpaperIsSetToTheShownPhoto() throws Exception {
        GalleryHost.pictures();
        MainActivity main = openViewer(2);

        assertTrue(pick(main, R.id.opt_allphotos_setwp));

        assertEquals("wallpaper changed", ShadowToast.getTextOfLatestToast());
        // The wallpaper bitmap is read from ShadowWallpaper.wallpaper and sampled at (8, 8), as
        // showing does.
        assertColor(COLORS[1], ShadowWallpaper.wallpaper.getPixel(8, 8));
    }

    /** Paths the media store lists as images. */
    static List<String> mediaPaths(Activity activity) {
        List<String> paths = new ArrayList<>();
        // No selection and only the DATA column, so every image row's path is listed.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** Name and size of the file a content URI stands for, as its provider tells a receiving app. */
    static List<Object> opened(Activity activity, Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            // Fails if the provider returns no row for the URI.
            assertTrue(cursor.moveToFirst());
            return Arrays.<Object>asList(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)),
                    cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A 1000x800 JPEG of random pixels (over 1 MB), dated daysAgo days back. */
    static File noise(String folder, String name, int daysAgo) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        // A fixed seed makes every run write the same bytes; random pixels keep the JPEG at
        // quality 100 above a megabyte.
        Random random = new Random(5);
        for (int y = 0; y < 800; y++) {
            for (int x = 0; x < 1000; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * GalleryHost.DAY);
        return file;
    }

    /** Moves a finger dx pixels along the thumbnail strip; whileDown runs before it lifts. */
    static void dragStrip(View strip, int dx, Runnable whileDown) {
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 30, 0));
        // For dx=80 the four moves reach x=260, 280, 300 and 320, 100 ms apart, before whileDown
        // runs and the finger lifts.
        for (int i = 1; i <= 4; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 240 + dx * i / 4, 30, 0));
        }
        whileDown.run();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 240 + dx, 30, 0));
    }

    /** Whether the strip thumbnail has the highlight border. */
    static boolean bordered(View thumb) {
        // The border is the background of the thumbnail's parent, compared by ConstantState, which
        // drawables loaded from the same resource share.
        View page = (View) thumb.getParent();
        return page.getBackground().getConstantState()
                == page.getResources().getDrawable(R.drawable.border_image).getConstantState();
    }

    /** The image view of the pager page whose picture has the given colour. */
    static View showing(ViewGroup pager, int id, int color) {
        // Only laid-out children are scanned; a child whose image is not yet a BitmapDrawable is
        // skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(id);
            if (image.getDrawable() instanceof BitmapDrawable
                    && near(color, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8))) {
                return image;
            }
        }
        throw new AssertionError("no page shows " + Integer.toHexString(color));
    }
}
