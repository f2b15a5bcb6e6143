/*
 * Wraps the list of Gallery images in data.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class GalleryResponse {
	public ArrayList<Gallery> data;
}
