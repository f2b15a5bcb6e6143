// Stand-in for Google Play services' com.google.android.gms.common.api.Status (not served here):
// the outcome of a call by its status code; 0, success, is the only one this stand-in hands out.
package com.google.android.gms.common.api;

public final class Status {

    /**
     * No accessor is offered here, whereas Play services' Status exposes getStatusCode() and
     * isSuccess().
     */
    final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
