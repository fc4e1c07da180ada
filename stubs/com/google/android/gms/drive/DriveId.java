// Stand-in for Play services' DriveId: the id of a file or folder in the local Drive store.
package com.google.android.gms.drive;

public final class DriveId {
    public static final int RESOURCE_TYPE_FILE = 0;
    public static final int RESOURCE_TYPE_FOLDER = 1;

    private final String resourceId;
    private final int resourceType;

    DriveId(String resourceId, int resourceType) {
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public DriveFile asDriveFile() {
        if (resourceType == RESOURCE_TYPE_FOLDER) {
            throw new IllegalStateException("This DriveId corresponds to a folder. Call asDriveFolder instead.");
        }
        return new StoredResource(this);
    }

    public DriveFolder asDriveFolder() {
        if (resourceType == RESOURCE_TYPE_FILE) {
            throw new IllegalStateException("This DriveId corresponds to a file. Call asDriveFile instead.");
        }
        return new StoredResource(this);
    }
}
