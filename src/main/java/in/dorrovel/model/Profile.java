/*
 * User profile holding handle, phone number, verification state, provider, role, access token, and
 * account details from Local, Google or Facebook.
 */
package in.dorrovel.model;

public class Profile
{
	public String handle;

	public String phoneNumber;

	public boolean isVerified;

	public Google google;

	public Local local;

	public Facebook facebook;

	public String provider;

	public int role;
	
	public String access_token;
}
