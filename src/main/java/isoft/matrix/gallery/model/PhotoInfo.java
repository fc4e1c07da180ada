package isoft.matrix.gallery.model;

/**
 * One photo's path and whether it is marked as a favourite.
 */
public class PhotoInfo {
    public String path;
    public boolean favourite;
}
