// Stand-in for the Facebook SDK's initialiser, com.facebook.h as the app calls it (not served
// here): the app uses nothing of the SDK after starting it, so a(Context) does nothing.
package com.facebook;

import android.content.Context;

public final class h {

    private h() {
    }

    public static void a(Context context) {
    }
}
