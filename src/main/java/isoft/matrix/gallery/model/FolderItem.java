/*
 * Folder row data: selection flag, path, name, media paths, video URLs and durations.
 */
package isoft.matrix.gallery.model;

import java.util.ArrayList;

public class FolderItem {
    public boolean selected;
    public String path, folderName;
    public ArrayList<String> mediaPaths = new ArrayList<>(), videoUrls = new ArrayList<>(), durations = new ArrayList<>();
}
