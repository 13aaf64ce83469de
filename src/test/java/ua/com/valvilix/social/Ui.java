/*
 * Gathers the screen steps the social tests share: running the main looper's pending work,
 * fetching a laid-out RecyclerView row, pressing a dialog button, taking the next started intent
 * and reading one field of a stored JSON record. Steps that touch views idle the main looper first
 * or right after acting, so the views reflect queued work before any check.
 */
package ua.com.valvilix.social;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of comments, reviews, episodes and history do on screen. */
final class Ui {
    /**
     * The dialog's positive button.
     */
    static final int YES = DialogInterface.BUTTON_POSITIVE;

    private Ui() {}

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view of a RecyclerView at a position, as the window lays it out. */
    static View row(RecyclerView list, int position) {
        idle();
        // Only rows that have been laid out have a holder, so an off-screen position is scrolled
        // to and idled once more; if it is still missing, the assertion names that position.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            idle();
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Presses a button of the dialog showing last. */
    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click lets the button's handler, and anything it posts, run before the
        // caller checks the result.
        idle();
    }

    /** The intent of the next screen started and not yet looked at, or null. */
    static Intent started() {
        // Started intents are queued in order and this call removes the one it returns, so each
        // intent is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A field of a record the stand-in holds (server.stored), as text. */
    static String json(String record, String field) {
        // getAsString turns a JSON boolean into "true" or "false", which is how the spoilers flag
        // is compared; a missing field makes get return null and this line throw.
        return new JsonParser().parse(record).getAsJsonObject().get(field).getAsString();
    }
}
