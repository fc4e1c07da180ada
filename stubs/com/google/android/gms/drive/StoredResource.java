// Stand-in for Play services' DriveFile and DriveFolder: a file or folder of the local Drive store.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Properties;

/**
 * Each call here answers at once from files in the local store, whereas Play services sends it to
 * the Drive service and delivers the result later.
 */
final class StoredResource implements DriveFile, DriveFolder {
    private final DriveId driveId;

    StoredResource(DriveId driveId) {
        this.driveId = driveId;
    }

    @Override
    public DriveId getDriveId() {
        return driveId;
    }

    @Override
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient apiClient) {
        DriveStore.check(apiClient);
        Properties properties = DriveStore.load(driveId.getResourceId());
        return StoredResult.of(properties == null ? null : DriveStore.metadata(driveId.getResourceId(), properties));
    }

    @Override
    public PendingResult<MetadataResult> updateMetadata(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
        DriveStore.check(apiClient);
        Properties properties = DriveStore.load(driveId.getResourceId());
        if (properties != null) {
            properties.putAll(changeSet.changes);
        }
        boolean stored = properties != null && DriveStore.save(driveId.getResourceId(), properties);
        return StoredResult.of(stored ? DriveStore.metadata(driveId.getResourceId(), properties) : null);
    }

    @Override
    public PendingResult<Status> delete(GoogleApiClient apiClient) {
        DriveStore.check(apiClient);
        return new PendingResult<>(DriveStore.delete(driveId.getResourceId()) ? Status.RESULT_SUCCESS : DriveStore.FAILED);
    }

    @Override
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, DownloadProgressListener listener) {
        DriveStore.check(apiClient);
        // The mode and listener are ignored, so every file opens the same way and no download
        // progress is reported, unlike Play services.
        return StoredResult.of(DriveStore.data(driveId.getResourceId()).isFile() ? new StoredContents(driveId) : null);
    }

    @Override
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
        DriveStore.check(apiClient);
        String id = DriveStore.newId();
        Properties properties = DriveStore.describe(driveId.getResourceId(), changeSet);
        properties.setProperty(DriveStore.MIME_TYPE, DriveFolder.MIME_TYPE);
        boolean stored = DriveStore.save(id, properties);
        return StoredResult.of(stored ? new StoredResource(new DriveId(id, DriveId.RESOURCE_TYPE_FOLDER)) : null);
    }

    @Override
    public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet, DriveContents driveContents) {
        DriveStore.check(apiClient);
        String id = DriveStore.newId();
        StoredContents contents = driveContents != null ? (StoredContents) driveContents : new StoredContents(null);
        boolean stored = contents.moveTo(id) && DriveStore.save(id, DriveStore.describe(driveId.getResourceId(), changeSet));
        return StoredResult.of(stored ? new StoredResource(new DriveId(id, DriveId.RESOURCE_TYPE_FILE)) : null);
    }
}
