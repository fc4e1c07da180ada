// Stand-in for Play services' MetadataChangeSet: the title and MIME type to give a Drive file.
package com.google.android.gms.drive;

import java.util.Properties;

public final class MetadataChangeSet {
    final Properties changes;

    MetadataChangeSet(Properties changes) {
        this.changes = changes;
    }

    public static class Builder {
        private final Properties changes = new Properties();

        public Builder setTitle(String title) {
            changes.setProperty(DriveStore.TITLE, title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            changes.setProperty(DriveStore.MIME_TYPE, mimeType);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet((Properties) changes.clone());
        }
    }
}
