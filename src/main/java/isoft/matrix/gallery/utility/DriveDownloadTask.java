/*
 * Downloads every non-trashed file in a Drive folder into a Download directory under the app's
 * storage, saving each one as an image. downloadAll lists the folder's children, opens each one
 * whose metadata can be read, and hands its stream and title to saveBitmap, which decodes it and
 * re-encodes it as PNG or JPEG. The work runs in doInBackground with blocking await() calls. The
 * listener hears onStart before the work and onFinish after it, whatever the outcome.
 */
package isoft.matrix.gallery.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DriveDownloadTask extends AsyncTask<Object, Void, Boolean> {

    private final GoogleApiClient apiClient;
    private final Context context;
    private final DriveId driveId;
    private final Listener listener;

    public DriveDownloadTask(Context context, GoogleApiClient apiClient, DriveId driveId, Listener listener) {
        this.apiClient = apiClient;
        this.context = context;
        this.driveId = driveId;
        this.listener = listener;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and then internal app
     * storage is used instead.
     */
    public static File getStorageDir(Context context) {
        if (context.getExternalFilesDir(null) == null)
            return context.getFilesDir();
        return context.getExternalFilesDir(null);
    }

    private Boolean downloadAll() {
        try {
            DriveApi.MetadataBufferResult result = Drive.DriveApi.query(apiClient,
                    new Query.Builder()
                            .addFilter(Filters.and(
                                    Filters.in(SearchableField.PARENTS, driveId),
                                    Filters.eq(SearchableField.TRASHED, Boolean.FALSE)))
                            .build()).await();

            for (Metadata metadata : result.getMetadataBuffer()) {
                DriveFile driveFile = metadata.getDriveId().asDriveFile();

                // A file whose metadata cannot be fetched is skipped; the others are still
                // processed.
                if (!driveFile.getMetadata(apiClient).await().getStatus().isSuccess()) continue;

                DriveApi.DriveContentsResult contentsResult = driveFile.open(apiClient, DriveFile.MODE_READ_ONLY, null).await();

                // The log shows the saved path, or null when saveBitmap skipped or rejected the
                // file.
                Log.e("---------", "*************8****> "+saveBitmap(contentsResult.getDriveContents().getInputStream(), metadata.getTitle()));
            }
        } catch (Exception ex) {
            Log.e("error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the local path of the image, or null when the title escapes the Download directory,
     * the data can't be decoded, or path handling fails.
     */
    private String saveBitmap(InputStream stream, String fileName) {
        String filePath = "";
        try {
            filePath = getStorageDir(context).getAbsolutePath().toString() + "/Download/" + fileName;
            File downloadDir = new File(getStorageDir(context), "Download");
            // Canonical paths resolve "..", so a title such as "../x.jpg" lands outside Download
            // and is rejected before anything is written.
            if (!new File(filePath).getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                return null;
            }
            try {

                File f = new File(filePath);
                f.getParentFile().mkdirs();

                // An existing file is kept, and its path is returned without reading the stream,
                // so later runs do not rewrite it.
                if (new File(filePath).exists()) return filePath;

                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // Nothing that cannot be decoded is written, so a later download tries it again.
                if (bitmap == null) return null;

                new File(filePath).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(filePath);
                // The extension check ignores case, so "A.PNG" is saved as PNG. Every other name,
                // such as "b.gif", gets JPEG data at quality 100 under the original name.
                bitmap.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                // Write failures are only printed, and filePath is still returned.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures in the path checks, such as an IOException from getCanonicalPath, yield
            // null.
            filePath = null;
        }
        return filePath;
    }

    @Override
    public final Boolean doInBackground(Object... params) {
        return downloadAll();
    }

    @Override
    public final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        listener.onFinish();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    public interface Listener {
        void onStart();
        void onFinish();
    }
}
