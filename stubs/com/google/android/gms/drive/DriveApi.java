// Stand-in for Play services' DriveApi: query, new contents and the root folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    PendingResult<MetadataBufferResult> query(GoogleApiClient apiClient, Query query);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient);

    DriveFolder getRootFolder(GoogleApiClient apiClient);

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
