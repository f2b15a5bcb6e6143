/*
 * Carries a single float rating.
 */
package in.dorrovel.model;

public class ReviewTopFood
{

    public float rating;

}
