// Stand-in for Play services' DriveResource: what files and folders share (id, metadata, delete).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DriveResource {
    DriveId getDriveId();

    PendingResult<MetadataResult> getMetadata(GoogleApiClient apiClient);

    PendingResult<MetadataResult> updateMetadata(GoogleApiClient apiClient, MetadataChangeSet changeSet);

    PendingResult<Status> delete(GoogleApiClient apiClient);

    interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
