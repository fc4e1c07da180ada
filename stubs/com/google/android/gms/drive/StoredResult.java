// Stand-in for Play services' Drive result types: a status and the value a DriveStore call produced.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class StoredResult implements DriveApi.DriveContentsResult, DriveApi.MetadataBufferResult,
        DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult, DriveResource.MetadataResult {
    private final Object value;

    private StoredResult(Object value) {
        this.value = value;
    }

    /** A finished result: success with the value, or a failure when the value is null. */
    @SuppressWarnings("unchecked")
    static <R extends Result> PendingResult<R> of(Object value) {
        return new PendingResult<>((R) new StoredResult(value));
    }

    @Override
    public Status getStatus() {
        return value != null ? Status.RESULT_SUCCESS : DriveStore.FAILED;
    }

    @Override
    public DriveContents getDriveContents() {
        return (DriveContents) value;
    }

    @Override
    public MetadataBuffer getMetadataBuffer() {
        return (MetadataBuffer) value;
    }

    @Override
    public DriveFile getDriveFile() {
        return (DriveFile) value;
    }

    @Override
    public DriveFolder getDriveFolder() {
        return (DriveFolder) value;
    }

    @Override
    public Metadata getMetadata() {
        return (Metadata) value;
    }
}
