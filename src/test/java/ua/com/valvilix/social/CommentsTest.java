/*
 * Exercises comment threads and the comment lists embedded in the post, list and user screens
 * against a stub server: loading, adding and replying, the author's edits and deletes, votes,
 * sharing, and empty or refused input. Screens are built straight from intents carrying the extras
 * that the app's own launchers pass, then read through small static helpers that find the comment
 * RecyclerView by id and reach its rows through Ui.row. Results on the server are checked through
 * the stub's stored records, counted by type or fetched by id, and through its per-user state; the
 * count stays 17 when nothing is added, and new comments get ids 18 and 19.
 */
package ua.com.valvilix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.CommentsActivity;
import ua.com.valvilix.ui.EditCommentActivity;
import ua.com.valvilix.ui.ListDetailActivity;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PostDetailActivity;
import ua.com.valvilix.util.Prefs;

public class CommentsTest extends StubServerTest {

    /** The thread screen as ThreadListFragment opens it. */
    private CommentsActivity thread(int id) {
        // Fills the id and title extras, then waits for at least one comment, so callers can read
        // rows straight away.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        i.putExtra("extra.id", id);
        i.putExtra("extra.title", "thread " + id);
        CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class, i).setup().get();
        await(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.comment_list_recycler_view);
    }

    private static int count(Activity a) {
        // Returns -1 when the activity has no comment list yet, so await conditions can run before
        // the list is inflated without throwing.
        return list(a) == null ? -1 : list(a).getAdapter().getItemCount();
    }

    /** A view of a comment row. */
    private static <T extends View> T at(Activity a, int position, int id) {
        // The generic return type lets callers assign to TextView or View without a cast; the
        // unchecked cast only fails at the call site if the id names another kind of view.
        return Ui.row(list(a), position).findViewById(id);
    }

    private static String text(Activity a, int position, int id) {
        return ((TextView) at(a, position, id)).getText().toString();
    }

    /**
     * Opens a row's overflow popup and then chooses the item by id through popup.
     */
    private static void menu(Activity a, int position, int item) {
        at(a, position, R.id.more).performClick();
        popup(item);
    }

    /**
     * Fills the add field and taps send; every screen that embeds the comment form is driven
     * through this same path.
     */
    private static void comment(Activity a, String text) {
        ((EditText) a.findViewById(R.id.comment_add_body)).setText(text);
        a.findViewById(R.id.comment_add_button).performClick();
    }

    /**
     * Reads one property of the stored comment with this id; a top-level comment has parent 0.
     */
    private String field(int comment, String name) {
        return Ui.json(server.stored("comment", comment), name);
    }

    @Test
    public void threadCommentsLoadAndLoggedOutTheLoginShows() {
        CommentsActivity a = thread(1);
        assertEquals(4, count(a));
        assertEquals("Або «Паперові крила», якщо з дітьми.", text(a, 3, R.id.body));
        // Logged out, a login button replaces the form, and tapping it starts LoginActivity.
        assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.comment_add_body).getVisibility());
        a.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), Ui.started().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserAddsACommentAndRepliesToOne() {
        logIn(1, "anna@example.com");
        CommentsActivity a = thread(2);
        comment(a, "Мені сподобалось");
        await(() -> count(a) == 3);
        // The new top-level comment is stored as id 18 with parent 0, and the list grows from 2 to
        // 3.
        assertEquals("Мені сподобалось 0", field(18, "body") + " " + field(18, "parent"));

        // Reply: the banner shows the comment; its X takes the reply back.
        TextView banner = a.findViewById(R.id.replyToText);
        at(a, 1, R.id.reply).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Неочікувано, чекаю продовження.", banner.getText().toString());
        a.findViewById(R.id.replyToRemove).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        at(a, 1, R.id.reply).performClick();
        comment(a, "Так, і я");
        await(() -> count(a) == 4);
        // The reply was sent after row 1 was chosen again, so its parent is 6, that row's comment;
        // afterwards the banner hides and the field is emptied.
        assertEquals("6", field(19, "parent"));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("", ((EditText) a.findViewById(R.id.comment_add_body)).getText().toString());
    }

    @Test
    public void aCommentAnsweredAfterTheScreenClosedIsKeptQuietly() {
        logIn(1, "anna@example.com");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("extra.id", 2);
        // Built through a controller so the test can destroy the activity while the add request is
        // still on its way.
        ActivityController<CommentsActivity> c = Robolectric.buildActivity(CommentsActivity.class, i).setup();
        await(() -> count(c.get()) > 0);
        View add = c.get().findViewById(R.id.comment_add_button);
        comment(c.get(), "Мені сподобалось");
        // The screen is destroyed before the answer arrives; the await then needs the send button
        // enabled again, and the comment must still be stored.
        c.pause().stop().destroy();
        await(add::isEnabled);
        assertEquals("Мені сподобалось", field(18, "body"));
    }

    @Test
    public void commentsOnAPostAListAndAUser() {
        logIn(1, "anna@example.com");
        // A post opened by its slug only (as the title and person pages open it).
        Intent p = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        p.putExtra("extra.slug", "post-1");
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, p).setup().get();
        // The post is known only by its slug, yet the new comment is stored against object posts
        // with object_id 1.
        await(() -> count(post) == 2);
        comment(post, "Про пост");
        await(() -> count(post) == 3);
        assertEquals("posts 1", field(18, "object") + " " + field(18, "object_id"));

        Intent l = new Intent(RuntimeEnvironment.getApplication(), ListDetailActivity.class);
        l.putExtra("extra.id", 2);
        l.putExtra("extra.type", 1);
        // A list detail screen takes an id and a type extra; its comment is stored against object
        // lists with the list's id 2.
        ListDetailActivity lst = Robolectric.buildActivity(ListDetailActivity.class, l).setup().get();
        await(() -> count(lst) == 1);
        comment(lst, "Про список");
        await(() -> count(lst) == 2);
        assertEquals("lists 2", field(19, "object") + " " + field(19, "object_id"));

        // A user's comments, newest first, read-only: no form, no login button, no reply.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_user_comments));
        // The user comments screen shows 10 rows, newest first, so the comment just added on the
        // list is at position 0.
        await(() -> count(main) == 10);
        assertEquals("Про список", text(main, 0, R.id.body));
        assertEquals(View.GONE, at(main, 0, R.id.reply).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.comment_add_body).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void aPostsCommentFormComesBackWithItsTab() {
        logIn(1, "anna@example.com");
        Intent p = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        p.putExtra("extra.slug", "post-2").putExtra("extra.id", 2);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, p).setup().get();
        // The tabs exist only after the post has loaded; there are four, and tab 1 holds the
        // comments.
        await(() -> post.findViewById(R.id.tabs) != null && ((TabLayout) post.findViewById(R.id.tabs)).getTabCount() == 4);
        ((TabLayout) post.findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> count(post) == 1);
        // As the pager does with a page out of reach: its view goes, and comes back with the page.
        FragmentManager fm = post.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the comments page.
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.container + ":1");
        // Detach drops the page's view but keeps the fragment, and attach builds the view again;
        // commitNow applies each step at once, so the view really is gone in between.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        Ui.idle();
        // After reattaching, the list must be filled again and the form shown, and posting from it
        // must still work.
        assertEquals(1, count(post));
        assertEquals(View.VISIBLE, post.findViewById(R.id.comment_add_body).getVisibility());
        comment(post, "Знову тут");
        await(() -> count(post) == 2);
    }

    @Test
    public void theAuthorEditsAComment_unchangedTextCancels() {
        logIn(1, "anna@example.com");
        CommentsActivity a = thread(2);
        menu(a, 0, R.id.edit);
        // The edit item starts EditCommentActivity; the same intent then builds two separate edit
        // screens.
        Intent edit = Ui.started();
        assertEquals(EditCommentActivity.class.getName(), edit.getComponent().getClassName());

        EditCommentActivity same = Robolectric.buildActivity(EditCommentActivity.class, edit).setup().get();
        shadowOf(same).clickMenuItem(R.id.nav_send);
        // Sending the text unchanged ends the screen with RESULT_CANCELED, so nothing is saved.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
        assertTrue(same.isFinishing());

        EditCommentActivity e = Robolectric.buildActivity(EditCommentActivity.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.body)).setText("  ");
        shadowOf(e).clickMenuItem(R.id.nav_send);
        // Whitespace-only text keeps the screen open.
        assertFalse(e.isFinishing());
        ((EditText) e.findViewById(R.id.body)).setText("Фінал чудовий");
        shadowOf(e).clickMenuItem(R.id.nav_send);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // Results aren't passed between activities built on their own, so the edit's result intent
        // is handed to the thread screen by hand; the awaits then check both stored comment 5 and
        // row 0.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        await(() -> "Фінал чудовий".equals(field(5, "body")));
        await(() -> "Фінал чудовий".equals(text(a, 0, R.id.body)));
    }

    @Test
    public void theAuthorDeletesACommentAfterTheConfirmation() {
        logIn(1, "anna@example.com");
        CommentsActivity a = thread(1);
        menu(a, 1, R.id.delete);
        Ui.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining the confirmation deletes nothing, so all 17 comments remain.
        assertEquals(17, server.count("comment"));
        menu(a, 1, R.id.delete);
        Ui.dialogButton(Ui.YES);
        // Confirming deletes comment 2 on row 1 and the list drops to 3; since it isn't the first
        // comment, the screen stays open.
        await(() -> count(a) == 3);
        assertNull(server.stored("comment", 2));
        assertFalse(a.isFinishing());
    }

    @Test
    public void deletingTheFirstCommentOnTheThreadScreenClosesIt() {
        logIn(1, "anna@example.com");
        CommentsActivity a = thread(2);
        menu(a, 0, R.id.delete);
        Ui.dialogButton(Ui.YES);
        // Deleting row 0 removes the whole of thread 2 from the server and finishes the screen.
        await(a::isFinishing);
        assertNull(server.stored("thread", 2));
    }

    @Test
    public void thumbsUpAndDownAndTakingThemBack() {
        logIn(1, "anna@example.com");
        CommentsActivity a = thread(1);
        at(a, 0, R.id.thumb_up).performClick();
        await(() -> at(a, 0, R.id.thumb_up).isSelected());
        // The user state is matched as raw text: an up vote shows as 1 and a down vote as -1 under
        // the comment's key, and a vote taken back leaves no key at all.
        assertTrue(server.userState(1).contains("\"comment:1\":1"));
        assertEquals("1", text(a, 0, R.id.thumb_up));
        at(a, 0, R.id.thumb_up).performClick();
        await(() -> !at(a, 0, R.id.thumb_up).isSelected());
        assertFalse(server.userState(1).contains("comment:1"));
        at(a, 0, R.id.thumb_down).performClick();
        // This time the wait is on the down count, 1 → 2, rather than on the selection.
        await(() -> "2".equals(text(a, 0, R.id.thumb_down)));
        assertTrue(server.userState(1).contains("\"comment:1\":-1"));
        at(a, 0, R.id.thumb_down).performClick();
        await(() -> !server.userState(1).contains("comment:1"));
    }

    @Test
    public void shareAndOpenTheCommentsLink() {
        CommentsActivity a = thread(1);
        menu(a, 2, R.id.share);
        Intent share = Ui.started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link for row 2 is the thread's link plus that comment's anchor; the chooser's inner
        // intent carries it as text, and open sends it as data.
        assertEquals("https://films.example/threads/1-weekend#comment_3", share.getStringExtra(Intent.EXTRA_TEXT));
        menu(a, 2, R.id.open);
        assertEquals("https://films.example/threads/1-weekend#comment_3", Ui.started().getDataString());
    }

    @Test
    public void emptyOrRefusedCommentsAddNothing_loggedOutVotesOpenTheLogin() {
        logIn(1, "anna@example.com");
        CommentsActivity closed = thread(4);
        // A blank body is turned down on the device, with an error set on the field.
        comment(closed, "   ");
        assertTrue(((EditText) closed.findViewById(R.id.comment_add_body)).getError() != null);
        comment(closed, "Ще одна відповідь");
        // The server refuses the reply on thread 4 and a toast shows; nothing is stored, the list
        // keeps its one row and the button is enabled again.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(17, server.count("comment"));
        assertEquals(1, count(closed));
        assertTrue(closed.findViewById(R.id.comment_add_button).isEnabled());

        Prefs.putString(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "");
        // Once the token preference is overwritten, a thumb tap starts LoginActivity instead of
        // voting, which is checked at once.
        at(closed, 0, R.id.thumb_up).performClick();
        assertEquals(LoginActivity.class.getName(), Ui.started().getComponent().getClassName());
    }
}
