package in.dorrovel.model;

/**
 * This class has no fields, so its instances carry no data.
 */
public class MealTypeTag
{
}
