/*
 * Wraps the list of FavTopFoodModel items in data.
 */
package in.dorrovel.model;

import java.util.ArrayList;

public class FavTopFoodsResponse
{
	public ArrayList<FavTopFoodModel> data;
}
