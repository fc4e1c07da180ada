/*
 * Finds the folder titled PiksStudioGallery in the Drive root, or creates it when none is found,
 * and delivers its DriveId to a callback on the UI thread. findOrCreateFolder queries the root's
 * non-trashed folders with that title and takes the first exact match. Otherwise it creates the
 * folder and reads back its metadata to get the id. onFolderReady receives null when the client is
 * not connected, when creation or its metadata read fails, or on any exception.
 */
package isoft.matrix.gallery.utility;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

public final class DriveFolderTask extends AsyncTask<Object, Void, DriveId> {

    private final GoogleApiClient apiClient;
    private final FolderCallback listener;
    /**
     * Holds the three filters of the last query, assigned as a side effect while the query is
     * built.
     */
    private Filter[] folderQueries;

    public DriveFolderTask(GoogleApiClient apiClient, FolderCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    private DriveId findOrCreateFolder() {
        DriveId folderId = null;
        try {
            // Returns at once when the client is not connected, so no blocking call is made.
            if (apiClient.isConnected() == false) return null;

            DriveId rootId = Drive.DriveApi.getRootFolder(apiClient).getDriveId();

            // Filters.and takes the parents filter first and the array as its remaining varargs,
            // so all four conditions must hold.
            DriveApi.MetadataBufferResult result = Drive.DriveApi.query(apiClient,
                    new Query.Builder().addFilter(Filters.and(
                    Filters.in(SearchableField.PARENTS, rootId),
                    folderQueries = new Filter[]{
                    Filters.eq(SearchableField.TITLE, "PiksStudioGallery"),
                    Filters.eq(SearchableField.TRASHED, Boolean.FALSE),
                    Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE)}))
                    .build()).await();
            Boolean folderFound = false;
            // A failed query is treated like an empty result, and control falls through to folder
            // creation.
            if (result.getStatus().isSuccess()) {
                for (Metadata folder : result.getMetadataBuffer()) {
                    // The title is compared again exactly, and the first match wins.
                    if (folder.getTitle().equals("PiksStudioGallery")) {
                        folderId = folder.getDriveId();
                        folderFound = true;
                        break;
                    }
                }
            }

            if (!folderFound) {
                DriveFolder.DriveFolderResult folderResult = Drive.DriveApi.getRootFolder(apiClient)
                        .createFolder(apiClient, new MetadataChangeSet.Builder().setTitle("PiksStudioGallery").setMimeType(DriveFolder.MIME_TYPE).build()).await();

                DriveFolder driveFolder = null;
                if (folderResult.getStatus().isSuccess()) driveFolder = folderResult.getDriveFolder();

                if (driveFolder != null) {
                    // The new folder's id is taken from its fetched metadata, and is only set when
                    // that fetch succeeds.
                    DriveResource.MetadataResult metadataResult = driveFolder.getMetadata(apiClient).await();

                    if (metadataResult.getStatus().isSuccess()) folderId = metadataResult.getMetadata().getDriveId();
                }
            }
        } catch (Exception ex) {
            Log.e("error", String.valueOf(ex.getMessage()));
        }
        return folderId;
    }

    @Override
    public final DriveId doInBackground(Object... params) {
        return findOrCreateFolder();
    }

    @Override
    public final void onPostExecute(DriveId result) {
        super.onPostExecute(result);
        // Runs on the UI thread with the id or null.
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
