/*
 * Opens the image and video viewers with ACTION_VIEW intents as another app would, then checks
 * what each shows and does. contentUri builds a table/_ID URI from a file's row, and rows counts a
 * file's rows in the Files table to confirm deletes. The image test covers display, bar toggling,
 * sharing through a file provider URI, and delete with confirmation. The video test checks the
 * path played and the start of playback. In both, an intent whose URI resolves to no file makes
 * the activity finish during setup.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import isoft.matrix.gallery.activity.ImageDefaultViewerActivity;
import isoft.matrix.gallery.activity.VideoDefaultViewerActivity;
import zenvitec.gallery.R;

/** DV1, DV2: the viewers that other apps open with ACTION_VIEW on a media store URI. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultViewersTest {
    /** The media store's content URI of a file, as another app would hand it on. */
    private static Uri contentUri(Uri table, File file) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // The file must already have a row. With no match the cursor stays before the first
            // row and getString throws.
            cursor.moveToFirst();
            // Appends the _ID column as a path segment; an id of 7 on the images table gives that
            // table's URI followed by /7.
            return Uri.withAppendedPath(table, cursor.getString(0));
        }
    }

    private static int rows(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // Counts rows across the whole Files table, so a delete must remove the row from every
            // media kind.
            return cursor.getCount();
        }
    }

    @Test
    public void imageViewerShowsThePictureTogglesItsBarDeletesAndSharesAndLeavesWhenTheUriHasNoFile() throws Exception {
        File picture = GalleryHost.picture("Download", "sent.jpg", 0, Color.BLUE);
        GalleryHost.device();
        Intent view = new Intent(Intent.ACTION_VIEW, contentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture));

        ImageDefaultViewerActivity viewer = Robolectric.buildActivity(ImageDefaultViewerActivity.class, view).setup().get();
        ImageView image = viewer.findViewById(R.id.image_default_viewer);
        ShadowLooper.idleMainLooper();
        // The picture was made with Color.BLUE, so the centre pixel of what the view shows must
        // read as blue.
        assertTrue(isBlue(shown(image)));

        // The first tap hides the toolbar and paints the background black; the second tap shows
        // the toolbar again.
        image.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar1).getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) image.getBackground()).getColor());
        image.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.toolbar1).getVisibility());

        viewer.getSupportActionBar().getCustomView().findViewById(R.id.allphotos_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Sharing starts a chooser; the real share intent rides in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("isoft.matrix.gallery.my.package.name.provider", stream.getAuthority());
        // read() returns -1 only at end of stream, so a value of 0 or more proves the URI opens
        // and holds at least one byte.
        assertTrue(viewer.getContentResolver().openInputStream(stream).read() >= 0);

        viewer.getSupportActionBar().getCustomView().findViewById(R.id.allphotos_delete).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Only after the positive button of the confirmation is the file deleted.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();
        assertFalse(picture.exists());
        assertEquals(0, rows(picture));
        assertTrue(viewer.isFinishing());

        // A file URI has no media store row to resolve: nothing to show, delete or share.
        ImageDefaultViewerActivity unresolved = Robolectric.buildActivity(ImageDefaultViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(GalleryHost.picture("Download", "file.jpg", 0, Color.BLUE)))).setup().get();
        // The activity finishes during setup, before any delete or share can be tried.
        assertTrue(unresolved.isFinishing());
    }

    private static int shown(ImageView image) {
        // A missing drawable or a non-bitmap drawable yields 0, a colour that isBlue rejects.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean isBlue(int color) {
        // The margins allow for colour shifts when the JPEG is decoded, while still ruling out
        // grey or other colours.
        return Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 60;
    }

    @Test
    public void videoViewerPlaysTheVideoAndLeavesWhenTheUriHasNoFile() throws Exception {
        File video = MediaRulesTest.video("Download", "clip.mp4", "4000");
        GalleryHost.device();
        Uri uri = contentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        VideoDefaultViewerActivity player = Robolectric.buildActivity(VideoDefaultViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(videoView);
        // The viewer turned the content URI into the file's absolute path before handing it to the
        // VideoView.
        assertEquals(video.getAbsolutePath(), shadow.getVideoPath());
        // As the device's VideoView does once its player opens, the controls get the player.
        ((MediaController) ReflectionHelpers.getField(videoView, "mMediaController")).setMediaPlayer(videoView);
        // Calling onPrepared stands for the player opening; the viewer then starts playback, which
        // the shadow records as START.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(player.isFinishing());

        VideoDefaultViewerActivity missing = Robolectric.buildActivity(VideoDefaultViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "999"))).setup().get();
        assertTrue(missing.isFinishing());
    }
}
