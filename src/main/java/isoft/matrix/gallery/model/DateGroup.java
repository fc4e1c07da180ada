/*
 * Photos grouped under one date string, with a cover path.
 */
package isoft.matrix.gallery.model;

import java.util.ArrayList;

public class DateGroup {
    public String date;
    public ArrayList<String> paths = new ArrayList<>();
    public String coverPath;
}
