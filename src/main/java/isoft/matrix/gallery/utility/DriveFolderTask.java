package isoft.matrix.gallery.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;

public final class DriveFolderTask extends AsyncTask<Object, Void, DriveId> {

    private final com.google.android.gms.common.api.GoogleApiClient apiClient;
    private final FolderCallback listener;
    private com.google.android.gms.drive.query.Filter[] folderQueries;

    public DriveFolderTask(com.google.android.gms.common.api.GoogleApiClient apiClient, FolderCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    private DriveId findOrCreateFolder() {
        DriveId metadata = null;
        try {
            if (apiClient.isConnected() == false) return null;

            DriveId rootId = com.google.android.gms.drive.Drive.DriveApi.getRootFolder(apiClient).getDriveId();

            com.google.android.gms.drive.DriveApi.MetadataBufferResult result = (com.google.android.gms.drive.DriveApi.MetadataBufferResult) com.google.android.gms.drive.Drive.DriveApi.query(apiClient,
                    new com.google.android.gms.drive.query.Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(
                    com.google.android.gms.drive.query.Filters.in(com.google.android.gms.drive.query.SearchableField.PARENTS, rootId),
                    folderQueries = new com.google.android.gms.drive.query.Filter[]{
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, "PiksStudioGallery"),
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TRASHED, Boolean.FALSE),
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/vnd.google-apps.folder")}))
                    .build()).await();
            Boolean folderFound = false;
            if (result.getStatus().isSuccess()) {
                for (Metadata folder : result.getMetadataBuffer()) {
                    if (folder.getTitle().equals("PiksStudioGallery")) {
                        metadata = folder.getDriveId();
                        folderFound = true;
                        break;
                    }
                }
            }

            if (!folderFound) {
                com.google.android.gms.drive.DriveFolder.DriveFolderResult result1 = (com.google.android.gms.drive.DriveFolder.DriveFolderResult) com.google.android.gms.drive.Drive.DriveApi.getRootFolder(apiClient)
                        .createFolder(apiClient, new MetadataChangeSet.Builder().setTitle("PiksStudioGallery").setMimeType("application/vnd.google-apps.folder").build()).await();

                com.google.android.gms.drive.DriveFolder driveFolder = null;
                if (result1.getStatus().isSuccess()) driveFolder = result1.getDriveFolder();

                if (driveFolder != null) {
                    com.google.android.gms.drive.DriveResource.MetadataResult result2 = (com.google.android.gms.drive.DriveResource.MetadataResult) driveFolder.getMetadata(apiClient).await();

                    if (result2.getStatus().isSuccess()) metadata = result2.getMetadata().getDriveId();
                }
            }
        } catch (Exception ex) {
            Log.e("error", String.valueOf(ex.getMessage()));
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
