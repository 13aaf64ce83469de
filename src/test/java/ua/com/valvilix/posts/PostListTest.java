/*
 * Drives the posts list of MainActivity under Robolectric against a stub server: paging, refresh,
 * offline retry, the category and order dialogs, layout toggling, search, votes, row menus and
 * error handling. Each test builds a fresh MainActivity through openPosts, which selects the posts
 * drawer item, drains the main looper and keeps the fragment's root view and RecyclerView in
 * fields. The title, text and row helpers read those fields, so they only see a screen after
 * openPosts, or a test's own setup, has assigned them. Effects on the server side are read back
 * from the stub's recorded request parameters and its per-user state.
 */
package ua.com.valvilix.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.com.valvilix.posts.PostScreens.idle;
import static ua.com.valvilix.posts.PostScreens.row;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PostDetailActivity;
import ua.com.valvilix.ui.PostListFragment;
import ua.com.valvilix.ui.SearchActivity;
import ua.com.valvilix.util.Prefs;

public class PostListTest extends StubServerTest {
    /**
     * Application context from Robolectric, used for the connectivity service, string resources
     * and the preferences the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned by openPosts or by a test that builds its own screen; the helpers read screen and
     * list, so they always point at the screen built last.
     */
    private MainActivity main;
    private View screen;
    private RecyclerView list;

