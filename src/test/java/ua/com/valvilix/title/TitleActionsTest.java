/*
 * Checks the title screen's own actions against the user state that server keeps: rating through a
 * list dialog, the five toggle buttons, the add-to-list dialog, and the login prompt shown when
 * logged out. Each action is driven through its view, and the test waits for the toast that
 * reports the answer. Only after that toast does it read the state, parsed from JSON by state and
 * searched by holds. tap and vote wrap this click-and-wait step for buttons and for the rating
 * dialog.
 */
package ua.com.valvilix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ua.com.valvilix.R;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.TitleDetailActivity;

public class TitleActionsTest extends TitleScreenTest {

    private JsonObject state(int userId) {
        return new JsonParser().parse(server.userState(userId)).getAsJsonObject();
    }

    private boolean holds(int userId, String kind, int titleId) {
        // The \b boundaries keep a title id from matching inside a longer number: the text [17,23]
        // holds 23 but not 7. An array missing from the state makes getAsJsonArray return null and
        // the call throw.
        return state(userId).getAsJsonArray(kind).toString().matches(".*\\b" + titleId + "\\b.*");
    }

    /** Taps the view and waits for the toast the answer shows. */
    private void tap(TitleDetailActivity a, int id, int toast) {
        // Clearing the toast record first keeps an earlier toast with the same text from
        // satisfying the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        await(() -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void vote(TitleDetailActivity a, int viewId, int index, int toast) {
        a.findViewById(viewId).performClick();
        // The rating choices are picked by position in the dialog's list, not by their text.
        ListView votes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The reset comes after the dialog opens and before the choice, so only the toast caused
        // by the choice counts.
        ShadowToast.reset();
        votes.performItemClick(null, index, index);
        await(() -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rateAndUnrate() {
        logIn(3, "olha@example.com");
        TitleDetailActivity a = open("iron-fox");
        vote(a, R.id.rate, 2, R.string.rated); // "8"
        assertEquals("8", ((TextView) a.findViewById(R.id.rateValue)).getText().toString());
        // Rating also marks the title seen, both on screen and in the seen array; ratings are
        // stored as an object keyed by the title id as text, here "7" mapped to 8.
        assertTrue(a.findViewById(R.id.seenlist).isSelected());
        assertEquals(8, state(3).getAsJsonObject("ratings").get("7").getAsInt());
        assertTrue(holds(3, "seen", 7));

        vote(a, R.id.rateValue, 10, R.string.unrated); // "Remove rating"
        // Removing the rating hides the value and shows the plain rate button again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rate).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rateValue).getVisibility());
        assertFalse(state(3).getAsJsonObject("ratings").has("7"));
    }

    @Test
    public void toggleButtonsShowAndKeepTheNewState() {
        logIn(2, "bohdan@example.com");
        TitleDetailActivity a = open("podil-hospital");
        // Each row is the button, then its toast for switching on, then its toast for switching
        // off; kinds names, at the same index, the state array that button writes.
        int[][] buttons = {{R.id.watchlist, R.string.watchlisted, R.string.unwatchlisted}, {R.id.favorite, R.string.favorited, R.string.unfavorited},
                {R.id.seenlist, R.string.seenlisted, R.string.unseenlisted}, {R.id.blacklist, R.string.blacklisted, R.string.unblacklisted},
                {R.id.btn_follow, R.string.followed, R.string.unfollowed}};
        String[] kinds = {"watchlist", "favorites", "seen", "blacklist", "follows"};
        // The first loop switches every toggle on and the second switches each one off, checking
        // both the selected look and title 23's presence in the matching array.
        for (int i = 0; i < buttons.length; i++) {
            tap(a, buttons[i][0], buttons[i][1]);
            assertTrue(a.findViewById(buttons[i][0]).isSelected());
            assertTrue(kinds[i], holds(2, kinds[i], 23));
        }
        // With follow on, the follow button's text changes to the following label, and it returns
        // to the follow label after the second loop.
        assertEquals(a.getString(R.string.following_label), ((TextView) a.findViewById(R.id.btn_follow)).getText().toString());
        for (int i = 0; i < buttons.length; i++) {
            tap(a, buttons[i][0], buttons[i][2]);
            assertFalse(a.findViewById(buttons[i][0]).isSelected());
            assertFalse(kinds[i], holds(2, kinds[i], 23));
        }
        assertEquals(a.getString(R.string.follow_label), ((TextView) a.findViewById(R.id.btn_follow)).getText().toString());
    }

    @Test
    public void seenIsRefusedWhileRated() {
        logIn(1, "anna@example.com");
        TitleDetailActivity a = open("quiet-harbor");
        // The user has rated title 1, so removing it from seen is refused with an error toast, and
        // both the button and the stored entry stay as they were.
        tap(a, R.id.seenlist, R.string.error_remove_rating_first);
        assertTrue(a.findViewById(R.id.seenlist).isSelected());
        assertTrue(holds(1, "seen", 1));
    }

    @Test
    public void addToListPutsTheTitleInTheList() {
        logIn(2, "bohdan@example.com");
        TitleDetailActivity a = open("podil-hospital");
        a.findViewById(R.id.list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment transactions are committed later on the main thread, so the dialog is looked up
        // by its tag only after the looper has run.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("TITLE_ADD_TO_LIST_DIALOG_TAG");
        RecyclerView lists = dialog.getView().findViewById(R.id.lists);
        // The dialog's lists arrive through a request, so the first row is read only once one is
        // laid out.
        await(() -> lists.getChildCount() > 0);
        CheckBox fantasy = lists.getChildAt(0).findViewById(R.id.checkbox);
        assertEquals("Фантастика на вечір", fantasy.getText().toString());
        fantasy.performClick();
        // Waits until list 2's stored record, read as text, mentions title 23.
        await(() -> server.stored("list", 2).contains("23"));
        // The dialog's seen box acts on the title too
        ((CheckBox) dialog.getView().findViewById(R.id.seenlist)).performClick();
        await(() -> a.findViewById(R.id.seenlist).isSelected());
        assertTrue(holds(2, "seen", 23));
    }

    @Test
    public void loggedOutTheButtonsOpenTheLogin() {
        TitleDetailActivity a = open("podil-hospital");
        // Every action that needs an account, writing a review included, must start the login
        // screen; one started intent is read per click, so the queue stays in step.
        int[] buttons = {R.id.rate, R.id.watchlist, R.id.favorite, R.id.seenlist, R.id.blacklist, R.id.btn_follow, R.id.list, R.id.btnCreateReview};
        for (int id : buttons) {
            a.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLoginFromThePromptActsForTheNewSession() {
        TitleDetailActivity a = open("quiet-harbor");
        a.findViewById(R.id.watchlist).performClick();
        // The login screen is built from the intent the title screen started, then filled in and
        // submitted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("anna-pass");
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        // The same title screen now succeeds in adding to the watchlist for user 1, so it acts for
        // the session made after it was opened.
        tap(a, R.id.watchlist, R.string.watchlisted);
        assertTrue(holds(1, "watchlist", 1));
    }
}
