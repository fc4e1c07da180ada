/*
 * Named group of photo paths that makes up one memory.
 */
package isoft.matrix.gallery.model;

import java.util.ArrayList;

public class MemoryGroup {
    public String name;
    public ArrayList<String> paths = new ArrayList<>();
}
