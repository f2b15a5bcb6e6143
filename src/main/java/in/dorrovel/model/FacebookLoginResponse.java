/*
 * Login reply carrying the handle, provider, role, access token and the linked Facebook account.
 */
package in.dorrovel.model;

public class FacebookLoginResponse
{

    public String handle;

    public String provider;

    public Facebook facebook;

    public String _id;

    public int role;

    public String access_token;

    public int __v;

}
