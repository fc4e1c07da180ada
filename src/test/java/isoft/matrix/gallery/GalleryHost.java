package isoft.matrix.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.os.BackgroundThread;
import com.android.providers.media.MediaProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.common.util.concurrent.MoreExecutors;

import exitapps.ExitAppsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import isoft.matrix.gallery.activity.MainActivity;

/** Plays the host the app runs in: storage with pictures, the media store, permissions, the start. */
public final class GalleryHost {
    public static final long DAY = 24L * 60 * 60 * 1000;
    /** The exit-apps server stand-in of this test JVM, serving stubs/exitapps. */
    public static ExitAppsServer exitServer;

    private GalleryHost() {
    }

    /** Writes a JPEG of one colour at external storage/folder/name, dated daysAgo days back. */
    public static File picture(String folder, String name, int daysAgo, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return file;
    }

    /** Two folders of pictures: Camera with today's and yesterday's, Trips with an older one. */
    public static void pictures() throws IOException {
        picture("DCIM/Camera", "today1.jpg", 0, Color.RED);
        picture("DCIM/Camera", "today2.jpg", 0, Color.GREEN);
        picture("DCIM/Camera", "yesterday.jpg", 1, Color.BLUE);
        picture("Pictures/Trips", "old.jpg", 30, Color.YELLOW);
    }

    /**
     * Registers the media store stand-in over the files now in storage, grants the permissions and
     * points the app's exit-apps server setting at the stand-in server.
     */
    public static void device() throws IOException {
        if (exitServer == null) {
            exitServer = new ExitAppsServer(new File("stubs/exitapps"));
            System.setProperty("exitapps.base.url", exitServer.baseUrl());
        }
        exitServer.requests.clear();
        // FileProvider keeps its roots in a static map; each test has its own storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTasks run their background part at once, so a test sees their results on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Glide too decodes on the calling thread and posts its result, so idle() shows every picture.
        GlideExecutor direct = ReflectionHelpers.callConstructor(GlideExecutor.class,
                ClassParameter.from(ExecutorService.class, MoreExecutors.newDirectExecutorService()));
        Glide.tearDown();
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder()
                .setSourceExecutor(direct).setDiskCacheExecutor(direct).setAnimationExecutor(direct));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    /** Starts the launcher activity and follows each started activity until the gallery shows. */
    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        screen(activity, "splash");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        while (!(activity instanceof MainActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
        }
        return (MainActivity) activity;
    }

    /** Runs the scans waiting on the background thread and what the main looper has due in 1 s. */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Writes a PNG of the activity's window under target/screens/. */
    public static File screen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Two fingers on the grid's empty lower part, moving from one distance apart to another. */
    public static void pinch(View view, float from, float to) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 100;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 1, x, y, 0));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, from));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 2, x, y, from + (to - from) * step / 5));
        }
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, to));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, 1, x, y, 0));
    }

    private static MotionEvent fingers(long down, int action, int count, float x, float y, float apart) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = count == 1 ? x : x + (i == 0 ? -apart : apart) / 2;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
