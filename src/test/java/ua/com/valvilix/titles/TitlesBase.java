/*
 * Helpers that reach the title lists under Robolectric as a user would and compare them with the
 * server's own data. idle drains the main looper after each UI step, settle waits for a list's
 * load to end, and rows, row and text read what is on screen. serverPage repeats a list's query
 * against the server with the stored session token, and assertShows compares the two.
 */
package ua.com.valvilix.titles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.dialog.TitleListHelper;
import ua.com.valvilix.model.TitleSearchResponse;
import ua.com.valvilix.model.TitleSummary;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.util.Prefs;

/** Reaching the title lists as the user does, and reading what they show and what the server holds. */
abstract class TitlesBase extends StubServerTest {
    final Context context = RuntimeEnvironment.getApplication();

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks a drawer item and returns the root view of the screen it shows. */
    static View open(MainActivity main, int navId) {
        // Calls the activity's navigation listener directly instead of tapping the drawer, then
        // idles so the transaction into flContent commits before findFragmentById.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    static void idle() {
        // Runs every main-looper task due now, such as posted fragment transactions and adapter
        // updates, so a UI step's effects are visible afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView recycler(View list) {
        return list.findViewById(R.id.post_list_recycler_view);
    }

    static View row(View list, int position) {
        return recycler(list).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a choice of the dialog shown last. */
    static void choose(int position) {
        ListView items = dialog().getListView();
        // Clicking with a view the adapter builds fires the list's OnItemClickListener as a tap
        // would; position also serves as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    /** The list type's query in the order the list starts with. */
    String type(int listType) {
        // The order key comes from the app's own TitleListHelper, so type(24), for example, is
        // "list_type=24&order_by=" plus the key the list starts with.
        return "list_type=" + listType + "&order_by=" + TitleListHelper.getDefaultSortKey(listType, context);
    }

    /** Waits until the page asked for has come (or failed) and the rows are laid out. */
    static void settle(View list) {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeContainer);
        // The spinner stops when a load ends, whether it succeeded or failed; idle then lets the
        // adapter lay out the rows.
        await(() -> !swipe.isRefreshing());
        idle();
    }

    /** The titles of the rows laid out now, top to bottom. */
    static List<String> rows(View list) {
        RecyclerView rv = recycler(list);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so rows scrolled off or recycled are left out, and
        // children without an R.id.title view are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.title);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    /** The server's own answer to GET titles?query for the stored session. */
    TitleSearchResponse serverPage(String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "titles?" + query).openConnection();
            // With no stored token, no Authorization header is sent and the request goes without a
            // session.
            String token = Prefs.getString(context, "ACCESS_TOKEN", "");
            if (!token.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + token);
            // Reading the stream sends the request; a status of 400 or more throws IOException,
            // which is rethrown below as unchecked.
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, TitleSearchResponse.class);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The list shows the server's answer to the query: its count on the filter button and its first rows. */
    void assertShows(String query, View list) {
        TitleSearchResponse expected = serverPage(query);
        assertEquals(query, context.getString(R.string.label_filters_with_count, expected.getTotal()), text(list, R.id.showFilterText));
        List<String> names = new ArrayList<>();
        for (TitleSummary t : expected.getData()) names.add(t.getDisplayTitle());
        List<String> rows = rows(list);
        assertEquals(query, expected.getTotal() == 0, rows.isEmpty());
        // Compares as many leading server titles as there are rows. For example, 5 laid-out rows
        // against a page of 20 compare the first 5; more rows than the page holds fail on size.
        assertEquals(query, names.subList(0, Math.min(rows.size(), names.size())), rows);
    }

    JsonObject state(int userId) {
        return new JsonParser().parse(server.userState(userId)).getAsJsonObject();
    }

    /** Whether the server holds the title in the user's watchlist, favorites, seen or blacklist. */
    boolean has(int userId, String kind, int titleId) {
        // kind must name an array of the state, such as "watchlist"; getAsJsonArray gives null for
        // a missing one, and the loop then throws.
        for (JsonElement e : state(userId).getAsJsonArray(kind)) if (e.getAsInt() == titleId) return true;
        return false;
    }
}
