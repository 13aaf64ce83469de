/*
 * Exercises the lists screens against the stub server's seed data. It covers the all-lists screen
 * with filter, order, view toggle, refresh and paging, and the add-to-list dialog. It also covers
 * a user's, a title's and a person's lists, and votes with their counts and failures. The rest
 * covers the owner's edit and delete, answers arriving after a refresh, sharing and opening, and
 * opening a list's items. Rows are compared by their title text, which ends with the item count in
 * parentheses. Each test runs on a fresh server, so a list or vote one test adds never carries
 * into another.
 */
package ua.com.valvilix.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.dialog.AddToListDialogFragment;
import ua.com.valvilix.ui.EditListActivity;
import ua.com.valvilix.ui.ListDetailActivity;
import ua.com.valvilix.ui.ListsActivity;
import ua.com.valvilix.ui.ListsFragment;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PersonDetailActivity;

public class ListsTest extends ForumTest {
    /**
     * Seed titles as rows show them, with item counts in parentheses. L1 is list 1, L2 list 2 and
     * so on, matching the ids the tests use with stored, post and votes.
     */
    static final String L1 = "Найкращі українські фільми (5)", L2 = "Фантастика на вечір (6)", L3 = "Мої улюблені актори (4)",
            L4 = "Переглянути пізніше (2)", L5 = "Серіали для всієї родини (3)", L6 = "Режисери, за якими стежу (4)";

    @Test
    public void allListsFilterSortViewAndRefresh() throws Exception {
        MainActivity main = drawer(R.id.nav_lists);
        View lists = screen(main);
        // No session here, so this is what any visitor sees.
        RecyclerView rv = rows(lists);
        // newest first; the private list 4 shows to its owner only
        assertEquals(List.of(L6, L5, L3, L2, L1), texts(rv, R.id.title));
        assertEquals("Filters (5)", ((TextView) lists.findViewById(R.id.showFilterText)).getText().toString());

        // Filter entry 2 keeps two of the five lists, and order entry 1 then swaps them.
        choose(lists.findViewById(R.id.showFilter), 2);
        assertEquals(List.of(L6, L3), texts(rows(lists), R.id.title));
        choose(lists.findViewById(R.id.showOrder), 1);
        assertEquals(List.of(L3, L6), texts(rows(lists), R.id.title));

        // magazine -> title only -> grid -> magazine
        View toggle = lists.findViewById(R.id.toggleView);
        toggle.performClick();
        rv = rows(lists);
        // Title-only rows keep the extra text but drop the image.
        assertNotNull(row(rv, 0, R.id.extra));
        assertNull(row(rv, 0, R.id.image));
        toggle.performClick();
        rv = rows(lists);
        assertNull(row(rv, 0, R.id.extra));
        // The grid has more than one span; back in magazine mode there is exactly one.
        assertTrue(((GridLayoutManager) rv.getLayoutManager()).getSpanCount() > 1);
        toggle.performClick();
        rv = rows(lists);
        assertNotNull(row(rv, 0, R.id.image));
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());

        // A list made straight on the server by another user appears after a refresh. It passes
        // the chosen filter and lands last under the chosen order, with no items.
        assertEquals(200, post("olha@example.com", "lists?title=Actors&privacy=1&type=2"));
        ((ListsFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        assertEquals(List.of(L3, L6, "Actors (0)"), texts(rows(lists), R.id.title));
    }

    @Test
    public void theAddToListDialogLocksThePrivateListsToo() {
        logIn(1, "anna@example.com");
        ListsActivity host = Robolectric.buildActivity(ListsActivity.class).setup().get();
        AddToListDialogFragment add = AddToListDialogFragment.newInstance("title", 14, 0, false, false);
        add.show(host.getSupportFragmentManager(), "add");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rv = add.getView().findViewById(R.id.lists);
        await(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv, 800);
        // anna's title lists, newest first: 4 (private, holds title 14), then 1
        assertEquals(View.VISIBLE, row(rv, 0, R.id.locked).getVisibility());
        assertEquals(View.GONE, row(rv, 0, R.id.opened).getVisibility());
        assertEquals(View.GONE, row(rv, 1, R.id.locked).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1, R.id.opened).getVisibility());
    }

    @Test
    public void aUsersAPersonsAndATitlesLists() {
        logIn(1, "anna@example.com");
        // User 1's own lists, newest first, including the private L4.
        RecyclerView rv = rows(drawer(R.id.nav_user_lists));
        assertEquals(List.of(L4, L3, L1), texts(rv, R.id.title));
        // the lock marks the private list only
        assertEquals(View.VISIBLE, row(rv, 0, R.id.locked).getVisibility());
        assertEquals(View.GONE, row(rv, 1, R.id.locked).getVisibility());

        Intent title = new Intent().putExtra("extra.id", 2).putExtra("extra.title", "Northern Lights");
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, title).setup().get();
        // Opened for title 2, the screen shows only L2.
        assertEquals(List.of(L2), texts(rows(lists), R.id.title));

