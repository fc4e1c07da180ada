/*
 * Implemented by the host that opens a screen with optional arguments.
 */
package isoft.matrix.gallery.navigation;

import android.os.Bundle;

public interface NavigationListener {
    void navigate(Screens screen, Bundle args);
}
