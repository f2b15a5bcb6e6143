// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (not
// served here): no Google account is held on this host, so signing out always succeeds.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * This is a class with a public constructor, whereas in Play services GoogleSignInApi is an
 * interface.
 */
public class GoogleSignInApi {

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