    /** Opens the posts screen from the drawer, as the user does, and waits for the first page. */
    private void openPosts() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the drawer item is selected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the navigation callback directly with the posts menu item instead of tapping the
        // drawer; this swaps the posts fragment into flContent.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_posts));
        // The fragment transaction is posted to the main looper, so it has to be drained before
        // findFragmentById can return the new fragment.
        idle();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        list = screen.findViewById(R.id.post_list_recycler_view);
        // The count stays 0 until the first page arrives, so callers can read rows as soon as
        // openPosts returns.
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Goes through PostScreens.row, which fails the test when the position has no bound holder, so
     * the row must be laid out on screen.
     */
    private String title(int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Looks the id up in the fragment's view rather than the activity, so it only finds the posts
     * screen's own widgets, such as the filter caption.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the single-choice dialog showing last. */
    private static void choose(int entry) {
        // The cast assumes the dialog showing last is a list AlertDialog; the click passes child
        // view, position and id as a real tap would, and idling afterwards lets the selection's
        // reload be posted before the caller goes on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(entry), entry, items.getItemIdAtPosition(entry));
        idle();
    }

    private Intent started() {
        // Takes the next started-activity intent off the shadow application's queue, so each
        // launch can be read only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listPagesAsItScrollsAndRefreshes() {
        openPosts();
        assertEquals(21, list.getAdapter().getItemCount()); // 20 posts and the loader row
        // The caption shows the server's total of 22, although the first page holds only 20 rows.
        assertEquals("Filters (22)", text(R.id.showFilterText));
        assertEquals("Добірка сімейних анімацій", title(0)); // newest first
        // Scrolling far past the end brings the trailing row into view and asks for page 2: 20
        // posts + the 2 remaining + 1 trailing row = 23.
        list.scrollBy(0, 10000);
        await(() -> list.getAdapter().getItemCount() == 23);
        // Brings the last rows into view so row() finds holders for positions 21 and 22.
        list.scrollToPosition(22);
        assertEquals("Стартував прокат «Межі»", title(21));
        // With all 22 posts loaded, the trailing row stays but shows the end-of-list message.
        assertEquals("No more items", ((TextView) row(list, 22).findViewById(R.id.error_message)).getText().toString());
        // The last recorded posts request asked for page 2, so the scroll paged instead of
        // fetching page 1 again.
        assertEquals("2", server.lastParams("posts").get("page").get(0));

        // A pull down to refresh starts over from page 1.
        ((PostListFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        // 21 again means page 1 replaced the 22 posts already loaded rather than being appended to
        // them.
        await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("1", server.lastParams("posts").get("page").get(0));
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceBack() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; null makes the app see no connection
        // before the activity is built.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // openPosts can't be used here, because it waits for rows that never come while offline.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_posts));
        idle();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        list = screen.findViewById(R.id.post_list_recycler_view);
        // Offline, the error container shows and the adapter stays empty, without even a trailing
        // row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_container).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // The network is restored first and only then is retry clicked; 21 items afterwards means
        // 20 posts and the trailing row were loaded.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.retry_button).performClick();
        await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(View.GONE, screen.findViewById(R.id.error_container).getVisibility());
    }

    @Test
    public void categoryAndOrderDialogsFilterAndSort() {
        openPosts();
        // Opens the category dialog; entry 4 gives 3 posts, shown in the caption, plus the
        // trailing row, 4 items in all.
        screen.findViewById(R.id.showFilter).performClick();
        choose(4); // trailers
        await(() -> text(R.id.showFilterText).equals("Filters (3)"));
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Тизер другого сезону «Глибокого космосу»", title(0));

        screen.findViewById(R.id.showOrder).performClick();
        choose(1); // oldest first
        // The condition waits both for the request with order_by 1 and for the reloaded rows, so
        // the rows read next come from the reordered list.
        await(() -> server.lastParams("posts").get("order_by").get(0).equals("1") && list.getAdapter().getItemCount() == 4);
        // The category chosen earlier is still sent, so filter and order combine in one request.
        assertEquals("4", server.lastParams("posts").get("category").get(0));
        assertEquals("Перший трейлер «Семи ключів»", title(0));
        assertEquals(4, list.getAdapter().getItemCount()); // one request a change: no row twice
    }

    @Test
    public void toggleCyclesTheRowLayouts() {
        openPosts();
        // Each tap moves the display mode, read back with the argument 3, through the cycle 3 → 4
        // → 5 → 3: mode 4 has no image, mode 5 a PostThumbnail, mode 3 a plain ImageView.
        View toggle = screen.findViewById(R.id.toggleView);
        toggle.performClick();
        assertEquals(4, Prefs.getFragmentDisplayMode(context, 3));
        // row() idles the looper first, so the rows are rebound in the new layout before the image
        // is looked up.
        assertTrue(row(list, 0).findViewById(R.id.image) == null); // title only
        toggle.performClick();
        assertEquals(5, Prefs.getFragmentDisplayMode(context, 3));
        assertTrue(row(list, 0).findViewById(R.id.image) instanceof ua.com.valvilix.widgets.PostThumbnail);
        toggle.performClick();
        assertEquals(3, Prefs.getFragmentDisplayMode(context, 3));
        assertTrue(row(list, 0).findViewById(R.id.image) instanceof android.widget.ImageView);
    }

    @Test
    public void searchOpensThePostSearchWhichFindsByText() {
        openPosts();
        // The search item doesn't search in place: it starts SearchActivity with type extra 3, and
        // the next lines build that screen from the same intent.
        shadowOf(main).clickMenuItem(R.id.search_action);
        Intent intent = started();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra(SearchActivity.EXTRA_TYPE, 0));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        screen = search.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        list = screen.findViewById(R.id.post_list_recycler_view);
        idle();
        assertEquals(0, list.getAdapter().getItemCount()); // nothing before a query
        ((EditText) search.findViewById(R.id.search_field)).setText("рецензія");
        await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Filters (4)", text(R.id.showFilterText));
        assertEquals("Рецензія: «Глибокий космос», сезон 1", title(0));
    }

    @Test
    public void thumbsVoteAndTakeTheVoteBack() throws Exception {
        openPosts();
        // Logged out, a thumb asks for the login and sends nothing.
        row(list, 0).findViewById(R.id.thumb_up).performClick();
        // Checked right after the click, with no wait, so the login launch happens synchronously.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        logIn(1, "anna@example.com");
        openPosts(); // the screen's API client takes the session it was made with
        TextView up = row(list, 0).findViewById(R.id.thumb_up);
        up.performClick();
        await(() -> ((TextView) row(list, 0).findViewById(R.id.thumb_up)).isSelected());
        // The vote is stored in user 1's state under the key of post 22, 1 for up, and the shown
        // count moves from 16 to 17.
        assertEquals(1, new JSONObject(server.userState(1)).getJSONObject("votes").getInt("post:22"));
        assertEquals("17", ((TextView) row(list, 0).findViewById(R.id.thumb_up)).getText().toString());

        row(list, 0).findViewById(R.id.thumb_up).performClick(); // taken back
        await(() -> !((TextView) row(list, 0).findViewById(R.id.thumb_up)).isSelected());
        // Taking a vote back removes the key rather than storing 0, and the count returns to 16.
        assertFalse(new JSONObject(server.userState(1)).getJSONObject("votes").has("post:22"));
        assertEquals("16", ((TextView) row(list, 0).findViewById(R.id.thumb_up)).getText().toString());

        // Down mirrors up: 1 → 2 while voted, back to 1 and no stored key once taken back.
        row(list, 0).findViewById(R.id.thumb_down).performClick();
        await(() -> ((TextView) row(list, 0).findViewById(R.id.thumb_down)).isSelected());
        assertEquals(-1, new JSONObject(server.userState(1)).getJSONObject("votes").getInt("post:22"));
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.thumb_down)).getText().toString());
        row(list, 0).findViewById(R.id.thumb_down).performClick();
        await(() -> !((TextView) row(list, 0).findViewById(R.id.thumb_down)).isSelected());
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.thumb_down)).getText().toString());
        assertFalse(new JSONObject(server.userState(1)).getJSONObject("votes").has("post:22"));
    }

    @Test
    public void rowOpensThePostAndItsMenuSharesOrOpensTheLink() {
        openPosts();
        // Tapping row 0, the newest post 22, starts PostDetailActivity with both its slug and its
        // numeric id.
        row(list, 0).performClick();
        Intent intent = started();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("post-22", intent.getStringExtra("extra.slug"));
        assertEquals(22, intent.getIntExtra("extra.id", 0));

        // Row 1 is post 21; share wraps a send intent in a chooser, and the post's public link is
        // the inner intent's text.
        row(list, 1).findViewById(R.id.more).performClick();
        popup(R.id.share);
        intent = started();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("https://films.example/posts/post-21",
                ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The overflow is opened again for the second item; open starts a view intent with the
        // same link as its data.
        row(list, 1).findViewById(R.id.more).performClick();
        popup(R.id.open);
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://films.example/posts/post-21", intent.getDataString());
    }

    @Test
    public void refusedVoteOrFailedPageShowsTheErrorAndKeepsTheRows() {
        // A token the stub server turns down, together with a user id, makes the app act logged in
        // while its authorized calls are refused, as the 401 below shows.
        Prefs.putString(context, "ACCESS_TOKEN", "not-a-session");
        Prefs.putInt(context, "USER_ID", 1);
        openPosts();
        TextView up = row(list, 0).findViewById(R.id.thumb_up);
        up.performClick();
        assertFalse(up.isEnabled()); // no second tap while the vote is on its way
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The 401 is shown as its matching toast; the thumb is enabled again, and its count and
        // selection stay as before.
        assertEquals(context.getString(R.string.error_http_401), ShadowToast.getTextOfLatestToast());
        assertTrue(up.isEnabled());
        assertEquals("16", ((TextView) row(list, 0).findViewById(R.id.thumb_up)).getText().toString());
        assertFalse(((TextView) row(list, 0).findViewById(R.id.thumb_up)).isSelected());

        // With the stub server stopped, the next page request fails.
        server.stop();
        list.scrollBy(0, 10000);
        row(list, 20); // drawn while the page is on its way
        // Position 20 is the trailing row; on failure it shows the generic error text.
        await(() -> ((TextView) row(list, 20).findViewById(R.id.error_message)).getText().toString()
                .equals(context.getString(R.string.unknown_error)));
        // The 20 loaded posts stay and only the trailing row changed, so the count is still 21.
        assertEquals(21, list.getAdapter().getItemCount());
    }
}
