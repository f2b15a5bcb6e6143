/*
 * One photo record: url, poster id, date, state and __v.
 */
package in.dorrovel.model;

public class Photo
{
    public String postedBy;

    public String _id;

    public String url;

    public boolean state;

    public String date;

    public int __v;
}
