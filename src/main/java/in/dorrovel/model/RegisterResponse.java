/*
 * Registration reply holding only the access token.
 */
package in.dorrovel.model;

public class RegisterResponse
{
    public String access_token;
}
