/*
 * Holds a single flat list of tag strings.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class TagStringList {
    public ArrayList<String> tagArray;
}
