/*
 * Robolectric tests of the main screen: drawer navigation, the header's login state, back
 * handling, the start screen, night mode, and how settings changed in SettingsActivityNew act live
 * on an existing MainActivity. All tests share the application context and the stub server from
 * StubServerTest. signIn logs user 1 in and reruns App.onCreate so the profile is fetched, and
 * start builds an activity and drains the main looper so its posted work has run. Settings are
 * reached the way the user reaches them, through the drawer's intent. Preferences are toggled by
 * clicking their list rows so the real change handling runs.
 */
package ua.com.valvilix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import ua.com.valvilix.App;
import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.*;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.Prefs;
import ua.com.valvilix.util.ThemeHelper;

public class MainActivityTest extends StubServerTest {
    /**
     * The application context is the one AuthUtils and Prefs read and write, so login state and
     * preferences set here are what the activities see.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void dayMode() {
        // The default night mode is process-wide in AppCompatDelegate; without this reset, a test
        // that switches to night would leak that mode into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Anna logs in; the start refreshes her profile (name, avatar, watchlist flag) from "me". */
    private void signIn() {
        logIn(1, "anna@example.com");
        ((App) context).onCreate();
        // The profile refresh is asynchronous, so the wait ends only once the server's user name
        // has been stored.
        await(() -> "Анна Петренко".equals(AuthUtils.getUserName(context)));
    }

    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the main looper lets fragment transactions and callbacks posted during setup
        // run before any assertion reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static NavigationView nav(MainActivity a) {
        return a.findViewById(R.id.nav_view);
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static MenuItem appBarProfile(MainActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_user_profile);
    }

    private static boolean stockIcon(MainActivity a) {
        // Compares the drawable's source resource, so true means the app bar still shows the stock
        // account icon and no loaded avatar.
        return shadowOf(appBarProfile(a).getIcon()).getCreatedFromResId() == R.drawable.ic_account_circle_24dp;
    }

    /** Opens Settings from the drawer, as the user does. */
    private static SettingsActivityNew settings(MainActivity a) {
        // The selection handler is called directly; the started intent is checked and then
        // replayed into a real SettingsActivityNew, so the settings screen gets exactly what the
        // drawer sent.
        a.onNavigationItemSelected(nav(a).getMenu().findItem(R.id.nav_settings));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsActivityNew.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivityNew.class, next).setup().get();
    }

    private static Preference preference(SettingsActivityNew s, int key) {
        // Preference keys are string resources, so the int is a resource id that is resolved to
        // the key before the lookup.
        return s.findPreference(s.getString(key));
    }

    private static String started(MainActivity a) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so successive calls
        // read successive starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerItemsOpenTheirScreenAndTitle() {
        signIn();
        MainActivity a = start();
        // Each row holds a menu item id, the fragment class it must show, and the expected
        // listType argument, or null where listType is not checked.
        Object[][] items = {
            {R.id.nav_series, SeriesTabsFragment.class, null}, {R.id.nav_discover, TitleListFragment.class, 0},
            {R.id.nav_posts, PostListFragment.class, null}, {R.id.nav_lists, ListsFragment.class, null},
            {R.id.nav_calendar, MonthTabsFragment.class, null}, {R.id.nav_calendar_year, YearTabsFragment.class, null},
            {R.id.nav_persons, PersonListFragment.class, null}, {R.id.nav_forum, ThreadListFragment.class, null},
            {R.id.nav_user_profile, UserListTabsFragment.class, null}, {R.id.nav_user_history, HistoryFragment.class, null},
            {R.id.nav_user_recommendations, RatingTabsFragment.class, null}, {R.id.nav_user_watchlist, TitleListFragment.class, 11},
            {R.id.nav_user_not_watched_episodes, TitleListFragment.class, 30}, {R.id.nav_user_rated_titles, TitleListFragment.class, 9},
            {R.id.nav_user_favorite_titles, TitleListFragment.class, 10}, {R.id.nav_user_favorite_persons, PersonListFragment.class, 1},
            {R.id.nav_user_lists, ListsFragment.class, null}, {R.id.nav_user_reviews, ReviewsFragment.class, null},
            {R.id.nav_user_comments, CommentsFragment.class, null}, {R.id.nav_movies, TabsFragment.class, null},
            {R.id.nav_user_blacklist, TitleListFragment.class, 28}, {R.id.nav_user_seenlist, TitleListFragment.class, 27}};
        // All items are selected on the same activity, so every check also covers replacing the
        // previous fragment; the loop ends on the seen list, which the checks below read.
        for (Object[] item : items) {
            MenuItem menuItem = nav(a).getMenu().findItem((Integer) item[0]);
            a.onNavigationItemSelected(menuItem);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(item[1], shown(a).getClass());
            assertEquals(menuItem.getTitle(), a.getTitle());
            assertTrue(menuItem.isChecked());
            if (item[2] != null) assertEquals(item[2], shown(a).getArguments().getInt("listType"));
            // Fragments that take a user id must receive the logged-in user's id, 1.
            if (shown(a).getArguments() != null && shown(a).getArguments().containsKey("extra.user_id"))
                assertEquals(1, shown(a).getArguments().getInt("extra.user_id"));
        }
        // The seen list shows what the server holds for Anna (and a footer row).
        RecyclerView list = shown(a).getView().findViewById(R.id.post_list_recycler_view);
        await(() -> list.getAdapter().getItemCount() > 0);
        JsonArray seen = new JsonParser().parse(server.userState(1)).getAsJsonObject().getAsJsonArray("seen");
        // The list holds one row more than the seen array on the server, and its first item id
        // must be one of the seen ids.
        assertEquals(seen.size() + 1, list.getAdapter().getItemCount());
        assertTrue(seen.contains(new JsonPrimitive(list.getAdapter().getItemId(0))));
    }

    @Test
    public void loggedOutHeaderOpensTheLoginAndShowsTheUserAfterIt() {
        // The controller is kept so the same activity can be paused, stopped and restarted around
        // the login, as when the user returns from it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        View header = nav(a).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.user_name).getVisibility());
        assertFalse(nav(a).getMenu().findItem(R.id.nav_user_history).isVisible());
        assertFalse(nav(a).getMenu().findItem(R.id.nav_logout).isVisible());
        a.onOptionsItemSelected(appBarProfile(a));
        // started consumes the app bar's intent, so the header click's intent is the next one
        // read.
        assertEquals(LoginActivity.class.getName(), started(a));
        header.performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        c.pause().stop();
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) l.findViewById(R.id.login_email)).setText("anna@example.com");
        ((EditText) l.findViewById(R.id.login_password)).setText("anna-pass");
        l.findViewById(R.id.login_button).performClick();
        // The login is asynchronous; the login screen finishes only after the server has accepted
        // the password.
        await(l::isFinishing);
        // On return, the restarted activity must show the user in the header and reveal the user
        // items, while staying on the default TabsFragment.
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity b = c.get();
        assertEquals("Анна Петренко", ((TextView) nav(b).getHeaderView(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, nav(b).getHeaderView(0).findViewById(R.id.login).getVisibility());
        assertTrue(nav(b).getMenu().findItem(R.id.nav_user_history).isVisible());
        assertEquals(TabsFragment.class, shown(b).getClass());
    }

    @Test
    public void settingsOpenLoggedOutWithoutTheAccountFlag() {
        SettingsActivityNew s = settings(start());
        assertEquals(s.getString(R.string.settings_title), s.getTitle());
        // Logged out, the watchlist flag is shown but disabled, since it belongs to a server
        // account.
        assertFalse(preference(s, R.string.pref_remove_from_watchlist_after_rate_key).isEnabled());
    }

    @Test
    public void loggedInHeaderAndAppBarOpenTheProfile() {
        signIn();
        MainActivity a = start();
        View header = nav(a).getHeaderView(0);
        assertEquals("Анна Петренко", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.login).getVisibility());
        assertTrue(nav(a).getMenu().findItem(R.id.nav_logout).isVisible());
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserListTabsFragment.class, shown(a).getClass());
        assertEquals(a.getString(R.string.profile_title), a.getTitle());
        assertTrue(nav(a).getMenu().findItem(R.id.nav_user_profile).isChecked());
        // The profile tabs hold the seen list and the blacklist (list types 27 and 28).
        TabLayout tabs = shown(a).getView().findViewById(R.id.tabs);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) shown(a).getView().findViewById(R.id.container)).getAdapter();
        // The seen list and the blacklist sit at tab positions 5 and 6; each page's fragment must
        // carry its list type.
        assertEquals(a.getString(R.string.seenlist), tabs.getTabAt(5).getText());
        assertEquals(27, pages.getItem(5).getArguments().getInt("listType"));
        assertEquals(a.getString(R.string.blacklist), tabs.getTabAt(6).getText());
        assertEquals(28, pages.getItem(6).getArguments().getInt("listType"));

        a.onNavigationItemSelected(nav(a).getMenu().findItem(R.id.nav_posts));
        // From another screen, the app bar profile item swaps in the profile fragment in place;
        // the null check shows no activity was started.
        a.onOptionsItemSelected(appBarProfile(a));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserListTabsFragment.class, shown(a).getClass());
        assertEquals(a.getString(R.string.profile_title), a.getTitle());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void logOutClearsTheSessionAndTheDrawer() {
        signIn();
        MainActivity a = start();
        a.onNavigationItemSelected(nav(a).getMenu().findItem(R.id.nav_logout));
        assertFalse(AuthUtils.isLoggedIn(context));
        // Logging out finishes this activity and starts a new MainActivity; the instance built
        // from that intent must show the logged-out drawer.
        assertTrue(a.isFinishing()); // back does not return to the logged-in screen
        Intent next = shadowOf(a).getNextStartedActivity();
        MainActivity b = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(nav(b).getMenu().findItem(R.id.nav_user_watchlist).isVisible());
        assertEquals(View.VISIBLE, nav(b).getHeaderView(0).findViewById(R.id.login).getVisibility());
    }

    @Test
    public void backClosesTheDrawerAndTwoPressesExit() {
        MainActivity a = start();
        a.onNavigationItemSelected(nav(a).getMenu().findItem(R.id.nav_posts));
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing the drawer animates; the looper is advanced one second, and then the slide is
        // settled by hand.
        drawer.computeScroll(); // no frames are drawn here: settle the slide by hand
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(PostListFragment.class, shown(a).getClass());

        // With the drawer closed, back on an inner screen returns to the start screen instead of
        // exiting.
        a.onBackPressed(); // back to the start screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabsFragment.class, shown(a).getClass());
        a.onBackPressed();
        assertEquals(a.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        // The exit window is shorter than three seconds, so a press after that wait only shows the
        // toast again, and only the next quick press finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        a.onBackPressed(); // too late: a new first press
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void startScreenFollowsItsPreference() {
        // Each stored value must choose its screen and title; an unrecognised value falls back to
        // the movies TabsFragment.
        String[] values = {"series", "posts", "lists", "persons", "forum", "movies", "unknown"};
        Class<?>[] screens = {SeriesTabsFragment.class, PostListFragment.class, ListsFragment.class, PersonListFragment.class,
            ThreadListFragment.class, TabsFragment.class, TabsFragment.class};
        int[] titles = {R.string.series_title, R.string.posts_title, R.string.lists_title, R.string.persons_title,
            R.string.forum_title, R.string.movies_title, R.string.movies_title};
        for (int i = 0; i < values.length; i++) {
            Prefs.putString(context, context.getString(R.string.pref_start_fragment_key), values[i]);
            MainActivity a = start();
            assertEquals(screens[i], shown(a).getClass());
            assertEquals(context.getString(titles[i]), a.getTitle());
        }
    }

    @Test
    public void nightModeFollowsItsPreference() {
        // The stored value "2" must yield MODE_NIGHT_YES, and "1" below must yield MODE_NIGHT_NO.
        Prefs.putString(context, context.getString(R.string.pref_night_mode_key), "2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ThemeHelper.getCurrentNightMode(a));
        SettingsActivityNew s = settings(a);
        ((ListPreference) preference(s, R.string.pref_night_mode_key)).setValue("1");
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the mode recreates the activity, so the controller now returns a new instance.
        MainActivity b = c.get(); // recreated in the new mode
        assertNotSame(a, b);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, ThemeHelper.getCurrentNightMode(b));
        ((ListPreference) preference(s, R.string.pref_night_mode_key)).setValue("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ThemeHelper.getCurrentNightMode(c.get()));
    }

    @Test
    public void drawerItemsFollowTheirPreferencesLive() {
        signIn();
        // Settings' first start stores the night mode default, which recreates the main screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivityNew s = settings(c.get());
        // Each click flips the history item's preference; the menu of the already running main
        // screen must follow at once, while the watchlist item stays visible.
        click(s, preference(s, R.string.pref_show_nav_user_history));
        assertFalse(nav(c.get()).getMenu().findItem(R.id.nav_user_history).isVisible());
        assertTrue(nav(c.get()).getMenu().findItem(R.id.nav_user_watchlist).isVisible());
        click(s, preference(s, R.string.pref_show_nav_user_history));
        assertTrue(nav(c.get()).getMenu().findItem(R.id.nav_user_history).isVisible());
        String key = context.getString(R.string.pref_show_nav_user_history);
        // Logged out, the whole user group stays hidden whatever the preferences say.
        AuthUtils.logout(context);
        MainActivity b = start();
        Prefs.putBoolean(context, key, false);
        // The preference is written off and then on, so a change is seen whatever value was stored
        // before.
        Prefs.putBoolean(context, key, true);
        assertFalse(nav(b).getMenu().findItem(R.id.nav_user_history).isVisible());
    }

    @Test
    public void appBarAvatarFollowsItsPreference() throws Exception {
        // The Picasso singleton is swapped by reflection for one whose handler answers every
        // request with an 8x8 bitmap, so the avatar loads without network. The finally block puts
        // the previous singleton back for other tests.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Object previous = singleton.get(null);
        singleton.set(null, new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override public boolean canHandleRequest(Request data) { return true; }
            @Override public Result load(Request request, int networkPolicy) {
                return new Result(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        try {
            signIn();
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            // The avatar loads asynchronously, so the wait ends once the stock icon has been
            // replaced.
            await(() -> !stockIcon(c.get()));
            SettingsActivityNew s = settings(c.get());
            click(s, preference(s, R.string.show_profile_icon_in_app_bar));
            // Switching the avatar off restores the stock icon at once; switching it back on
            // reloads the image asynchronously, hence the second wait.
            assertTrue(stockIcon(c.get()));
            click(s, preference(s, R.string.show_profile_icon_in_app_bar));
            await(() -> !stockIcon(c.get()));
        } finally {
            singleton.set(null, previous);
        }
    }

    @Test
    public void afterANightModeChangeTheAvatarSwitchActsOnTheNewScreenOnly() {
        signIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivityNew s = settings(c.get());
        // The main screen is stopped while the settings screen is in front; the night mode change
        // then recreates it. The avatar switch made afterwards must reach that recreated instance,
        // which shows the stock icon once resumed.
        c.pause().stop();
        ((ListPreference) preference(s, R.string.pref_night_mode_key)).setValue("2");
        shadowOf(Looper.getMainLooper()).idle();
        click(s, preference(s, R.string.show_profile_icon_in_app_bar));
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stockIcon(c.get()));
    }

    @Test
    public void settingsOpenAndTheWatchlistFlagGoesToTheServer() {
        signIn();
        SettingsActivityNew s = settings(start());
        CheckBoxPreference flag = (CheckBoxPreference) preference(s, R.string.pref_remove_from_watchlist_after_rate_key);
        // The flag starts checked from the fetched profile; unchecking it must reach the server as
        // false.
        assertTrue(flag.isChecked());
        click(s, flag);
        assertFalse(flag.isChecked());
        await(() -> server.userState(1).contains("\"remove_watchlist_after_rate\":false"));
        // A refused change puts the box back.
        Prefs.putString(context, "ACCESS_TOKEN", "expired");
        click(s, flag);
        assertTrue(flag.isChecked());
        await(() -> !flag.isChecked());
        assertTrue(server.userState(1).contains("\"remove_watchlist_after_rate\":false"));
    }

    private static void click(SettingsActivityNew s, Object preference) {
        // The root adapter lists the screen's rows in order. The preference is matched by
        // identity, and performItemClick drives the same click handling as a tap; a preference
        // with no row is never clicked.
        ListAdapter adapter = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == preference) s.getListView().performItemClick(null, i, adapter.getItemId(i));
    }
}
