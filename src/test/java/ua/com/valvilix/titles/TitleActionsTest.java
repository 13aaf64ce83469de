/*
 * Robolectric tests of the per-title actions in the title lists: opening a row, rating, the
 * favourite, watchlist, seen and blacklist toggles, and adding a title to user lists. Each test
 * opens a drawer screen from MainActivity, waits for it to settle, clicks a row's buttons, and
 * then checks two things: the user's stored state on the test server (through state, has and
 * server.stored) and the look of the button. serverPage returns a screen's titles in row order, so
 * a row position gives the title id to check. Requests finish later, so every click is followed by
 * idle or await.
 */
package ua.com.valvilix.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.model.TitleSummary;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.SearchActivity;
import ua.com.valvilix.ui.TitleDetailActivity;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class TitleActionsTest extends TitlesBase {

    @Test
    public void aRowOpensItsTitlePageAndActionsAskForLogin() {
        MainActivity main = main();
        View list = open(main, R.id.nav_discover);
        settle(list);
        TitleSummary second = serverPage(type(0)).getData().get(1);
        row(list, 1).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(TitleDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(second.getSlug(), page.getStringExtra("extra.slug"));
        // Without a login, each of the four buttons starts LoginActivity instead of acting. Every
        // check takes the next started intent, so each click must produce exactly one.
        for (int button : new int[]{R.id.rate, R.id.favorite, R.id.watchlist, R.id.add_to_list}) {
            row(list, 1).findViewById(button).performClick();
            idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private int rating(int userId, int titleId) {
        JsonObject ratings = state(userId).getAsJsonObject("ratings");
        // Ratings are stored in a JSON object keyed by the title id as a string. A missing key
        // reads as 0, which is also what the test expects after a rating is removed.
        return ratings.has(String.valueOf(titleId)) ? ratings.get(String.valueOf(titleId)).getAsInt() : 0;
    }

    @Test
    public void ratingMarksSeenLeavesTheWatchlistAndVote11RemovesIt() {
        logIn(1, "anna@example.com");
        // With this preference on, rating a title also takes it off the watchlist. The watchlist
        // assertions below depend on that.
        Prefs.putBoolean(context, context.getString(R.string.pref_remove_from_watchlist_after_rate_key), true);
        View list = open(main(), R.id.nav_user_watchlist);
        settle(list);
        // The watchlist screen lists the server page for type(11), so that page's first title is
        // the one in row 0.
        int id = serverPage(type(11)).getData().get(0).getId();
        View row = row(list, 0);
        TextView value = row.findViewById(R.id.rateValue);
        row.findViewById(R.id.rate).performClick();
        idle();
        // Position 2 in that list is the vote 8, which the await below expects.
        choose(2); // R.array.vote: 10, 9, 8 ...
        // The rating is saved by a request that finishes later, so the test waits for both the
        // stored value and the row's value view.
        await(() -> rating(1, id) == 8 && value.getVisibility() == View.VISIBLE);
        assertTrue(has(1, "seen", id));
        assertFalse(has(1, "watchlist", id));
        assertEquals("8", value.getText().toString());
        // Once a title is rated, its rate button is replaced by the value view, and tapping the
        // value reopens the vote dialog.
        assertEquals(View.GONE, row.findViewById(R.id.rate).getVisibility());
        assertFalse(row.findViewById(R.id.watchlist).isSelected());
        assertEquals(context.getString(R.string.rated), ShadowToast.getTextOfLatestToast());

        // The dialog marks the rating given; its last choice, vote 11, removes it.
        value.performClick();
        idle();
        // The checked position is that of the current vote: 2 for the 8 given above.
        assertEquals(2, dialog().getListView().getCheckedItemPosition());
        // Position 10 is the dialog's last choice. After it the rating key is gone, so rating
        // reads 0, the rate button returns and the seen mark stays.
        choose(10);
        await(() -> rating(1, id) == 0 && value.getVisibility() == View.GONE);
        assertTrue(has(1, "seen", id));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate).getVisibility());
    }

    @Test
    public void ratingKeepsTheWatchlistWithThePreferenceOffAndNeedsARelease() {
        logIn(2, "bohdan@example.com");
        MainActivity main = main();
        View list = open(main, R.id.nav_user_watchlist);
        settle(list);
        int id = serverPage(type(11)).getData().get(0).getId();
        row(list, 0).findViewById(R.id.rate).performClick();
        idle();
        // Position 0 is the top vote, 10.
        choose(0);
        await(() -> rating(2, id) == 10 && row(list, 0).findViewById(R.id.rateValue).getVisibility() == View.VISIBLE);
        // This test never sets the remove-after-rate preference, so the title is still on the
        // watchlist after rating.
        assertTrue(has(2, "watchlist", id));
        assertTrue(row(list, 0).findViewById(R.id.watchlist).isSelected());

        // A title not yet released (Сім ключів, out in 25 days) is refused before any request.
        Navigator.openSearch(main, 1);
        // Robolectric only records the intent that Navigator starts, so the test builds
        // SearchActivity from it to use the search screen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_field)).setText("Сім ключів");
        View found = search.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        settle(found);
        row(found, 0).findViewById(R.id.rate).performClick();
        idle();
        assertEquals(context.getString(R.string.cant_rate_title), ShadowToast.getTextOfLatestToast());
        // The stored rating staying 0 shows the refusal happened on the device, before any rating
        // was saved.
        assertEquals(0, rating(2, 14));
    }

    /** The first row shown whose title the user has (not) rated. */
    private int rowRated(View list, List<TitleSummary> page, boolean rated) {
        // Only rows that are already laid out are searched, so p indexes both the shown rows and
        // the server page. If no shown row matches, the test fails instead of scrolling.
        for (int p = 0; p < rows(list).size(); p++) if ((page.get(p).getMyRating() != 0) == rated) return p;
        throw new AssertionError("no such row shown");
    }

    @Test
    public void favouriteWatchlistSeenAndBlacklistToggle() {
        logIn(1, "anna@example.com");
        // These two preferences make the seen and blacklist buttons appear in list rows. Without
        // them the visibility check fails for those kinds.
        Prefs.putBoolean(context, context.getString(R.string.pref_show_seenlist_in_list_btn), true);
        Prefs.putBoolean(context, context.getString(R.string.pref_show_blacklist_in_list_btn), true);
        View list = open(main(), R.id.nav_discover);
        settle(list);
        List<TitleSummary> page = serverPage(type(0)).getData();
        // An unrated row is used because a rated title cannot leave the seen list, and that would
        // block the seen toggle's second click.
        int p = rowRated(list, page, false), id = page.get(p).getId();
        String[] kinds = {"favorites", "watchlist", "seen", "blacklist"};
        int[] buttons = {R.id.favorite, R.id.watchlist, R.id.seenlist, R.id.blacklist};
        for (int i = 0; i < kinds.length; i++) {
            String kind = kinds[i];
            View button = row(list, p).findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            boolean was = has(1, kind, id);
            assertEquals(kind, was, button.isSelected());
            // Each button is clicked twice, to the opposite state and back. The server state ends
            // as it began, so the next kind starts from known data.
            for (boolean now : new boolean[]{!was, was}) {
                button.performClick();
                await(() -> has(1, kind, id) == now && button.isSelected() == now);
            }
        }
        // A rated title stays seen: taking it off the seen list is refused before any request.
        int r = rowRated(list, page, true), rated = page.get(r).getId();
        // The rated title is first put on the seen list if needed, so the click below is always an
        // attempt to remove it.
        View seen = row(list, r).findViewById(R.id.seenlist);
        if (!seen.isSelected()) {
            seen.performClick();
            await(() -> has(1, "seen", rated) && seen.isSelected());
        }
        seen.performClick();
        idle();
        assertEquals(context.getString(R.string.error_remove_rating_first), ShadowToast.getTextOfLatestToast());
        assertTrue(has(1, "seen", rated));
        assertTrue(seen.isSelected());
    }

    private List<Integer> items(int listId) {
        // Parses the server's stored JSON for one user list and returns its item ids in stored
        // order.
        JsonObject list = new JsonParser().parse(server.stored("list", listId)).getAsJsonObject();
        List<Integer> out = new ArrayList<>();
        list.getAsJsonArray("items").forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    /** Opens the add-to-list dialog of a row and waits for the user's lists. */
    private View addToList(MainActivity main, View list, int position, int lists) {
        row(list, position).findViewById(R.id.add_to_list).performClick();
        idle();
        // The dialog is found by the tag its fragment is shown under. Its lists load later, so
        // callers pass the expected count and the helper waits for that many rows.
        View form = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("TITLES_ADD_TO_LIST_DIALOG_TAG")).getView();
        RecyclerView shown = form.findViewById(R.id.lists);
        await(() -> shown.getChildCount() == lists);
        return form;
    }

    private static CheckBox listBox(View form, String title) {
        RecyclerView shown = form.findViewById(R.id.lists);
        // Only rows the RecyclerView has laid out are searched. A missing label ends the test with
        // an AssertionError naming the list.
        for (int i = 0; i < shown.getChildCount(); i++) {
            CheckBox box = shown.getChildAt(i).findViewById(R.id.checkbox);
            if (box.getText().toString().equals(title)) return box;
        }
        throw new AssertionError("no list " + title);
    }

    @Test
    public void addToListTicksUnticksAndItsBoxesActOnTheTitle() {
        logIn(1, "anna@example.com");
        MainActivity main = main();
        View list = open(main, R.id.nav_discover);
        settle(list);
        List<TitleSummary> page = serverPage(type(0)).getData();
        int p = rowRated(list, page, false), id = page.get(p).getId();
        View form = addToList(main, list, p, 2); // Anna's two title lists
        CheckBox best = listBox(form, "Найкращі українські фільми"); // list 1
        // The starting state is read from the server, not assumed, so the toggle test works
        // whichever way the title began.
        boolean was = items(1).contains(id);
        assertEquals(was, best.isChecked());
        for (boolean now : new boolean[]{!was, was}) {
            best.performClick();
            // The expected toast is the listed or unlisted string filled with the list's label.
            // Which one depends on the state this click leads to: ticking gives listed, unticking
            // gives unlisted.
            String toast = String.format(context.getString(now ? R.string.listed : R.string.unlisted), best.getText());
            await(() -> items(1).contains(id) == now && toast.equals(ShadowToast.getTextOfLatestToast()));
        }

        CheckBox seen = form.findViewById(R.id.seenlist), black = form.findViewById(R.id.blacklist);
        seen.performClick();
        // The title's starting seen state is not fixed, so the box is compared with the server
        // whichever way it flips.
        await(() -> has(1, "seen", id) == seen.isChecked());
        black.performClick();
        await(() -> has(1, "blacklist", id));
        black.performClick();
        await(() -> !has(1, "blacklist", id));
    }

    @Test
    public void createListMakesAListHoldingTheTitle() {
        logIn(1, "anna@example.com");
        MainActivity main = main();
        View list = open(main, R.id.nav_discover);
        settle(list);
        View form = addToList(main, list, 0, 2);
        form.findViewById(R.id.btnCreate).performClick();
        idle();
        AlertDialog create = dialog();
        EditText name = create.findViewById(R.id.name);
        // Counting the stored lists before the attempt lets the test show that the refused name
        // created none.
        int before = server.count("list");
        name.setText("  abc ");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A padded three-letter name is refused with the short-field error on the name view, and
        // the dialog stays open for another try.
        assertEquals(context.getString(R.string.error_field_short), name.getError().toString());
        assertTrue(create.isShowing());

        name.setText("Дивитися взимку");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.count("list") == before + 1 && !create.isShowing());
        assertEquals(context.getString(R.string.list_created), ShadowToast.getTextOfLatestToast());
        // The new list shows, ticked, the next time the dialog opens.
        form = addToList(main, list, 0, 3);
        // The dialog now loads three lists. The new one holds the row-0 title it was created from,
        // so its box is ticked.
        assertTrue(listBox(form, "Дивитися взимку").isChecked());
    }
}
