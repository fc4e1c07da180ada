/*
 * Deletes, on a background thread, the Drive files in a given folder whose title matches a name,
 * using blocking Drive API calls through await(). The listener's onStart runs on the UI thread
 * before the work and onFinish after it, whatever happened; the Boolean result is not read. The
 * passed GoogleApiClient is used as it is and is never connected here.
 */
package isoft.matrix.gallery.utility;

import android.content.Context;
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

public final class DriveDeleteTask extends AsyncTask<Object, Void, Boolean> {

    private final GoogleApiClient apiClient;
    private final Context context;
    private final DriveId driveId;
    private final String fileName;
    private final Listener listener;

    public DriveDeleteTask(Context context, GoogleApiClient apiClient, DriveId driveId, String name, Listener listener) {
        this.apiClient = apiClient;
        this.context = context;
        this.driveId = driveId;
        this.fileName = name;
        this.listener = listener;
    }

    private Boolean deleteMatchingFiles() {
        try {
            // Matches children of driveId whose title equals fileName exactly and that are not in
            // the trash, and waits for the result.
            DriveApi.MetadataBufferResult result = Drive.DriveApi.query(apiClient,
                    new Query.Builder()
                            .addFilter(Filters.and(
                                    Filters.in(SearchableField.PARENTS, driveId),
                                    Filters.eq(SearchableField.TITLE, fileName),
                                    Filters.eq(SearchableField.TRASHED, Boolean.FALSE)))
                            .build()).await();

            for (Metadata metadata : result.getMetadataBuffer()) {
                // Titles returned by the exact-title filter always contain fileName, so this check
                // only repeats the query's match.
                if (metadata.getTitle().contains(fileName)) {
                    DriveFile driveFile = metadata.getDriveId().asDriveFile();
                    // A file is deleted only after its metadata can be fetched. The delete call is
                    // not awaited, so its outcome is not checked before the loop moves on.
                    if (driveFile.getMetadata(apiClient).await().getStatus().isSuccess()) driveFile.delete(apiClient);
                }
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null" for the log.
            Log.e("error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        // This false is returned on every path, including after successful deletions.
        return false;
    }

    @Override
    public final Boolean doInBackground(Object... params) {
        return deleteMatchingFiles();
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

    /**
     * Callbacks run on the UI thread, around the background work.
     */
    public interface Listener {
        void onStart();
        void onFinish();
    }
}
