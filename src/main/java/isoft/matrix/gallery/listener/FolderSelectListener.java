/*
 * Callback that receives the path of a chosen folder.
 */
package isoft.matrix.gallery.listener;

public interface FolderSelectListener {
    void onFolderSelected(String path);
}
