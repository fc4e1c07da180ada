package isoft.matrix.gallery.model;

/**
 * Holder for a single path string.
 */
public class Photo {
    public String path;
}
