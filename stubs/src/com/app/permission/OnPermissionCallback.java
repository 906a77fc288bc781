// Stand-in for com.app.permission OnPermissionCallback: the answer to one PermissionUtil request.
package com.app.permission;

import java.util.List;

public interface OnPermissionCallback {
    /** Some of the permissions are held; isAllGranted tells whether all are. */
    void onPermissionGranted(List<String> granted, boolean isAllGranted);

    /** Refused permissions: those that may be asked again, and those the user refused for good. */
    void onPermissionDenied(List<String> denied, List<String> permanentDenied);

    /** The request is over (after the calls above). */
    void onPermissionComplete();
}
