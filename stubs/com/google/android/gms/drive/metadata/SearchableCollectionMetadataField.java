// Stand-in for Play services' SearchableCollectionMetadataField: a many-valued file attribute (parents) for "in" filters.
package com.google.android.gms.drive.metadata;

import java.util.Collection;

public interface SearchableCollectionMetadataField<T> extends SearchableMetadataField<Collection<T>> {
}
