/*
 * Robolectric tests of the forum thread list, run against the stub server: filtering, ordering,
 * refresh, the view toggle, paging, creating, deleting, sharing and opening threads. Each test
 * reaches the list through the drawer helpers of ForumTest. It changes state either through the UI
 * or by posting straight to the server, then reads the row titles back. The expected lists rely on
 * four seeded threads that show in T1..T4 order, and on the seeded thread and comment counts kept
 * by the server.
 */
package ua.com.valvilix.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.ui.CommentsActivity;
import ua.com.valvilix.ui.CreateThreadActivity;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.ThreadListFragment;

public class ThreadsTest extends ForumTest {
    /**
     * Seeded thread titles in their default list order; several assertions compare the whole list
     * against these, so changing the seed's titles or order breaks them.
     */
    static final String T1 = "Що подивитися на вихідних?", T2 = "Обговорення: «Код доступу», 2 сезон", T3 = "Пропозиції щодо сайту",
            T4 = "Архів: старі теми";

    @Test
    public void forumFilterSortViewAndRefresh() throws Exception {
        MainActivity main = drawer(R.id.nav_forum);
        View forum = screen(main);
        assertEquals(List.of(T1, T2, T3, T4), texts(rows(forum), R.id.title));
        choose(forum.findViewById(R.id.showFilter), 3);
        assertEquals(List.of(T2), texts(rows(forum), R.id.title));
        choose(forum.findViewById(R.id.showFilter), 0);
        // The thread is posted straight to the server, bypassing the screen, so the list shows it
        // only after the explicit onRefresh below.
        assertEquals(200, post("olha@example.com", "threads?title=New&body=Hello%20all&type=2"));
        ((ThreadListFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        // The default order puts the newest thread first; order option 1 moves it to the end,
        // behind the four seeded threads.
        assertEquals(List.of("New", T1, T2, T3, T4), texts(rows(forum), R.id.title));
        choose(forum.findViewById(R.id.showOrder), 1);
        assertEquals(List.of(T1, T2, T3, T4, "New"), texts(rows(forum), R.id.title));

        // magazine (with the author's picture) <-> title only; the choice stays for the next visit
        assertNotNull(row(rows(forum), 0, R.id.image));
        forum.findViewById(R.id.toggleView).performClick();
        assertNull(row(rows(forum), 0, R.id.image));
        // Opening the forum again from the drawer builds a fresh screen, which must still be in
        // title-only mode, so the toggle's choice is stored rather than held by the view.
        View again = screen(drawer(R.id.nav_forum));
        assertNull(row(rows(again), 0, R.id.image));
        again.findViewById(R.id.toggleView).performClick();
        assertNotNull(row(rows(again), 0, R.id.image));
    }

    @Test
    public void pagingLoadsTheNextPageAtTheEnd() throws Exception {
        // Twenty new threads plus the four seeded give 24 rows, more than one page. The oldest
        // seeded thread, T4, can then only appear at index 23 once the next page has loaded.
        for (int i = 0; i < 20; i++) assertEquals(200, post("bohdan@example.com", "threads?title=T" + i + "&body=text&type=1"));
        RecyclerView rv = pageToEnd(screen(drawer(R.id.nav_forum)), 24);
        assertEquals(T4, texts(rv, R.id.title).get(23));
    }

    @Test
    public void aLoggedInUserCreatesAThread() {
        logIn(1, "anna@example.com");
        MainActivity main = drawer(R.id.nav_forum);
        rows(main);
        screen(main).findViewById(R.id.fab).performClick();
        forResult(main, CreateThreadActivity.class, create -> {
            ((EditText) create.findViewById(R.id.title)).setText("Best finales");
            ((EditText) create.findViewById(R.id.body)).setText("Which series ended well?");
            shadowOf(create).clickMenuItem(R.id.nav_send);
        });
        assertEquals("Best finales", texts(rows(main), R.id.title).get(0));
        assertEquals(5, server.count("thread"));
        // The new thread is the fifth one stored, and its record carries the id of the logged-in
        // user 1.
        assertTrue(server.stored("thread", 5).contains("\"user\":1"));
    }

    @Test
    public void createRefusesEmptyFieldsAndNeedsALogin() {
        MainActivity main = drawer(R.id.nav_forum);
        rows(main);
        screen(main).findViewById(R.id.fab).performClick();
        // Logged out, the create button starts the login screen instead of the create form.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn(1, "anna@example.com");
        // The form is built directly, so only its own validation is checked and no result goes
        // back to a list.
        CreateThreadActivity create = Robolectric.buildActivity(CreateThreadActivity.class).setup().get();
        EditText title = create.findViewById(R.id.title), body = create.findViewById(R.id.body);
        body.setText("Text");
        shadowOf(create).clickMenuItem(R.id.nav_send);
        assertEquals("This field is required", title.getError().toString());
        title.setText("Title");
        body.setText("   ");
        shadowOf(create).clickMenuItem(R.id.nav_send);
        // A body of spaces counts as too short, not as empty; the form stays open and the server
        // still holds its four threads.
        assertEquals("Too short", body.getError().toString());
        assertFalse(create.isFinishing());
        assertEquals(4, server.count("thread"));
    }

    @Test
    public void theAuthorDeletesAThreadAfterTheConfirmation() {
        logIn(1, "anna@example.com");
        MainActivity main = drawer(R.id.nav_forum);
        RecyclerView rv = rows(main);
        // Row 0 is not this user's thread, so its menu has no delete entry; row 1 is the user's
        // own thread with id 2.
        assertFalse(entries(row(rv, 0, R.id.more)).contains(R.id.delete));
        menu(row(rv, 1, R.id.more), R.id.delete);
        assertEquals("Delete this thread?", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.stored("thread", 2) == null);
        // The adapter ends with four items for the three remaining titles, so the count waits for
        // the rebuilt list rather than only the server.
        await(() -> screen(main).<RecyclerView>findViewById(R.id.post_list_recycler_view).getAdapter().getItemCount() == 4);
        assertEquals(List.of(T1, T3, T4), texts(rows(main), R.id.title));
        // Deleting the thread must leave exactly 15 comments stored, which ties this check to the
        // seeded comments.
        assertEquals(15, server.count("comment"));
    }

    @Test
    public void aDeleteAnsweredAfterARefreshTakesOffItsOwnRow() throws Exception {
        logIn(1, "anna@example.com");
        MainActivity main = drawer(R.id.nav_forum);
        menu(row(rows(main), 1, R.id.more), R.id.delete);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the button sends the delete
        while (server.stored("thread", 2) != null) Thread.sleep(10);   // deleted, the answer not yet read
        ((ThreadListFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent)).onRefresh();
        await(() -> screen(main).<RecyclerView>findViewById(R.id.post_list_recycler_view).getAdapter().getItemCount() == 4);
        assertEquals(List.of(T1, T3, T4), texts(rows(main), R.id.title));
    }

    @Test
    public void shareOrOpenAThread() {
        MainActivity main = drawer(R.id.nav_forum);
        RecyclerView rv = rows(main);
        menu(row(rv, 0, R.id.more), R.id.share);
        // sharedOrOpened reports the action and the URL of the started intent: share for the share
        // entry, ACTION_VIEW for the open entry.
        assertEquals("share https://filmcatalog.example/forum/threads/1-weekend", sharedOrOpened(main));
        menu(row(rv, 0, R.id.more), R.id.open);
        assertEquals(Intent.ACTION_VIEW + " https://filmcatalog.example/forum/threads/1-weekend", sharedOrOpened(main));
    }

    @Test
    public void aRowOpensTheThreadWithItsComments() {
        MainActivity main = drawer(R.id.nav_forum);
        rows(main).getChildAt(0).performClick();
        // The intent the row click started is replayed into a real CommentsActivity, whose title
        // must be the clicked thread's.
        CommentsActivity thread = Robolectric.buildActivity(CommentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(T1, thread.getTitle().toString());
        RecyclerView comments = screen(thread).findViewById(R.id.comment_list_recycler_view);
        // Comments arrive asynchronously; once at least four are present, the first body must be
        // the thread's opening comment.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() >= 4);
        assertEquals("Порадьте щось легке на суботу.", texts(layout(comments, 6000), R.id.body).get(0));
    }
}
