// Stand-in for Play services' Metadata: a stored Drive file's id and title.
package com.google.android.gms.drive;

import java.util.Properties;

public final class Metadata {
    private final DriveId driveId;
    private final Properties properties;

    Metadata(DriveId driveId, Properties properties) {
        this.driveId = driveId;
        this.properties = properties;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return properties.getProperty(DriveStore.TITLE);
    }
}
