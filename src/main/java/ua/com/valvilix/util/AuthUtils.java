/*
 * Keeps the signed-in user's session in the default shared preferences through Prefs. saveSession
 * stores the access token and then the profile fields, and isLoggedIn treats any non-empty stored
 * token as a session. logout and clearAuth overwrite every key with an empty string, zero or false
 * rather than removing it, and logout also signs out of the Facebook and Google SDKs. The
 * watchlist-after-rate flag is stored under a key taken from string resources, and saveUser,
 * clearAuth and isRemoveFromWatchlistAfterRate all use that same key.
 */
package ua.com.valvilix.util;

import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import ua.com.valvilix.R;
import ua.com.valvilix.model.UserAccount;
import ua.com.valvilix.ui.LoginActivity;

public class AuthUtils {
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String USER_AVATAR = "USER_AVATAR";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_ID = "USER_ID";
    /**
     * Server client ID passed to requestIdToken when logout builds the Google sign-in client that
     * it signs out.
     */
    private static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    /**
     * The token is written before the profile, and each put is a separate apply, so the token and
     * the profile are not stored in one atomic write.
     */
    public static void saveSession(UserAccount account, Context context) {
        Prefs.putString(context, ACCESS_TOKEN, account.getToken());
        saveUser(account, context);
    }

    public static boolean isLoggedIn(Context context) {
        // getAccessToken falls back to "" and clearAuth writes "", so both a fresh install and a
        // logged-out state read as not logged in.
        return !AuthUtils.getAccessToken(context).isEmpty();
    }

    public static String getAvatar(Context context) {
        return Prefs.getString(context, USER_AVATAR, "");
    }

    /**
     * Leaves the access token alone, so a caller can refresh the stored profile without changing
     * the session.
     */
    public static void saveUser(UserAccount account, Context context) {
        Prefs.putString(context, USER_AVATAR, account.getAvatar());
        Prefs.putString(context, USER_NAME, account.getName());
        Prefs.putString(context, USER_EMAIL, account.getEmail());
        Prefs.putInt(context, USER_ID, account.getId());
        Prefs.putBoolean(context, context.getString(R.string.pref_remove_from_watchlist_after_rate_key), account.isRemoveWatchlistAfterRate());
    }

    public static String getUserName(Context context) {
        // The "DEFAULT_VALUE" fallback appears only before any user has been saved; after
        // clearAuth the stored "" is returned instead.
        return Prefs.getString(context, USER_NAME, "DEFAULT_VALUE");
    }

    // Zero when not logged in
    public static int getUserId(Context context) {
        return Prefs.getInt(context, USER_ID, 0);
    }

    /**
     * Local state is cleared first, so isLoggedIn is already false while the SDK sign-outs run.
     * The Task returned by the Google signOut call is not waited for.
     */
    public static void logout(Context context) {
        clearAuth(context);

        LoginManager.getInstance().logOut();
        GoogleSignInOptions mGoogleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(CLIENT_ID).requestEmail().build();
        GoogleSignIn.getClient(context, mGoogleSignInOptions).signOut();
    }

    // Clears the stored session without the sign-in SDKs' sign-outs
    public static void clearAuth(Context context) {
        Prefs.putString(context, ACCESS_TOKEN, "");
        Prefs.putString(context, USER_AVATAR, "");
        Prefs.putString(context, USER_NAME, "");
        Prefs.putString(context, USER_EMAIL, "");
        Prefs.putInt(context, USER_ID, 0);
        Prefs.putBoolean(context, context.getString(R.string.pref_remove_from_watchlist_after_rate_key), false);
    }

    public static String getAccessToken(Context context) {
        return Prefs.getString(context, ACCESS_TOKEN, "");
    }

    public static boolean isRemoveFromWatchlistAfterRate(Context context) {
        return Prefs.getBoolean(context, context.getString(R.string.pref_remove_from_watchlist_after_rate_key), false);
    }

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
