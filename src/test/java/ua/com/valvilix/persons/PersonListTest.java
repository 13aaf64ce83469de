/*
 * Robolectric tests drive the persons list in MainActivity against the stub server that
 * StubServerTest provides, checking paging, offline errors and retry, the sort and filter dialogs,
 * the display-mode toggle stored in Prefs, search, favourites, adding to a list and opening a row.
 * Every test starts with openPersons, which builds the activity, picks a drawer item and waits for
 * the first page. It also sets the fields main, screen and rv, which all the other helpers read,
 * so it must run before them. names forces a layout so the RecyclerView has child views to read,
 * and row and awaitRows poll through it. idle and names are static so PersonPageTest can reuse
 * them.
 */
package ua.com.valvilix.persons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PersonDetailActivity;
import ua.com.valvilix.ui.SearchActivity;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class PersonListTest extends StubServerTest {
    /**
     * The Robolectric application, used here for system services, string resources and Prefs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openPersons and null until it has run; the favourites test later uses it to reach the
     * list fragment.
     */
    private MainActivity main;
    private View screen;
    private RecyclerView rv;

    /**
     * Runs every task queued on the main looper, so posted work such as fragment transactions and
     * dialogs that are being shown finishes before views are inspected.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The persons screen from the drawer, first page loaded. */
    private void openPersons(int navId) {
        // setup() takes the activity through create, start, resume and visible, so the navigation
        // drawer and its menu exist.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calling the activity's listener directly swaps in the list fragment; idle() then commits
        // that transaction so findFragmentById finds it.
        main.onNavigationItemSelected(nav.getMenu().findItem(navId));
        idle();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        rv = screen.findViewById(R.id.post_list_recycler_view);
        // The swipe container refreshes until the first page arrives, so waiting for it to stop
        // means rv holds that page; without this wait the row counts below would read zero.
        await(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    /** The names of the rows, all laid out. */
    static List<String> names(RecyclerView rv) {
        // The RecyclerView only creates child views when it is laid out, so it is measured and
        // laid out at a fixed 480 by 5000 px; that height leaves room for every row these tests
        // expect, up to 24 persons plus the footer.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.title);
            // Children without a title view, such as the footer, are skipped, so 24 persons and a
            // footer give 24 names.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** A row laid out; a page asked for by the layout makes the rows stale until it has come. */
    private View row(int position) {
        // Laying out can ask for the next page and replace the rows, so the wait repeats until
        // names are present and the holder at this position exists; only then is its itemView
        // current.
        await(() -> !names(rv).isEmpty() && rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each poll lays the list out again through names, so rows that arrive later are counted.
     */
    private void awaitRows(Predicate<List<String>> shown) {
        await(() -> shown.test(names(rv)));
    }

    @Test
    public void listPagesAsItScrollsToTheEnd() {
        openPersons(R.id.nav_persons);
        // The first page holds 20 rows, while the filter label already shows the server's total of
        // 24.
        assertEquals(20, names(rv).size());
        assertEquals("Filters (24)", text(R.id.showFilterText));
        assertEquals("21 / 24", text(R.id.current_item_position));
        // Scrolling 5000 px past the end makes the list ask for the next page, which brings the
        // last 4 rows.
        rv.scrollBy(0, 5000);
        awaitRows(rows -> rows.size() == 24);
        assertEquals(24, server.count("person"));
        // Adapter position 24 is the one after the last person, which is the footer; once no pages
        // are left it shows no_more_items.
        TextView footer = rv.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.error_message);
        assertEquals(context.getString(R.string.no_more_items), footer.getText().toString());
    }

    @Test
    public void offlineShowsTheErrorAndRetryLoads() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection before the first load.
        shadowOf(cm).setActiveNetworkInfo(null);
        openPersons(R.id.nav_persons);
        // With no connection the error container is shown and no rows are bound.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_container).getVisibility());
        assertEquals(0, names(rv).size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry after the network is restored; 21 items means the 20 persons of page one plus the
        // footer row.
        screen.findViewById(R.id.retry_button).performClick();
        await(() -> rv.getAdapter().getItemCount() == 21);
        assertEquals(View.GONE, screen.findViewById(R.id.error_container).getVisibility());

        // Offline when the next page is due, the rows stay and the last one tells why no more come.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Position 20 is the footer; laying it out asks for page two while offline, so the footer
        // shows the extended no-connection text and the 20 rows stay.
        TextView footer = row(20).findViewById(R.id.error_message);
        assertEquals(context.getString(R.string.no_internet_connection_extended), footer.getText().toString());
    }

    @Test
    public void sortReordersByTheChosenKey() {
        openPersons(R.id.nav_persons);
        screen.findViewById(R.id.showOrder).performClick();
        // The sort button shows an AlertDialog whose list holds the order options.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // All persons offer Popularity, Name, Youngest first, Oldest first, Height.
        dialog.getListView().performItemClick(null, 4, 4);
        // Index 4 is Height, so the tallest person comes first and the second tallest next.
        awaitRows(rows -> rows.size() >= 2 && rows.get(0).equals("Богдан Шевчук"));   // 190 cm
        assertEquals("Джеймс Келловей", names(rv).get(1)); // 188 cm
        // A set of the names the same size as the list means no row repeats, so after the reorder
        // page one was loaded only once.
        assertEquals(names(rv).size(), new HashSet<>(names(rv)).size()); // page 1 came once
        screen.findViewById(R.id.showOrder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Index 2 is Youngest first, so the person born last leads.
        awaitRows(rows -> rows.size() > 0 && rows.get(0).equals("Юлія Ткаченко"));   // born 2001
    }

    @Test
    public void filterAppliesGenderAgeAndHeightAndCancelClears() {
        openPersons(R.id.nav_persons);
        screen.findViewById(R.id.showFilter).performClick();
        // The filter dialog is shown through posted work, so the looper is idled before it is
        // looked up.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Female, ages 30 to 45 and a minimum height of 168 are entered, leaving the upper height
        // open.
        d.findViewById(R.id.typeFemale).performClick();
        ((EditText) d.findViewById(R.id.ageMin)).setText("30");
        ((EditText) d.findViewById(R.id.ageMax)).setText("45");
        ((EditText) d.findViewById(R.id.heightMin)).setText("168");
        d.findViewById(R.id.btnOk).performClick();
        // Five persons match, listed in the default popularity order, and the label count follows
        // the filtered total.
        awaitRows(rows -> rows.size() == 5);
        // Women of 30..45 years, 168 cm or taller, the most popular first.
        assertEquals(Arrays.asList("Емма Гарт", "Софія Бондар", "Лена Фогель", "Олена Коваль", "Катерина Мороз"), names(rv));
        assertEquals("Filters (5)", text(R.id.showFilterText));

        screen.findViewById(R.id.showFilter).performClick();
        idle();
        d = ShadowDialog.getLatestDialog();
        // Cancel empties the fields and clears the radio selection while the same dialog stays
        // reachable; pressing OK on it then applies an empty filter, which brings back all 24.
        d.findViewById(R.id.btnCancel).performClick();
        assertEquals("", ((EditText) d.findViewById(R.id.ageMin)).getText().toString());
        // -1 is the RadioGroup value for no checked button.
        assertEquals(-1, ((RadioGroup) d.findViewById(R.id.type_radio)).getCheckedRadioButtonId());
        d.findViewById(R.id.btnOk).performClick();
        awaitRows(rows -> rows.size() >= 20);
        assertEquals("Filters (24)", text(R.id.showFilterText));
    }

    @Test
    public void viewToggleCyclesAndIsRemembered() {
        openPersons(R.id.nav_persons);
        View toggle = screen.findViewById(R.id.toggleView);
        // Each press moves the stored mode one step through 3, 4, 6 and back to 3.
        toggle.performClick();
        assertEquals(4, Prefs.getPersonDisplayMode(context, 3));
        // Mode 4 lays rows out without the image view.
        assertEquals(null, row(0).findViewById(R.id.image));
        toggle.performClick();
        assertEquals(6, Prefs.getPersonDisplayMode(context, 3));
        // Mode 6 uses a grid with more than one span and gives rows a more button.
        assertTrue(((GridLayoutManager) rv.getLayoutManager()).getSpanCount() > 1);
        assertTrue(row(0).findViewById(R.id.more) != null);

        // A new activity reads the stored mode, so the grid comes back without a press.
        openPersons(R.id.nav_persons);
        assertTrue(((GridLayoutManager) rv.getLayoutManager()).getSpanCount() > 1);
        screen.findViewById(R.id.toggleView).performClick();
        assertEquals(3, Prefs.getPersonDisplayMode(context, 3));
        // One more press returns to mode 3 and a single span.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchListsTheMatchingPersons() {
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the application and the activity is built from it.
        Navigator.openSearch(context, 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_field)).setText("ковал");
        // The search activity hosts the same list fragment in flContent, so screen and rv are
        // pointed at it.
        screen = search.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        rv = screen.findViewById(R.id.post_list_recycler_view);
        // A partial name matches two persons.
        awaitRows(rows -> rows.size() == 2);
        assertEquals(Arrays.asList("Олена Коваль", "Анна Ковальська"), names(rv));
        ((EditText) search.findViewById(R.id.search_field)).setText(" ");
        // A blank query empties the adapter, and the filter label drops its count and shows the
        // plain label.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.label_filters), text(R.id.showFilterText));
    }

    @Test
    public void favouriteAndUnfavouriteARow() {
        // logIn comes from the base class and signs in the user whose state is read below as id 3.
        logIn(3, "olha@example.com");
        openPersons(R.id.nav_persons);
        // Row 0 is the person with id 7, as the last test confirms.
        View fav = row(0).findViewById(R.id.favorite);
        fav.performClick();
        await(fav::isSelected);
        // The click is stored on the server as id 7 in the user's favourites, then removed by the
        // second click.
        assertTrue(server.userState(3).contains("\"favorite_persons\":[7]"));
        fav.performClick();
        await(() -> !fav.isSelected());
        assertTrue(server.userState(3).contains("\"favorite_persons\":[]"));

        // The grid rows offer the same through their menu.
        screen.findViewById(R.id.toggleView).performClick();
        // Two presses go from the list mode to the grid, whose rows carry the more button.
        screen.findViewById(R.id.toggleView).performClick();
        row(1).findViewById(R.id.more).performClick();
        // The more button opens a popup whose content is a ListView; item 0 marks row 1, person
        // 10, as a favourite.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        await(() -> server.userState(3).contains("\"favorite_persons\":[10]"));
    }

    @Test
    public void favouritesListSortsAndRefreshes() {
        logIn(1, "anna@example.com");
        openPersons(R.id.nav_user_favorite_persons);
        // The signed-in user's favourites list holds two persons.
        assertEquals(Arrays.asList("Олена Коваль", "Ірина Савчук"), names(rv));
        screen.findViewById(R.id.showOrder).performClick();
        // Favourites offer Recently favourited, First favourited, Popularity ...
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Index 1, First favourited, reverses the default most-recent order.
        awaitRows(rows -> rows.equals(Arrays.asList("Ірина Савчук", "Олена Коваль")));

        View fav = row(0).findViewById(R.id.favorite);
        fav.performClick();
        await(() -> !fav.isSelected());
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        awaitRows(rows -> rows.equals(Arrays.asList("Олена Коваль")));
    }

    @Test
    public void loggedOutActionsOpenTheLogin() {
        openPersons(R.id.nav_persons);
        row(0).findViewById(R.id.favorite).performClick();
        // Without a login, a favourite tap starts LoginActivity instead of calling the server.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addToListTicksAPersonList() {
        logIn(1, "anna@example.com");
        openPersons(R.id.nav_persons);
        row(0).findViewById(R.id.add_to_list).performClick();
        idle();
        // The dialog fragment is found by its tag once idle() has committed it.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PERSONS_ADD_TO_LIST_DIALOG_TAG");
        RecyclerView lists = dialog.getDialog().findViewById(R.id.lists);
        // List rows have no title view, so names stays empty; the wait ends when exactly one
        // checkbox row is bound.
        await(() -> names(lists).isEmpty() && lists.getChildCount() == 1);
        CheckBox box = lists.getChildAt(0).findViewById(R.id.checkbox);
        assertEquals("Мої улюблені актори", box.getText().toString());
        box.performClick();
        await(() -> "Added to Мої улюблені актори".equals(ShadowToast.getTextOfLatestToast()));
        // Ticking appends person 7 to the end of list 3's items, and unticking takes it off again.
        assertTrue(server.stored("list", 3).contains("\"items\":[1,2,5,9,7]"));
        box.performClick();
        await(() -> server.stored("list", 3).contains("\"items\":[1,2,5,9]"));
    }

    @Test
    public void rowOpensThePersonPage() {
        openPersons(R.id.nav_persons);
        // Row 0 opens PersonDetailActivity with both the slug and the id 7 as extras.
        row(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("nadia-hrytsenko", intent.getStringExtra("extra.slug"));
        assertEquals(7, intent.getIntExtra("extra.id", 0));
    }
}
