// Stand-in for Play services' SearchableField: the file attributes a Drive query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.SearchableCollectionMetadataField;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

/**
 * Only four fields exist here, while Play services' class also has others, such as STARRED and
 * MODIFIED_DATE.
 */
public class SearchableField {
    public static final SearchableMetadataField<String> TITLE = field("title");
    public static final SearchableMetadataField<String> MIME_TYPE = field("mimeType");
    public static final SearchableMetadataField<Boolean> TRASHED = field("trashed");
    public static final SearchableCollectionMetadataField<DriveId> PARENTS = new SearchableCollectionMetadataField<DriveId>() {
        @Override
        public String getName() {
            return "parents";
        }
    };

    private static <T> SearchableMetadataField<T> field(final String name) {
        return new SearchableMetadataField<T>() {
            @Override
            public String getName() {
                return name;
            }
        };
    }
}
