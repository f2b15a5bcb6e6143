// Stand-in for the Facebook SDK's initialiser, com.facebook.FacebookSdk (its start-up needs an app id
// and Facebook's servers, neither of which is here): the app uses nothing of the SDK after starting
// it, so sdkInitialize(Context) does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * A null context is accepted here, whereas the Facebook SDK rejects a null context.
     */
    public static void sdkInitialize(Context context) {
    }
}
