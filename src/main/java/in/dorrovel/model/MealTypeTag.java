/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package in.dorrovel.model;

public class MealTypeTag
{
}
