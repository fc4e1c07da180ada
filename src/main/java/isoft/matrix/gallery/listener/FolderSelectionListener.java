/*
 * Callback reporting one folder's position and its new selection state.
 */
package isoft.matrix.gallery.listener;

public interface FolderSelectionListener {
    void onFolderSelected(int position, boolean selected);
}
