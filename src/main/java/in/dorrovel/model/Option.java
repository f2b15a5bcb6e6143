/*
 * One choice in a Poll's options, with type, title, image and id; isSelected starts false.
 */
package in.dorrovel.model;

public class Option
{

    public String type;

    public String title;

    public String imageUrl;

    public String _id;

    public boolean isSelected;


}
