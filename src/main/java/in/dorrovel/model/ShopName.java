/*
 * Holds one button label string, set at construction.
 */
package in.dorrovel.model;

public class ShopName
{
	public String mButtonNames;

	public ShopName(String mButtonNames)
	{
		this.mButtonNames = mButtonNames;

	}
}
