/*
 * Folder holder with its name, location, image paths and encrypted-path lists.
 */
package isoft.matrix.gallery.model;

import java.util.ArrayList;

public class Folder {
    public String folderName, imagePath, location, encryptedPath;
    public ArrayList<String> images = new ArrayList<>(), paths = new ArrayList<>(), encryptedPaths = new ArrayList<>();
}
