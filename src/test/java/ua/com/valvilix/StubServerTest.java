/*
 * Gives each Robolectric test its own ApiServer: started before and stopped after every test, with
 * the property holding the app's base URL set to it. Subclasses get helpers that store a session
 * as a login would, tap entries of the latest popup menu, and wait on the main looper for answers
 * delivered there.
 */
package ua.com.valvilix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.ApiServer;
import ua.com.valvilix.util.Prefs;

/**
 * Base of the tests that talk to the API stand-in: a fresh server for each test, with the app's
 * base URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    /**
     * A new instance for each test, so data one test changes never reaches the next.
     */
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start();
        System.setProperty("valvilix.api.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a session for a seed user, as a login would (user 1: anna@example.com). */
    protected void logIn(int userId, String email) {
        Context context = RuntimeEnvironment.getApplication();
        // The token is issued by this test's server for that email, so requests the app sends with
        // it belong to that user.
        Prefs.putString(context, "ACCESS_TOKEN", server.tokenFor(email));
        Prefs.putInt(context, "USER_ID", userId);
    }

    /** Taps the entry with that id in the popup menu showing last. */
    protected static void popup(int itemId) {
        ListView list = popupEntries();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // No row view is passed. The click reaches the list's item listener by position
                // and id, and the idle then runs what that listener posts.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no entry of the popup has that id.
        throw new AssertionError("no such popup item");
    }

    /** The entries of the popup menu showing last. */
    protected static ListView popupEntries() {
        // Expects a popup to have been shown; the popup's views are searched for its list.
        return listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        // Depth-first; the first ListView found wins, and null comes back when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Idles the main looper, where Retrofit delivers its answers, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds of wall time. Between checks the looper is idled and the thread sleeps 20
        // ms, so answers from the server's threads can come in.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
