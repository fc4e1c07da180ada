package isoft.matrix.gallery.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.j;

public final class DriveDeleteTask extends AsyncTask<Object, Void, Boolean> {

    private final com.google.android.gms.common.api.f apiClient;
    private final Context context;
    private final DriveId driveId;
    private final String fileName;
    private final Listener listener;

    public DriveDeleteTask(Context context, com.google.android.gms.common.api.f apiClient, DriveId driveId, String name, Listener listener) {
        this.apiClient = apiClient;
        this.context = context;
        this.driveId = driveId;
        this.fileName = name;
        this.listener = listener;
    }

    private Boolean deleteMatchingFiles() {
        try {
            com.google.android.gms.drive.c.b result = (com.google.android.gms.drive.c.b) com.google.android.gms.drive.b.f.a(apiClient,
                    new com.google.android.gms.drive.query.c.a()
                            .a(com.google.android.gms.drive.query.b.a(
                                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.d, driveId),
                                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a, fileName),
                                    com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.c, Boolean.FALSE)))
                            .a()).a();

            for (j metadata : result.c()) {
                if (metadata.b().contains(fileName)) {
                    com.google.android.gms.drive.e contents = metadata.a().a();
                    if (((com.google.android.gms.drive.h.a) contents.a(apiClient).a()).b().a()) contents.b(apiClient);
                }
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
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
