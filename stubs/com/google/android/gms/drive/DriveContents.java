// Stand-in for Play services' DriveContents: the bytes of a Drive file, read or written and then committed.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {
    InputStream getInputStream();

    OutputStream getOutputStream();

    PendingResult<Status> commit(GoogleApiClient apiClient, MetadataChangeSet changeSet);
}
