package ua.com.valvilix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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
        Prefs.putString(context, "ACCESS_TOKEN", server.tokenFor(email));
        Prefs.putInt(context, "USER_ID", userId);
    }

    /** Idles the main looper, where Retrofit delivers its answers, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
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
