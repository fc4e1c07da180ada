/*
 * Callback reporting a path and whether it is now selected.
 */
package isoft.matrix.gallery.listener;

public interface SelectionListener {
    void onSelectionChanged(String path, boolean selected);
}
