package isoft.matrix.gallery;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps what is set as wallpaper (Robolectric's own shadow of WallpaperManager needs SDK 36 classes). */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap image, Rect visibleCrop, boolean allowBackup, int which) {
        wallpaper = image;
        return 1;
    }
}
