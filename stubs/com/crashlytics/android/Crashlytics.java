// Stand-in for Crashlytics, com.crashlytics.android.Crashlytics as the app calls it (not served
// here): records the user values that crash reports would carry; nothing is sent.
package com.crashlytics.android;

public final class Crashlytics {

    public static String userIdentifier;
    public static String userName;
    public static String userEmail;

    private Crashlytics() {
    }

    public static void a(String identifier) {
        userIdentifier = identifier;
    }

    public static void b(String name) {
        userName = name;
    }

    public static void c(String email) {
        userEmail = email;
    }
}
