// Stand-in for Play services' Filters: makes the and / eq / in conditions of a Drive query.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.SearchableCollectionMetadataField;
import com.google.android.gms.drive.metadata.SearchableMetadataField;

import java.util.Properties;

public class Filters {
    public static Filter and(final Filter filter, final Filter... additionalFilters) {
        return new Filter() {
            @Override
            public boolean matches(Properties file) {
                if (!filter.matches(file)) {
                    return false;
                }
                for (Filter additional : additionalFilters) {
                    if (!additional.matches(file)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return equal(field.getName(), value);
    }

    // A stored file has one parent, so "in" is equality with it.
    public static <T> Filter in(SearchableCollectionMetadataField<T> field, T value) {
        return equal(field.getName(), value);
    }

    private static Filter equal(final String name, Object value) {
        // Values match as text here, a DriveId by its resource id, and a missing property never
        // matches; Play services' eq compares typed metadata values instead.
        final String text = value instanceof DriveId ? ((DriveId) value).getResourceId() : String.valueOf(value);
        return new Filter() {
            @Override
            public boolean matches(Properties file) {
                return text.equals(file.getProperty(name));
            }
        };
    }
}
