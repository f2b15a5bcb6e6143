package in.dorrovel.model;

import java.util.ArrayList;

/**
 * The Gallery list is held in data, with no count field.
 */
public class GalleryResponse {
	public ArrayList<Gallery> data;
}
