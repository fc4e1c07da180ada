/*
 * One image's path together with its date string.
 */
package isoft.matrix.gallery.model;

public class ImageItem {
    public String date;
    public String path;
}
