package isoft.matrix.gallery.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DriveDownloadTask extends AsyncTask<Object, Void, Boolean> {

    private final com.google.android.gms.common.api.GoogleApiClient apiClient;
    private final Context context;
    private final DriveId driveId;
    private final Listener listener;

    public DriveDownloadTask(Context context, com.google.android.gms.common.api.GoogleApiClient apiClient, DriveId driveId, Listener listener) {
        this.apiClient = apiClient;
        this.context = context;
        this.driveId = driveId;
        this.listener = listener;
    }

    public static File getStorageDir(Context context) {
        if (context.getExternalFilesDir(null) == null)
            return context.getFilesDir();
        return context.getExternalFilesDir(null);
    }

    private Boolean downloadAll() {
        try {
            com.google.android.gms.drive.DriveApi.MetadataBufferResult result = (com.google.android.gms.drive.DriveApi.MetadataBufferResult) com.google.android.gms.drive.Drive.DriveApi.query(apiClient,
                    new com.google.android.gms.drive.query.Query.Builder()
                            .addFilter(com.google.android.gms.drive.query.Filters.and(
                                    com.google.android.gms.drive.query.Filters.in(com.google.android.gms.drive.query.SearchableField.PARENTS, driveId),
                                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TRASHED, Boolean.FALSE)))
                            .build()).await();

            for (Metadata metadata : (Iterable<Metadata>) result.getMetadataBuffer()) {
                com.google.android.gms.drive.DriveFile content = metadata.getDriveId().asDriveFile();

                if (!((com.google.android.gms.drive.DriveResource.MetadataResult) content.getMetadata(apiClient).await()).getStatus().isSuccess()) continue;

                com.google.android.gms.drive.DriveApi.DriveContentsResult contentsResult = (com.google.android.gms.drive.DriveApi.DriveContentsResult) content.open(apiClient, 268435456, null).await();

                Log.e("---------", "*************8****> "+saveBitmap(contentsResult.getDriveContents().getInputStream(), metadata.getTitle()));
            }
        } catch (Exception ex) {
            Log.e("error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        return false;
    }

    private String saveBitmap(InputStream stream, String fileName) {
        String filePath = "";
        try {
            filePath = getStorageDir(context).getAbsolutePath().toString() + "/Download/" + fileName;
            File downloadDir = new File(getStorageDir(context), "Download");
            if (!new File(filePath).getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                return null;
            }
            try {

                File f = new File(filePath);
                f.getParentFile().mkdirs();

                if (new File(filePath).exists()) return filePath;

                Bitmap bi = BitmapFactory.decodeStream(stream);
                // Nothing that cannot be decoded is written, so a later download tries it again.
                if (bi == null) return null;

                new File(filePath).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(filePath);
                bi.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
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
