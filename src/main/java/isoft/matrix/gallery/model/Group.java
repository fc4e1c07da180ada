/*
 * Video folder holder: name, paths, cover, video list and source paths.
 */
package isoft.matrix.gallery.model;

import java.util.ArrayList;

public class Group {
    public String imagePath, folderName, coverPath;
    public ArrayList<String> videos = new ArrayList<>(), sourcePaths = new ArrayList<>();
}
