// Stand-in for the link service SDK's entry class, io.branch.referral.Branch (its service is not
// reachable here): getAutoInstance(Context) starts the service once; BranchLinkCreateListener receives
// a link that BranchShortLinkBuilder has built.
package io.branch.referral;

import android.content.Context;

public class Branch {

    private static Branch instance;

    /** Receives the built link, or the error that stopped it. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private Branch() {
    }

    /**
     * Ignores the context, which the real SDK uses to initialize itself.
     */
    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }
}
