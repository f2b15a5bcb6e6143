package in.dorrovel.model;

import java.util.ArrayList;

/**
 * Holds a single list of tag strings, which stays null until assigned.
 */
public class TagStringList {
    public ArrayList<String> tagArray;
}
