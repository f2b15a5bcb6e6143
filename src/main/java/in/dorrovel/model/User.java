/*
 * Serializable user record whose fields, including password and profile picture, are all plain
 * strings.
 */
package in.dorrovel.model;

import java.io.Serializable;

public class User implements Serializable {
    @Override
    public String toString() {
        return super.toString();
    }

    public String  email;
    public String name;
    public String lastName;
    public String password;
    public String profilePic;
    public String phoneNumber;
}
