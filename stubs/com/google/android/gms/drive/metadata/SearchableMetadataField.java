// Stand-in for Play services' SearchableMetadataField: a file attribute a query can test for equality.
package com.google.android.gms.drive.metadata;

public interface SearchableMetadataField<T> {
    String getName();
}
