package isoft.matrix.gallery.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.j;
import com.google.android.gms.drive.l;
import com.google.android.gms.internal.d.w;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Runs the upload on a background thread. The listener gets onStart before the work begins and
 * onFinish with the result afterwards, both on the UI thread.
 */
public final class DriveImageUploader extends AsyncTask<Void, Void, Boolean> {
    public interface UploadCallback {
        void onFinish(boolean succeeded);

        void onStart();
    }

    private final com.google.android.gms.common.api.f client;
    private Context context;
    private final com.google.android.gms.drive.DriveId driveId;
    private final File localFile;
    private final UploadCallback listener;
    private OutputStream outputStream;
    private Boolean succeeded = Boolean.FALSE;

    public DriveImageUploader(com.google.android.gms.common.api.f client, Context context, com.google.android.gms.drive.DriveId driveId, File src, UploadCallback listener) {
        this.context = context;
        this.client = client;
        this.driveId = driveId;
        this.localFile = src;
        this.listener = listener;
    }

    /**
     * Copies the local file into the given contents, or into newly created contents when none are given.
     */
    private com.google.android.gms.drive.d writeContents(com.google.android.gms.drive.d driveContents, File src) {
        com.google.android.gms.drive.d driveContents1 = driveContents;
        // With no source file, nothing is created or written and the result is null.
        if (src == null) {
            return null;
        }
        // With no contents passed in, new contents are requested. If that request fails, the
        // result is null.
        if (driveContents1 == null) {
            com.google.android.gms.drive.c.a result = (com.google.android.gms.drive.c.a) com.google.android.gms.drive.b.f.a(this.client).a();
            if (result.b().a()) {
                driveContents1 = result.c();
            } else {
                driveContents1 = null;
            }
        }
        if (driveContents1 != null) {
            try {
                this.outputStream = driveContents1.c();
                if (this.outputStream != null) {
                    FileInputStream in = new FileInputStream(src);
                    // Copies in 4096-byte chunks and stops at the first read that returns 0 or
                    // less. For example, a 10000-byte file is written as 4096, 4096 and 1808
                    // bytes.
                    byte[] b = new byte[4096];
                    while (true) {
                        int c = in.read(b, 0, b.length);
                        if (c <= 0) {
                            break;
                        }
                        this.outputStream.write(b, 0, c);
                        this.outputStream.flush();
                    }
                    this.outputStream.close();
                }
                // The contents are returned even when no output stream was available and nothing
                // was written.
                return driveContents1;
            } catch (Exception e) {
                return null;
            } catch (Throwable th) {
                try {
                    this.outputStream.close();
                    return null;
                } catch (IOException io2) {
                    io2.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    private Boolean uploadFile() {
        Boolean result = Boolean.FALSE;
        // Without a connected client, the result is FALSE and no query is made.
        if (!this.client.d()) {
            return result;
        }
        Iterator<j> it;
        Integer fileExists;
        try {
            // files in the target folder with the same name that are not trashed
            com.google.android.gms.drive.query.a inFolder = com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.d, this.driveId);
            com.google.android.gms.drive.query.a[] filters = new com.google.android.gms.drive.query.a[2];
            filters[0] = com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a, this.localFile.getName());
            filters[1] = com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.c, Boolean.FALSE);
            com.google.android.gms.drive.c.b result2 = (com.google.android.gms.drive.c.b) com.google.android.gms.drive.b.f.a(this.client,
                    new com.google.android.gms.drive.query.c.a().a(com.google.android.gms.drive.query.b.a(inFolder, filters)).a()).a();
            it = result2.c().iterator();
            // Stays null unless a same-named file is found below. Null means a new file will be
            // created.
            fileExists = null;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            while (it.hasNext()) {
                j metadata = it.next();
                // Only files whose title exactly equals the local file name are updated.
                if (metadata.b().equals(this.localFile.getName())) {
                    result = Boolean.TRUE;
                    l opts = new l.a().b(this.localFile.getName()).a("image/*").a();
                    com.google.android.gms.drive.e df = metadata.a().a();
                    if (((com.google.android.gms.drive.h.a) df.b(this.client, opts).a()).b().a() && this.localFile != null) {
                        // open the existing file's contents for writing
                        com.google.android.gms.drive.c.a result3 = (com.google.android.gms.drive.c.a) df.a(this.client, 536870912).a();
                        if (result3.b().a()) {
                            this.succeeded = ((com.google.android.gms.common.api.Status) writeContents(result3.c(), this.localFile).a(this.client, opts).a()).a();
                        }
                    }
                    this.succeeded = result;
                    // Recording the match keeps the creation step below from adding a duplicate
                    // file.
                    fileExists = 1;
                }
            }
        } catch (Exception e) {
            // A failure while updating reports whatever succeeded held at that point.
            result = this.succeeded;
            e.printStackTrace();
            return result;
        }
        try {
            DriveId folderId = this.driveId;
            // The target id must be usable as a folder. Otherwise the exception is caught below,
            // and the method returns result.
            if (folderId.a == 0) {
                throw new IllegalStateException("This DriveId corresponds to a file. Call asDriveFile instead.");
            }
            com.google.android.gms.drive.f folder = new w(folderId);
            // A new file is created only when no same-named file was found in the folder.
            if (fileExists == null) {
                l newFileOption = new l.a().b(this.localFile.getName()).a("image/* ").a();
                com.google.android.gms.drive.d contentCreated = writeContents(null, this.localFile);
                com.google.android.gms.drive.f.a res2 = (com.google.android.gms.drive.f.a) folder.a(this.client, newFileOption, contentCreated).a();
                com.google.android.gms.drive.e newDriveFile = null;
                if (res2.b().a()) {
                    newDriveFile = res2.a();
                }
                if (newDriveFile != null) {
                    com.google.android.gms.drive.h.a metadataResult = (com.google.android.gms.drive.h.a) newDriveFile.a(this.client).a();
                    if (metadataResult.b().a()) {
                        // Creation counts as successful only if the new file's metadata can be
                        // read back with a non-null value.
                        return metadataResult.a().a() != null;
                    }
                }
            }
            // This path is reached when an existing file was handled or creation did not succeed.
            return this.succeeded;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        return uploadFile();
    }

    @Override
    public final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.listener.onFinish(result.booleanValue());
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.listener.onStart();
    }
}
