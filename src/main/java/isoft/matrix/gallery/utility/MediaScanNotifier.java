/*
 * Asks the system media scanner to index one file as soon as the object is built. The constructor
 * connects, the connection callback scans the file, and the completion callback broadcasts a scan
 * request for external storage and then disconnects. mimeType is never assigned, so null is passed
 * and the scanner infers the type from the file extension.
 */
package isoft.matrix.gallery.utility;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public final class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private String mimeType;
    private MediaScannerConnection scanner;
    private String filePath;
    Context context;

    public MediaScanNotifier(Context context, File source) {
        this.context = context;
        filePath = source.getAbsolutePath();
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public final void onMediaScannerConnected() {
        // Only runs after connect() in the constructor succeeds.
        scanner.scanFile(filePath, mimeType);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + Environment.getExternalStorageDirectory())));

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        scanner.disconnect();
    }
}
