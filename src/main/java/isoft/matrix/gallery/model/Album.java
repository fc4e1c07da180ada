/*
 * Album holder: a name, its paths and its per-photo info list.
 */
package isoft.matrix.gallery.model;

import java.util.ArrayList;

public class Album {
    public String name;
    public ArrayList<String> paths = new ArrayList<>();
    public ArrayList<PhotoInfo> images = new ArrayList<>();
}
