/*
 * Plain holder for a file's name and its path.
 */
package isoft.matrix.gallery.model;

public class FileItem {
    public String name, path;
}
