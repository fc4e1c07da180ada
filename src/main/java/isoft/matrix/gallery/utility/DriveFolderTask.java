package isoft.matrix.gallery.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.j;
import com.google.android.gms.drive.l;

public final class DriveFolderTask extends AsyncTask<Object, Void, DriveId> {

    private final com.google.android.gms.common.api.f apiClient;
    private final FolderCallback listener;
    private com.google.android.gms.drive.query.a[] folderQueries;

    public DriveFolderTask(com.google.android.gms.common.api.f apiClient, FolderCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    private DriveId findOrCreateFolder() {
        DriveId metadata = null;
        try {
            if (apiClient.d() == false) return null;

            DriveId rootId = com.google.android.gms.drive.b.f.b(apiClient).a();

            com.google.android.gms.drive.c.b result = (com.google.android.gms.drive.c.b) com.google.android.gms.drive.b.f.a(apiClient,
                    new com.google.android.gms.drive.query.c.a().a(com.google.android.gms.drive.query.b.a(
                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.d, rootId),
                    folderQueries = new com.google.android.gms.drive.query.a[]{
                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a, "PiksStudioGallery"),
                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.c, Boolean.FALSE),
                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.b, "application/vnd.google-apps.folder")}))
                    .a()).a();
            Boolean folderFound = false;
            if (result.b().a()) {
                for (j folder : result.c()) {
                    if (folder.b().equals("PiksStudioGallery")) {
                        DriveId driveId = folder.a();
                        folderFound = true;
                        break;
                    }
                }
            }

            if (!folderFound) {
                com.google.android.gms.drive.f.b result1 = (com.google.android.gms.drive.f.b) com.google.android.gms.drive.b.f.b(apiClient)
                        .a(apiClient, new l.a().b("PiksStudioGallery").a("application/vnd.google-apps.folder").a()).a();

                com.google.android.gms.drive.f driveFolder = null;
                if (result1.b().a()) driveFolder = result1.a();

                if (driveFolder != null) {
                    com.google.android.gms.drive.h.a result2 = (com.google.android.gms.drive.h.a) driveFolder.a(apiClient).a();

                    if (result2.b().a()) metadata = result2.a().a();
                }
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        return metadata;
    }

    @Override
    public final DriveId doInBackground(Object... params) {
        return findOrCreateFolder();
    }

    @Override
    public final void onPostExecute(DriveId result) {
        super.onPostExecute(result);
        listener.onFolderReady(result);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    public interface FolderCallback {
        void onFolderReady(DriveId folderId);
    }
}
