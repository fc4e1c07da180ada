// Stand-in for Play services' Filter: a query condition, tested against a stored Drive file's properties.
package com.google.android.gms.drive.query;

import java.util.Properties;

public interface Filter {
    boolean matches(Properties file);
}