        Intent person = new Intent().putExtra("extra.slug", "maksym-doroshenko").putExtra("extra.id", 2);
        PersonDetailActivity page = Robolectric.buildActivity(PersonDetailActivity.class, person).setup().get();
        // The pager's adapter appears once the person's page has loaded. Page 2 is then selected
        // and its lists fragment is looked up among the fragments.
        await(() -> page.findViewById(R.id.container) != null && ((ViewPager) page.findViewById(R.id.container)).getAdapter() != null);
        ((ViewPager) page.findViewById(R.id.container)).setCurrentItem(2);
        ListsFragment inLists = null;
        // If there are several ListsFragments, the last one wins.
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof ListsFragment) inLists = (ListsFragment) f;
        assertEquals(List.of(L3), texts(rows(inLists.getView()), R.id.title));
    }

    @Test
    public void pagingLoadsTheNextPageAtTheEnd() throws Exception {
        // 20 new lists plus the 5 visible seed lists make 25 rows, so the second page holds 5 and
        // row 24 is the oldest, L1.
        for (int i = 0; i < 20; i++) assertEquals(200, post("bohdan@example.com", "lists?title=L" + i + "&privacy=1&type=1"));
        RecyclerView rv = pageToEnd(screen(drawer(R.id.nav_lists)), 25);
        assertEquals(L1, texts(rv, R.id.title).get(24));
    }

    @Test
    public void thumbsUpAndDownAndTakenBack() {
        logIn(2, "bohdan@example.com");
        View lists = screen(drawer(R.id.nav_lists));
        // list 1 (the 5th row): 14 likes, 1 dislike, no vote of this user
        tap(lists, R.id.thumb_up, 1, "15", "1");
        tap(lists, R.id.thumb_up, 0, "14", "1");
        tap(lists, R.id.thumb_down, -1, "14", "2");
        tap(lists, R.id.thumb_down, 0, "14", "1");
    }

    /** Taps a thumb of list 1; the server then holds the user's vote, and the row shows its counts and choice. */
    private void tap(View lists, int thumb, int vote, String likes, String dislikes) {
        row(rows(lists), 4, thumb).performClick();
        // For a vote, the server's state for user 2 must hold "list:1": with that vote; for 0, no
        // list:1 key at all. Both of the row's counts must also match.
        await(() -> server.userState(2).contains("\"list:1\":" + vote) == (vote != 0) && server.userState(2).contains("list:1") == (vote != 0)
                && texts(rows(lists), R.id.thumb_up).get(4).equals(likes) && texts(rows(lists), R.id.thumb_down).get(4).equals(dislikes));
        // The selected thumb mirrors the vote, so 0 leaves both unselected.
        assertEquals(vote == 1, row(rows(lists), 4, R.id.thumb_up).isSelected());
        assertEquals(vote == -1, row(rows(lists), 4, R.id.thumb_down).isSelected());
    }

    @Test
    public void aVoteOnAListGoneFromTheServerShowsTheErrorAndKeepsTheRow() throws Exception {
        logIn(2, "bohdan@example.com");
        View lists = screen(drawer(R.id.nav_lists));
        View up = row(rows(lists), 4, R.id.thumb_up);
        // The owner deletes list 1 after its row was drawn, so the vote is answered with a 404.
        assertEquals(200, post("anna@example.com", "lists/1/delete"));
        up.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(up.getContext().getString(R.string.error_http_404), ShadowToast.getTextOfLatestToast());
        // After the error the thumb is enabled again, and the row keeps its old count and
        // selection.
        assertTrue(up.isEnabled());
        assertEquals("14", texts(rows(lists), R.id.thumb_up).get(4));
        assertFalse(row(rows(lists), 4, R.id.thumb_up).isSelected());
    }

    @Test
    public void ownerEditsAList() {
        logIn(1, "anna@example.com");
        MainActivity main = drawer(R.id.nav_user_lists);
        // Row 0 of user 1's lists is the private L4, edited through its more menu.
        menu(row(rows(main), 0, R.id.more), R.id.edit);
        forResult(main, EditListActivity.class, edit -> {
            assertTrue(((CheckBox) edit.findViewById(R.id.private_list)).isChecked());
            ((EditText) edit.findViewById(R.id.title)).setText("Watch soon");
            ((EditText) edit.findViewById(R.id.body)).setText("For the weekend");
            ((CheckBox) edit.findViewById(R.id.private_list)).setChecked(false);
            shadowOf(edit).clickMenuItem(R.id.nav_send);
        });
        RecyclerView rv = rows(main);
        // The row is retitled, keeps its 2 items and has lost its lock.
        assertEquals(List.of("Watch soon (2)", L3, L1), texts(rv, R.id.title));
        assertEquals(View.GONE, row(rv, 0, R.id.locked).getVisibility());
        rv.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Opening the row passes the edited body and privacy on, matching what the server stored.
        assertEquals("For the weekend", open.getStringExtra("extra.body"));
        assertEquals(1, open.getIntExtra("extra.privacy", 0));
        String stored = server.stored("list", 4);
        assertTrue(stored, stored.contains("\"title\":\"Watch soon\"") && stored.contains("\"body\":\"For the weekend\"") && stored.contains("\"privacy\":1"));
    }

    @Test
    public void editRefusesAnEmptyTitleAndSendsNothingUnchanged() {
        logIn(1, "anna@example.com");
        Intent intent = new Intent().putExtra("extra.id", 3).putExtra("extra.title", "Actors").putExtra("extra.body", "").putExtra("extra.privacy", 1);
        EditListActivity edit = Robolectric.buildActivity(EditListActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.title)).setText("  ");
        shadowOf(edit).clickMenuItem(R.id.nav_send);
        assertEquals("This field is required", ((EditText) edit.findViewById(R.id.title)).getError().toString());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.title)).setText("Actors");
        shadowOf(edit).clickMenuItem(R.id.nav_send);
        assertTrue(edit.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertTrue(server.stored("list", 3).contains("Мої улюблені актори"));
    }

    @Test
    public void ownerDeletesAListAfterTheConfirmation() {
        logIn(1, "anna@example.com");
        MainActivity main = drawer(R.id.nav_user_lists);
        // Row 1 of user 1's lists is L3, list 3.
        menu(row(rows(main), 1, R.id.more), R.id.delete);
        assertEquals("Delete this list?", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is gone from the server first; then the adapter shrinks to 3 items, two rows
        // and the footer.
        await(() -> server.stored("list", 3) == null);
        await(() -> screen(main).<RecyclerView>findViewById(R.id.post_list_recycler_view).getAdapter().getItemCount() == 3);
        assertEquals(List.of(L4, L1), texts(rows(main), R.id.title));
        // Five of the six seed lists remain.
        assertEquals(5, server.count("list"));
    }

    @Test
    public void aDeleteAnsweredAfterARefreshTakesOffItsOwnRow() throws Exception {
        logIn(1, "anna@example.com");
        MainActivity main = drawer(R.id.nav_user_lists);
        menu(row(rows(main), 1, R.id.more), R.id.delete);
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the button sends the delete
        while (server.stored("list", 3) != null) Thread.sleep(10);   // deleted, the answer not yet read
        ((ListsFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        await(() -> screen(main).<RecyclerView>findViewById(R.id.post_list_recycler_view).getAdapter().getItemCount() == 3);
        assertEquals(List.of(L4, L1), texts(rows(main), R.id.title));
    }

    @Test
    public void aVoteAnsweredAfterARefreshCountsOnItsOwnRow() throws Exception {
        logIn(2, "bohdan@example.com");
        MainActivity main = drawer(R.id.nav_lists);
        row(rows(screen(main)), 4, R.id.thumb_up).performClick();
        while (!server.userState(2).contains("\"list:1\":1")) Thread.sleep(10);   // voted, the answer not yet read
        Thread.sleep(200);
        ((ListsFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        // More than five items means the reloaded rows and the footer are back.
        await(() -> rows(screen(main)).getAdapter().getItemCount() > 5);
        // List 1's reloaded row shows the vote that was answered after the refresh.
        assertEquals("15", texts(rows(screen(main)), R.id.thumb_up).get(4));
    }

    @Test
    public void othersShareOrOpenAndMustLogInToVote() {
        MainActivity main = drawer(R.id.nav_lists);
        RecyclerView rv = rows(main);
        // Without a session, a list offers only share and open.
        assertEquals(List.of(R.id.share, R.id.open), entries(row(rv, 3, R.id.more)));
        menu(row(rv, 3, R.id.more), R.id.share);
        assertEquals("share https://films.example/lists/2-sci-fi-evening", sharedOrOpened(main));
        menu(row(rv, 3, R.id.more), R.id.open);
        assertEquals(Intent.ACTION_VIEW + " https://films.example/lists/2-sci-fi-evening", sharedOrOpened(main));
        // A vote without a session starts the login screen and leaves list 2's likes at 10 on the
        // server.
        row(rv, 3, R.id.thumb_up).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.stored("list", 2).contains("\"likes\":10"));
    }

    @Test
    public void aRowOpensTheListWithItsItems() {
        MainActivity main = drawer(R.id.nav_lists);
        RecyclerView rv = rows(main);
        // Child 3 is L2, a list of titles, and child 2 is L3, a list of persons. Each opens
        // ListDetailActivity with its items, 6 and 4 rows.
        rv.getChildAt(3).performClick();
        ListDetailActivity titles = Robolectric.buildActivity(ListDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Фантастика на вечір", titles.getTitle().toString());
        assertEquals(6, texts(rows(titles.getSupportFragmentManager().getFragments().get(0).getView()), R.id.title).size());
        rv.getChildAt(2).performClick();
        ListDetailActivity persons = Robolectric.buildActivity(ListDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(4, texts(rows(persons.getSupportFragmentManager().getFragments().get(0).getView()), R.id.title).size());
    }
}
