// Stand-in for Play services' DriveContents: reads a stored file's bytes; writes go to a side file until commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class StoredContents implements DriveContents {
    // null for new contents, which DriveFolder.createFile stores
    private final DriveId driveId;
    private final File written = new File(DriveStore.dir(), DriveStore.newId() + ".part");

    StoredContents(DriveId driveId) {
        this.driveId = driveId;
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(DriveStore.data(driveId.getResourceId()));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream() {
        // No open mode is kept, so writing is allowed even for contents opened read-only, where
        // Drive throws IllegalStateException.
        try {
            return new FileOutputStream(written);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public PendingResult<Status> commit(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
        DriveStore.check(apiClient);
        Properties properties = driveId == null ? null : DriveStore.load(driveId.getResourceId());
        if (properties != null && changeSet != null) {
            properties.putAll(changeSet.changes);
        }
        boolean stored = properties != null && (!written.exists() || moveTo(driveId.getResourceId()))
                && DriveStore.save(driveId.getResourceId(), properties);
        return new PendingResult<>(stored ? Status.RESULT_SUCCESS : DriveStore.FAILED);
    }

    /** Makes what was written the bytes of the given file (empty when nothing was written). */
    boolean moveTo(String id) {
        File target = DriveStore.data(id);
        target.delete();
        try {
            return written.exists() ? written.renameTo(target) : target.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
