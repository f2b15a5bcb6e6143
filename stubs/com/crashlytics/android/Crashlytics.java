// Stand-in for Crashlytics, com.crashlytics.android.Crashlytics (not served here): records the user
// values that crash reports would carry; nothing is sent.
package com.crashlytics.android;

public final class Crashlytics {

    /**
     * These are readable public fields, unlike Crashlytics, which does not expose the user values
     * it was given.
     */
    public static String userIdentifier;
    public static String userName;
    public static String userEmail;

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
