/*
 * Links a favourite entry id to the full Eatery it refers to through referenceId.
 */
package in.dorrovel.model;

public class FavEateries
{

    public String _id;

    public Eatery referenceId;

}
