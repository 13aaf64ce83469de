// Stand-in for the Google sign-in SDK (a sign-in service that can't be had here): only the members the
// app calls. The device's Google account is the id token in the system property "stub.google.token".
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static boolean signedOut;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Read from a system property; Google's SDK reads the stored sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String token = System.getProperty("stub.google.token");
        return token == null || signedOut ? null : new GoogleSignInAccount(token);
    }
}
