/*
 * Exercises the reviews screen from both ways into it: from a title page, with the title's name,
 * id and rating as extras, and from the drawer, listing the logged-in user's own reviews. The
 * helpers build a screen and wait for a given row count, read trimmed row texts through Ui.row,
 * and submit the edit screen by filling title and body and pressing its send item. The edit screen
 * is built as a separate activity, so its result is handed back to the reviews screen with
 * receiveResult. After that the tests check both the list and the records that server holds.
 */
package ua.com.valvilix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.EditReviewActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.ReviewsActivity;

public class ReviewsTest extends StubServerTest {

    /** The reviews screen as the title page opens it. */
    private ReviewsActivity title(int id, int reviews) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReviewsActivity.class);
        i.putExtra("extra.title", "title " + id);
        i.putExtra("extra.id", id);
        i.putExtra("extra.rating", 0);
        ReviewsActivity a = Robolectric.buildActivity(ReviewsActivity.class, i).setup().get();
        // The caller states how many reviews the title has, so a wrong count fails in the wait
        // instead of reading a list that is still filling.
        await(() -> list(a) != null && list(a).getAdapter().getItemCount() == reviews);
        return a;
    }

    /** The logged-in user's reviews, as the drawer opens them. */
    private MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's drawer handler directly, as a tap on the item would; the list may
        // still be loading, so callers wait on it afterwards.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_user_reviews));
        return main;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.reviewsRecyclerView);
    }

    private static String text(Activity a, int position, int id) {
        // Trimming lets counters and titles compare as bare text, e.g. the thumb-up counter read
        // as "6".
        return ((TextView) Ui.row(list(a), position).findViewById(id)).getText().toString().trim();
    }

    /**
     * Both fields are set before the click, so the send handler validates exactly these values; a
     * blank title or an empty body leaves the screen open with an error on that field.
     */
    private static void send(EditReviewActivity e, String title, String body) {
        ((EditText) e.findViewById(R.id.title)).setText(title);
        ((EditText) e.findViewById(R.id.body)).setText(body);
        shadowOf(e).clickMenuItem(R.id.nav_send);
    }

    @Test
    public void aTitlesReviewsLoadAndTheUserAddsOne_emptyFieldsRefused() {
        logIn(1, "anna@example.com");
        ReviewsActivity a = title(2, 1);
        assertEquals("Найкраща фантастика десятиліття", text(a, 0, R.id.review_title));
        assertEquals(View.VISIBLE, Ui.row(list(a), 0).findViewById(R.id.hasSpoilers).getVisibility());
        a.findViewById(R.id.fabAddReview).performClick();
        Intent add = Ui.started();
        // Adding passes the title id under titles.id, while editing, in the next test, passes the
        // review id under extra.id.
        assertEquals(2, add.getIntExtra("titles.id", 0));

        EditReviewActivity e = Robolectric.buildActivity(EditReviewActivity.class, add).setup().get();
        // A title of a single space is refused just as an empty body is, as the two error checks
        // show.
        send(e, " ", "Текст");
        assertTrue(((EditText) e.findViewById(R.id.title)).getError() != null);
        send(e, "Заголовок", "");
        assertTrue(((EditText) e.findViewById(R.id.body)).getError() != null);
        assertFalse(e.isFinishing());
        // Five reviews exist at the start and the refused sends must not add one, so the accepted
        // send creates record 6, which is what is read below.
        assertEquals(5, server.count("review"));
        ((CheckBox) e.findViewById(R.id.hasSpoilers)).setChecked(true);
        send(e, "Моя рецензія", "Про сигнал і станцію.");
        await(e::isFinishing);
        assertEquals("Про сигнал і станцію.", Ui.json(server.stored("review", 6), "body"));
        assertEquals("true", Ui.json(server.stored("review", 6), "spoilers"));
        // Both activities were built separately, so the edit screen's result is delivered to the
        // reviews screen by hand before its list is expected to grow.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        await(() -> list(a).getAdapter().getItemCount() == 2);
        // The new review lands at position 1, after the one review the title already had.
        assertEquals("Моя рецензія", text(a, 1, R.id.review_title));
    }

    @Test
    public void theAuthorEditsAndDeletesTheirReview() {
        logIn(1, "anna@example.com");
        ReviewsActivity a = title(1, 2);
        a.findViewById(R.id.fabEditReview).performClick();
        Intent edit = Ui.started();
        assertEquals(1, edit.getIntExtra("extra.id", 0));
        EditReviewActivity same = Robolectric.buildActivity(EditReviewActivity.class, edit).setup().get();
        // Sending without changing anything is expected to end with RESULT_CANCELED, not with a
        // write.
        shadowOf(same).clickMenuItem(R.id.nav_send);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

        // A second edit screen is built from the same intent because the first one has already
        // been sent.
        EditReviewActivity e = Robolectric.buildActivity(EditReviewActivity.class, edit).setup().get();
        send(e, "Тепло, чесно і довго", "Фільм про дім.");
        await(e::isFinishing);
        assertEquals("Тепло, чесно і довго", Ui.json(server.stored("review", 1), "title"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // Idling lets the list react to the delivered result before the edited row is read.
        Ui.idle();
        assertEquals("Фільм про дім.", text(a, 1, R.id.review_content));

        // From the user's own reviews (newest first): delete the first after the confirmation.
        MainActivity main = mine();
        await(() -> list(main) != null && list(main).getAdapter().getItemCount() == 2);
        Ui.row(list(main), 0).findViewById(R.id.more).performClick();
        popup(R.id.delete);
        Ui.dialogButton(Ui.YES);
        await(() -> list(main).getAdapter().getItemCount() == 1);
        // Review 1 is the one deleted, so only the user's other review remains at the top of the
        // list.
        assertNull(server.stored("review", 1));
        assertEquals("Серіал, що лікує", text(main, 0, R.id.review_title));
    }

    @Test
    public void deletingOnesOwnReviewOffersToWriteANewOne() {
        logIn(1, "anna@example.com");
        ReviewsActivity a = title(1, 2);
        Ui.row(list(a), 1).findViewById(R.id.more).performClick();
        popup(R.id.delete);
        Ui.dialogButton(Ui.YES);
        await(() -> list(a).getAdapter().getItemCount() == 1);
        // Moves the main looper's clock on by one second so work posted with a delay after the
        // delete has run; with the author's own review gone, adding is offered again and editing
        // is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fabAddReview).getVisibility());
        assertTrue(a.findViewById(R.id.fabEditReview).getVisibility() != View.VISIBLE);
    }

    @Test
    public void votesAndTakingThemBack_shareAndOpen() {
        logIn(1, "anna@example.com");
        ReviewsActivity a = title(1, 2);
        Ui.row(list(a), 0).findViewById(R.id.thumb_up).performClick();
        // A vote is kept in the user's state as "review:2" mapped to 1 for up or -1 for down, and
        // the entry disappears once the vote is taken back.
        await(() -> server.userState(1).contains("\"review:2\":1"));
        // Worked counts: thumb up goes from 5 to 6 and back to 5 on a second tap; thumb down goes
        // from 2 to 3 and back to 2.
        await(() -> "6".equals(text(a, 0, R.id.thumb_up)));
        Ui.row(list(a), 0).findViewById(R.id.thumb_up).performClick();
        await(() -> "5".equals(text(a, 0, R.id.thumb_up)));
        Ui.row(list(a), 0).findViewById(R.id.thumb_down).performClick();
        await(() -> "3".equals(text(a, 0, R.id.thumb_down)));
        assertTrue(server.userState(1).contains("\"review:2\":-1"));
        Ui.row(list(a), 0).findViewById(R.id.thumb_down).performClick();
        await(() -> "2".equals(text(a, 0, R.id.thumb_down)));
        assertFalse(server.userState(1).contains("review:2"));

        Ui.row(list(a), 0).findViewById(R.id.more).performClick();
        popup(R.id.share);
        // Share starts a chooser, so the actual send intent is taken from its EXTRA_INTENT.
        Intent share = Ui.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://films.example/reviews/quiet-harbor", share.getStringExtra(Intent.EXTRA_TEXT));
        Ui.row(list(a), 0).findViewById(R.id.more).performClick();
        popup(R.id.open);
        // Open starts a view intent on the same review link that share sends.
        assertEquals("https://films.example/reviews/quiet-harbor", Ui.started().getDataString());
    }
}
