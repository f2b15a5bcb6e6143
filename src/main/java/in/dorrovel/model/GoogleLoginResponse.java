/*
 * Login reply with handle, provider, role, access token and the linked Google account.
 */
package in.dorrovel.model;

public class GoogleLoginResponse
{
    public String handle;

    public String provider;

    public int role;

    public String _id;

    public int __v;

    public String access_token;

    public Google google;

}
