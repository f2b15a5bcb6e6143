/*
 * Holds a linked account's token, id, name, email and picture. It is Serializable, so PostedBy can
 * write it into a parcel.
 */
package in.dorrovel.model;

import java.io.Serializable;

public class Facebook implements Serializable
{
    public String access_token;

    public String id;

    public String profilePic;

    public String name;

    public String email;


    @Override
    public String toString()
    {
        return super.toString();
    }
}
