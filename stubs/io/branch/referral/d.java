// Stand-in for the link service SDK's entry class, io.branch.referral.d as the app calls it (not
// served here): c(Context) starts the service once; b receives a link that i has built.
package io.branch.referral;

import android.content.Context;

public class d {

    private static d instance;

    /** Receives the built link, or the error that stopped it. */
    public interface b {
        void a(String url, f error);
    }

    private d() {
    }

    public static synchronized d c(Context context) {
        if (instance == null) instance = new d();
        return instance;
    }
}
