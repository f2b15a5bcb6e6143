package in.dorrovel.model;

import java.util.ArrayList;

/**
 * data lists FavTopFoodModel items, which can be passed in parcels.
 */
public class FavTopFoodsResponse
{
	public ArrayList<FavTopFoodModel> data;
}
