/*
 * Uploads one local image file into a Drive folder on a background thread. It overwrites the
 * contents of any same-named, non-trashed file already in that folder, and otherwise creates a new
 * file. onPreExecute and onPostExecute report the start and the Boolean outcome to the
 * UploadCallback, while doInBackground runs uploadFile, whose Drive calls all block with await().
 * uploadFile queries the folder, rewrites each match through writeContents and commit, and creates
 * a file from freshly written contents when nothing matched. The succeeded field carries the
 * outcome of the last overwrite between those steps.
 */
package isoft.matrix.gallery.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

public final class DriveImageUploader extends AsyncTask<Void, Void, Boolean> {
    /**
     * Both callbacks run on the UI thread: onStart before the background work, and onFinish with
     * uploadFile's result afterwards.
     */
    public interface UploadCallback {
        void onFinish(boolean succeeded);

        void onStart();
    }

    private final GoogleApiClient client;
    private Context context;
    private final DriveId driveId;
    private final File localFile;
    private final UploadCallback listener;
    /**
     * Kept as a field so the Throwable handler in writeContents can close the stream being
     * written.
     */
    private OutputStream outputStream;
    /**
     * Outcome of the most recent overwrite of an existing file; it stays FALSE when no match was
     * rewritten.
     */
    private Boolean succeeded = Boolean.FALSE;

    public DriveImageUploader(GoogleApiClient client, Context context, DriveId driveId, File src, UploadCallback listener) {
        this.context = context;
        this.client = client;
        this.driveId = driveId;
        this.localFile = src;
        this.listener = listener;
    }

    /**
     * Copies the local file into the given contents, or into newly created contents when none are given.
     */
    private DriveContents writeContents(DriveContents driveContents, File src) {
        // Without a source there is nothing to copy, so callers get null instead of contents.
        if (src == null) {
            return null;
        }
        // The create path passes null, so new contents are requested synchronously here; they
        // become null if the request fails.
        if (driveContents == null) {
            DriveApi.DriveContentsResult result = Drive.DriveApi.newDriveContents(this.client).await();
            if (result.getStatus().isSuccess()) {
                driveContents = result.getDriveContents();
            } else {
                driveContents = null;
            }
        }
        if (driveContents != null) {
            try {
                this.outputStream = driveContents.getOutputStream();
                if (this.outputStream != null) {
                    FileInputStream in = new FileInputStream(src);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int count = in.read(buffer, 0, buffer.length);
                        // read returns -1 at end of file, which ends the copy; an empty file
                        // writes nothing.
                        if (count <= 0) {
                            break;
                        }
                        this.outputStream.write(buffer, 0, count);
                        this.outputStream.flush();
                    }
                    // The stream is closed here, before the caller commits or attaches the
                    // returned contents.
                    this.outputStream.close();
                }
                return driveContents;
            } catch (Exception e) {
                return null;
            } catch (Throwable th) {
                try {
                    this.outputStream.close();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    private Boolean uploadFile() {
        Boolean result = Boolean.FALSE;
        // Drive calls need a connected client, so a disconnected one yields FALSE without
        // querying.
        if (!this.client.isConnected()) {
            return result;
        }
        Iterator<Metadata> it;
        Integer fileExists;
        try {
            // files in the target folder with the same name that are not trashed
            Filter inFolder = Filters.in(SearchableField.PARENTS, this.driveId);
            Filter[] filters = new Filter[2];
            filters[0] = Filters.eq(SearchableField.TITLE, this.localFile.getName());
            filters[1] = Filters.eq(SearchableField.TRASHED, Boolean.FALSE);
            // await blocks this background thread until the query finishes; any exception while
            // querying ends the upload with FALSE.
            DriveApi.MetadataBufferResult queryResult = Drive.DriveApi.query(this.client,
                    new Query.Builder().addFilter(Filters.and(inFolder, filters)).build()).await();
            it = queryResult.getMetadataBuffer().iterator();
            // fileExists stays null unless a match is found, and that null later selects the
            // create path.
            fileExists = null;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            while (it.hasNext()) {
                Metadata metadata = it.next();
                // Each matching file is overwritten in turn, so with two matches succeeded
                // reflects the second one.
                if (metadata.getTitle().equals(this.localFile.getName())) {
                    // result turns TRUE once any match is seen, but it is returned only if a later
                    // step throws.
                    result = Boolean.TRUE;
                    MetadataChangeSet opts = new MetadataChangeSet.Builder().setTitle(this.localFile.getName()).setMimeType("image/*").build();
                    DriveFile driveFile = metadata.getDriveId().asDriveFile();
                    if (driveFile.updateMetadata(this.client, opts).await().getStatus().isSuccess() && this.localFile != null) {
                        // open the existing file's contents for writing
                        DriveApi.DriveContentsResult contentsResult = driveFile.open(this.client, DriveFile.MODE_WRITE_ONLY, null).await();
                        if (contentsResult.getStatus().isSuccess()) {
                            // A null from writeContents makes the chained commit throw, and the
                            // catch below then returns the succeeded value so far.
                            this.succeeded = writeContents(contentsResult.getDriveContents(), this.localFile).commit(this.client, opts).await().isSuccess();
                        }
                    }
                    fileExists = 1;
                }
            }
        } catch (Exception e) {
            result = this.succeeded;
            e.printStackTrace();
            return result;
        }
        try {
            DriveId folderId = this.driveId;
            // A DriveId naming a file rather than a folder throws here, and the catch returns
            // result.
            if (folderId.getResourceType() == DriveId.RESOURCE_TYPE_FILE) {
                throw new IllegalStateException("This DriveId corresponds to a file. Call asDriveFile instead.");
            }
            DriveFolder folder = folderId.asDriveFolder();
            // A new file is created only when no match was found, with contents produced by
            // writeContents(null, ...).
            if (fileExists == null) {
                MetadataChangeSet newFileOption = new MetadataChangeSet.Builder().setTitle(this.localFile.getName()).setMimeType("image/*").build();
                DriveContents contentCreated = writeContents(null, this.localFile);
                DriveFolder.DriveFileResult fileResult = folder.createFile(this.client, newFileOption, contentCreated).await();
                DriveFile newDriveFile = null;
                if (fileResult.getStatus().isSuccess()) {
                    newDriveFile = fileResult.getDriveFile();
                }
                if (newDriveFile != null) {
                    DriveResource.MetadataResult metadataResult = newDriveFile.getMetadata(this.client).await();
                    if (metadataResult.getStatus().isSuccess()) {
                        // The create path counts as successful when the new file's metadata
                        // reports a DriveId.
                        return metadataResult.getMetadata().getDriveId() != null;
                    }
                }
            }
            // Reached after overwriting, or when creation or its metadata lookup failed; it gives
            // the last overwrite outcome, or FALSE when nothing was overwritten.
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
        // Every return path of uploadFile yields a non-null Boolean, so unboxing here does not
        // meet null.
        this.listener.onFinish(result.booleanValue());
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.listener.onStart();
    }
}
