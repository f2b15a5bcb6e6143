/*
 * Login reply giving the handle, access token, status text and verification state.
 */
package in.dorrovel.model;

public class LoginResponse
{
    public boolean isVerified;

    public String handle;

    public String access_token;

    public String status;
}
