/*
 * Plain account details: name, email, phone number and picture, as referenced by Profile.
 */
package in.dorrovel.model;

public class Local {
    public String name;

    public String email;

    public String phoneNumber;

    public String profilePic;
}
