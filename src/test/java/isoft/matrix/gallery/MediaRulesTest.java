/*
 * Checks how MediaUtils fills the shared static lists in MainActivity (dateGroups, allImages,
 * imageAlbums and folders) from pictures and videos placed on the emulated external storage. Each
 * test first creates files and calls GalleryHost.device(), and only then calls a loader, so the
 * loader sees them. It then checks the grouping by day and by folder, the newest-first order, and
 * the favourite flags that come from paths saved in PreferenceStore. Two tests cover date
 * fallbacks: the file's modification time when the date taken is missing, and the locale used for
 * the day keys.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.model.Album;
import isoft.matrix.gallery.model.PhotoInfo;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;

/** The rules the photo and video lists rest on: by day and by folder, newest first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaRulesTest {
    /**
     * JUnit builds a new instance for each test, so this holds the default locale as it was before
     * that test ran, including before the French locale set further down.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void photosGroupByDayNewestFirstAndByFolderWithFavouritesMarked() throws Exception {
        File newest = GalleryHost.picture("DCIM/Camera", "a.jpg", 0, Color.RED);
        // Sets b.jpg one minute older than a.jpg, so in the first day group a.jpg must come first
        // under newest-first ordering.
        GalleryHost.picture("Pictures/Trips", "b.jpg", 0, Color.GREEN).setLastModified(newest.lastModified() - 60000);
        File old = GalleryHost.picture("DCIM/Camera", "c.jpg", 3, Color.BLUE);
        // Saving c.jpg's path in the store is what must make it, and only it, a favourite.
        PreferenceStore.saveImagePaths(RuntimeEnvironment.getApplication(), Arrays.asList(old.getAbsolutePath()));
        GalleryHost.device();

        MediaUtils.loadImageAlbums(RuntimeEnvironment.getApplication());

        // Two groups: a.jpg and b.jpg from the recent day, and c.jpg alone in the older one.
        assertEquals(2, MainActivity.dateGroups.size());
        assertEquals(Arrays.asList(newest.getAbsolutePath(),
                new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/b.jpg").getAbsolutePath()),
                MainActivity.dateGroups.get(0).paths);
        assertEquals(newest.getAbsolutePath(), MainActivity.dateGroups.get(0).coverPath);
        assertEquals(Arrays.asList(old.getAbsolutePath()), MainActivity.dateGroups.get(1).paths);
        assertEquals(3, MainActivity.allImages.size());
        Album camera = MainActivity.imageAlbums.get(0);
        assertEquals("Camera", camera.name);
        assertEquals(2, camera.images.size());
        // The newer Camera photo, a.jpg, was not saved, so it stays unmarked while c.jpg carries
        // the flag.
        assertFalse(camera.images.get(0).favourite);
        PhotoInfo oldInfo = camera.images.get(1);
        assertEquals(old.getAbsolutePath(), oldInfo.path);
        assertTrue(oldInfo.favourite);
        assertEquals("Trips", MainActivity.imageAlbums.get(1).name);
    }

    @Test
    public void anImageWithoutDateTakenIsDatedByItsFile() throws Exception {
        GalleryHost.picture("DCIM/Camera", "a.jpg", 0, Color.RED);
        File undated = GalleryHost.picture("Pictures/Trips", "b.jpg", 3, Color.GREEN);
        GalleryHost.device();
        // Reads the media provider's private "db" field by reflection, so the test can change the
        // stored row directly through SQL.
        SQLiteDatabase media = ReflectionHelpers.getField(RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("media").getLocalContentProvider(), "db");
        // With datetaken set to NULL for b.jpg, the loader has to date b.jpg by its file's
        // last-modified time instead.
        media.execSQL("UPDATE files SET datetaken=NULL WHERE _data=?", new Object[]{undated.getAbsolutePath()});

        MediaUtils.loadImageAlbums(RuntimeEnvironment.getApplication());

        assertEquals(2, MainActivity.dateGroups.size());
        // The expected key is that modification time formatted as "dd MMMM yyyy" in English, the
        // same pattern the day groups use.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date(undated.lastModified())),
                MainActivity.dateGroups.get(1).date);
        assertEquals(Arrays.asList(undated.getAbsolutePath()), MainActivity.dateGroups.get(1).paths);
        assertEquals("Trips", MainActivity.imageAlbums.get(1).name);
    }

    @Test
    public void yesterdayKeyMatchesTheDayKeysInAnyLocale() throws Exception {
        // Under a French default locale, the key of yesterday's group must still equal
        // getYesterdayDate(), so both strings must be formatted the same way whatever the locale.
        Locale.setDefault(Locale.FRANCE);
        GalleryHost.picture("DCIM/Camera", "y.jpg", 1, Color.RED);
        GalleryHost.device();

        MediaUtils.loadImageAlbums(RuntimeEnvironment.getApplication());

        assertEquals(MainActivity.dateGroups.get(0).date, MediaUtils.getYesterdayDate());
    }

    @Test
    public void videosOfOneFolderMakeOneEntryWithTheirDurations() throws Exception {
        // Durations are milliseconds passed as strings; 61000 is 1 min 1 s.
        File first = video("Movies/Holiday", "one.mp4", "61000");
        // 3725000 ms is 3600 s + 120 s + 5 s, which formatDuration renders as "01:02:05" further
        // down.
        File second = video("Movies/Holiday", "two.mp4", "3725000");
        // Timestamps go first, then second one minute older, then three.mp4 two minutes older, so
        // Holiday (holding the newest video) comes before Clips, and one.mp4 comes before two.mp4.
        second.setLastModified(first.lastModified() - 60000);
        video("DCIM/Clips", "three.mp4", "5000").setLastModified(first.lastModified() - 120000);
        GalleryHost.device();

        MediaUtils.loadVideos(RuntimeEnvironment.getApplication());

        assertEquals(2, MainActivity.folders.size());
        assertEquals("Holiday", MainActivity.folders.get(0).folderName);
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()),
                MainActivity.folders.get(0).mediaPaths);
        assertEquals(Arrays.asList("61000", "3725000"), MainActivity.folders.get(0).durations);
        assertEquals("01:02:05", MediaUtils.formatDuration(3725000));
        assertEquals(Arrays.asList("5000"), MainActivity.folders.get(1).durations);
    }

    /**
     * Writes a 16-byte file so the path exists, then registers its duration with Robolectric's
     * shadow retriever under the same path, so any MediaMetadataRetriever set to that file reports
     * this value.
     */
    static File video(String folder, String name, String duration) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return file;
    }
}
