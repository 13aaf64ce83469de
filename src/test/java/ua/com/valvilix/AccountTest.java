/*
 * Drives LoginActivity under Robolectric and checks what AuthUtils stores. Login keeps the session
 * and never logs the password, a re-run of the application's onCreate refreshes the stored name, a
 * refused token clears the session, and an unreachable server leaves it in place. An empty or
 * wrong password stores nothing, and logout clears the session. Requests run asynchronously, so
 * the tests poll with await before asserting.
 */
package ua.com.valvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.Prefs;

public class AccountTest extends StubServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through its full start-up, fills both fields and clicks the login
     * button, returning without waiting for the request.
     */
    private LoginActivity logIn(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheSessionAndStartRefreshesIt() {
        LoginActivity activity = logIn("anna@example.com", "anna-pass");
        await(activity::isFinishing);
        assertTrue(AuthUtils.isLoggedIn(context));
        assertEquals("Анна Петренко", AuthUtils.getUserName(context));
        // Every captured log line is checked, so the password text never reaches the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("anna-pass"));

        // A stale profile is refreshed from "me" when the app starts with the stored token.
        Prefs.putString(context, "USER_NAME", "stale");
        ((App) context).onCreate();
        // Re-running the application's onCreate repeats its start-up check against the stored
        // token; the new name arrives asynchronously, so it is awaited.
        await(() -> "Анна Петренко".equals(AuthUtils.getUserName(context)));
        assertTrue(AuthUtils.isLoggedIn(context));
    }

    @Test
    public void refusedTokenClearsTheSession() {
        // A token stored without any login, which the server does not accept as a session.
        Prefs.putString(context, "ACCESS_TOKEN", "not-a-session");
        Prefs.putString(context, "USER_NAME", "someone");
        ((App) context).onCreate();
        await(() -> !AuthUtils.isLoggedIn(context));
        // A cleared session also reads back an empty user name.
        assertEquals("", AuthUtils.getUserName(context));
    }

    @Test
    public void unreachableServerKeepsTheSession() {
        logIn(1, "anna@example.com");
        // Port 1 on the loopback address gives a connection failure, which shows a toast but must
        // not log the user out.
        System.setProperty("valvilix.api.url", "http://127.0.0.1:1/");
        ((App) context).onCreate();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(AuthUtils.isLoggedIn(context));
    }

    @Test
    public void emptyOrWrongPasswordStoresNothing() {
        LoginActivity activity = logIn("anna@example.com", "");
        // An empty password is rejected before any request, so idling the main looper is enough
        // before checking the field error.
        shadowOf(Looper.getMainLooper()).idle();
        EditText password = activity.findViewById(R.id.login_password);
        assertEquals(context.getString(R.string.error_field_required), password.getError().toString());

        logIn("anna@example.com", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertFalse(AuthUtils.isLoggedIn(context));
    }

    @Test
    public void logoutClearsTheSession() {
        LoginActivity activity = logIn("anna@example.com", "anna-pass");
        await(activity::isFinishing);
        AuthUtils.logout(context);
        assertFalse(AuthUtils.isLoggedIn(context));
        // After logout the stored user id reads as 0.
        assertEquals(0, AuthUtils.getUserId(context));
    }
}
