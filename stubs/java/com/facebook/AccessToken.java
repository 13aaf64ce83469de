// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only the members the app
// calls. The device's Facebook session is the token in the system property "stub.facebook.token".
package com.facebook;

public final class AccessToken {
    static boolean loggedOut;
    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = System.getProperty("stub.facebook.token");
        return token == null || loggedOut ? null : new AccessToken(token);
    }

    /**
     * Stores only whether it is null; the Facebook SDK keeps the given token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        loggedOut = accessToken == null;
    }

    public String getToken() {
        return token;
    }
}
