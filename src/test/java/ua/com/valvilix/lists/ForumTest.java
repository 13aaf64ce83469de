/*
 * Helpers shared by the list tests. They open MainActivity on a drawer entry, find the fragment's
 * view, and wait for a paged RecyclerView to stop refreshing. They lay that list out at a fixed
 * 480-pixel width so its rows exist, and read one text view from each row. Others drive popup
 * menus and single-choice dialogs, follow an activity started for a result and feed its result
 * back, and call the server directly to prepare data.
 */
package ua.com.valvilix.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.MainActivity;

/** What the list and forum tests share: the drawer, the rows as drawn, popup menus, dialogs and results. */
abstract class ForumTest extends StubServerTest {

    MainActivity drawer(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The item goes straight to the activity's navigation handler, as a tap in the drawer
        // would; the idle runs what that posts.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** The view of the drawer's screen (or of the fragment in a screen's frame). */
    static View screen(android.support.v4.app.FragmentActivity a) {
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // A drawer screen holds its fragment in flContent, other screens in frame; they are
        // checked in that order.
        if (f == null) f = a.getSupportFragmentManager().findFragmentById(R.id.frame);
        return f.getView();
    }

    /** The paged list under root once its load is over, laid out as on a phone. */
    static RecyclerView rows(View root) {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeContainer);
        // The first page is in once the swipe container has stopped refreshing.
        await(() -> swipe != null && !swipe.isRefreshing());
        RecyclerView rv = root.findViewById(R.id.post_list_recycler_view);
        // Without an item animator, rows take their places at once and child indices follow
        // adapter order.
        rv.setItemAnimator(null);
        // 6000 pixels tall, so every row of a page is laid out as a child; texts and row read
        // children, not adapter positions.
        return layout(rv, 6000);
    }

    static <V extends View> V layout(V v, int height) {
        // An exact measure and layout give the view a size. A list with no size lays out no rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
        return v;
    }

    static RecyclerView rows(android.support.v4.app.FragmentActivity a) {
        return rows(screen(a));
    }

    /** The text of a view in each row (the footer has none). */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // Rows without that view, such as the footer, add nothing, so the result can be
            // shorter than the child count.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static View row(RecyclerView rv, int position, int id) {
        // position is a child index. It equals the adapter position only because the list is laid
        // out tall from its top.
        return rv.getChildAt(position).findViewById(id);
    }

    /** Taps "more" and then the menu entry with that id. */
    static void menu(View more, int itemId) {
        more.performClick();
        popup(itemId);
    }

    /** The ids of the entries of the popup menu that "more" opens. */
    static List<Integer> entries(View more) {
        more.performClick();
        ListView list = popupEntries();
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        // Dismissed so the next popup-based helper starts from a closed menu.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return out;
    }

    /** Pages to the end of a list of `total` rows (PAGE 20 a page): scrolled to the end, the next page comes. */
    static RecyclerView pageToEnd(View screen, int total) {
        RecyclerView list = screen.findViewById(R.id.post_list_recycler_view);
        // 21 items: a first page of 20 rows plus the footer.
        await(() -> list.getAdapter().getItemCount() == 21);
        // 800 pixels tall so the list can scroll. A scroll of 100000 reaches its end and asks for
        // the next page; for total 25 the wait is for 26 items, 25 rows plus the footer.
        layout(list, 800).scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == total + 1);
        RecyclerView rv = rows(screen);
        assertTrue(texts(rv, R.id.error_message).contains("No more items"));
        return rv;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks entry `which` of the single-choice dialog that the view opens. */
    static void choose(View opener, int which) {
        opener.performClick();
        ListView list = dialog().getListView();
        // The row view is built from the adapter because the dialog's list may not be laid out
        // yet; the index is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Starts the activity `from` asked a result of, lets `act` run in it, and hands its result back. */
    static <T extends Activity> T forResult(Activity from, Class<T> type, java.util.function.Consumer<T> act) {
        // The start is consumed here, so a later call reads the next one. act runs on a fresh
        // screen built from the same intent. Once that screen finishes, its code and data go back
        // to from as a returned result.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        act.accept(screen);
        await(screen::isFinishing);
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** The next activity `from` started, as the URL it shares or opens. */
    static String sharedOrOpened(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
            Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
            return "share " + send.getStringExtra(Intent.EXTRA_TEXT);
        }
        return i.getAction() + " " + i.getDataString();
    }

    /** A call straight to the stand-in as that user (to set the scene); answers the HTTP status. */
    int post(String email, String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + server.tokenFor(email));
        // Asking for the status sends the request; the response body is never read.
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }
}
