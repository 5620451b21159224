// Stand-in for Google Sign-In's GoogleSignInStatusCodes (play-services-auth, a sign-in service that is not
// rebuilt here): the status codes a failed sign-in task carries in its ApiException.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {

    /** The user backed out of the sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
