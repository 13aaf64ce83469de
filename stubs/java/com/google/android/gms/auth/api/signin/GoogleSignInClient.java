// Stand-in for the Google sign-in SDK's client: signing out forgets the device's account for this run.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInClient {
    /**
     * Returns no Task, unlike Google's SDK.
     */
    public void signOut() {
        GoogleSignIn.signedOut = true;
    }
}
