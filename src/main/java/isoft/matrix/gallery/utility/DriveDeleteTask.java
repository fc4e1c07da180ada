package isoft.matrix.gallery.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

public final class DriveDeleteTask extends AsyncTask<Object, Void, Boolean> {

    private final com.google.android.gms.common.api.GoogleApiClient apiClient;
    private final Context context;
    private final DriveId driveId;
    private final String fileName;
    private final Listener listener;

    public DriveDeleteTask(Context context, com.google.android.gms.common.api.GoogleApiClient apiClient, DriveId driveId, String name, Listener listener) {
        this.apiClient = apiClient;
        this.context = context;
        this.driveId = driveId;
        this.fileName = name;
        this.listener = listener;
    }

    private Boolean deleteMatchingFiles() {
        try {
            com.google.android.gms.drive.DriveApi.MetadataBufferResult result = (com.google.android.gms.drive.DriveApi.MetadataBufferResult) com.google.android.gms.drive.Drive.DriveApi.query(apiClient,
                    new com.google.android.gms.drive.query.Query.Builder()
                            .addFilter(com.google.android.gms.drive.query.Filters.and(
                                    com.google.android.gms.drive.query.Filters.in(com.google.android.gms.drive.query.SearchableField.PARENTS, driveId),
                                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, fileName),
                                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TRASHED, Boolean.FALSE)))
                            .build()).await();

            for (Metadata metadata : result.getMetadataBuffer()) {
                if (metadata.getTitle().contains(fileName)) {
                    com.google.android.gms.drive.DriveFile contents = metadata.getDriveId().asDriveFile();
                    if (((com.google.android.gms.drive.DriveResource.MetadataResult) contents.getMetadata(apiClient).await()).getStatus().isSuccess()) contents.delete(apiClient);
                }
            }
        } catch (Exception ex) {
            Log.e("error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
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

    public interface Listener {
        void onStart();
        void onFinish();
    }
}
