// Stand-in for the link service SDK's error, io.branch.referral.f as the app calls it (not served
// here): a() is its message.
package io.branch.referral;

public class f {

    private final String message;

    public f(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
