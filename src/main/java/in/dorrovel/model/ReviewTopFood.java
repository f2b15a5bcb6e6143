package in.dorrovel.model;

/**
 * Only a rating float is carried, and nothing here limits its range.
 */
public class ReviewTopFood
{

    public float rating;

}
