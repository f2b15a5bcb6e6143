/*
 * Wraps the list of FavEateryModel items in data.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class FavEateriesResponse
{
	public ArrayList<FavEateryModel> data;
}
