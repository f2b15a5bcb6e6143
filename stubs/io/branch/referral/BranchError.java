// Stand-in for the link service SDK's error, io.branch.referral.BranchError (its service is not
// reachable here): getMessage() is its message.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
