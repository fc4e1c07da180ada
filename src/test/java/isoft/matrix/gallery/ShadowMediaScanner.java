package isoft.matrix.gallery;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The stock shadow only records the paths of MediaScannerConnection.scanFile; this one scans them
 * through the media store stand-in and calls back, as the device does.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = MediaStore.scanFile(context.getContentResolver(), new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
