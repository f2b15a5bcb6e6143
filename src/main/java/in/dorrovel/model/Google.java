/*
 * Holds a linked account's id, name, email, picture and token. It is Serializable, so PostedBy can
 * write it into a parcel.
 */
package in.dorrovel.model;

import java.io.Serializable;

public class Google implements Serializable
{
    public String id;

    public String name;

    public String profilePic;

    public String email;

    public String token;



    @Override
    public String toString()
    {
        return super.toString();
    }
}
