package isoft.matrix.gallery.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.j;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DriveDownloadTask extends AsyncTask<Object, Void, Boolean> {

    private final com.google.android.gms.common.api.f apiClient;
    private final Context context;
    private final DriveId driveId;
    private final Listener listener;

    public DriveDownloadTask(Context context, com.google.android.gms.common.api.f apiClient, DriveId driveId, Listener listener) {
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
            com.google.android.gms.drive.c.b result = (com.google.android.gms.drive.c.b) com.google.android.gms.drive.b.f.a(apiClient,
                    new com.google.android.gms.drive.query.c.a()
                            .a(com.google.android.gms.drive.query.b.a(
                                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.d, driveId),
                                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.c, Boolean.FALSE)))
                            .a()).a();

            for (j metadata : (Iterable<j>) result.c()) {
                com.google.android.gms.drive.e content = metadata.a().a();

                if (!((com.google.android.gms.drive.h.a) content.a(apiClient).a()).b().a()) continue;

                com.google.android.gms.drive.c.a contentsResult = (com.google.android.gms.drive.c.a) content.a(apiClient, 268435456).a();

                Log.e("---------", "*************8****> "+saveBitmap(contentsResult.c().b(), metadata.b()));
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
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

                new File(filePath).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(filePath);
                bi.compress(fileName.substring(fileName.lastIndexOf(".")).toLowerCase().equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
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
