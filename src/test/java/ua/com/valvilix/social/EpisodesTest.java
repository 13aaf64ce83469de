/*
 * Checks that marking episodes watched on SeasonsActivity reaches the stub server: single
 * episodes, the dialog about earlier episodes and its two preferences, the season menu, share and
 * open, leaving mid-request, and the logged-out redirect. seasonsScreen builds the screen for a
 * two-season title, and season finds the nth EpisodeListFragment among the fragment manager's
 * fragments, so it returns null until the pager has created that page. Results are read from user
 * 3's server state through watched, which pulls the watched-episodes id list out of the raw JSON.
 */
package ua.com.valvilix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.EpisodeListFragment;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.SeasonsActivity;
import ua.com.valvilix.util.Prefs;

public class EpisodesTest extends StubServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The seasons screen as the title page opens it: 4 episodes in season 1, 3 in season 2. */
    private SeasonsActivity seasons() {
        return seasonsScreen().get();
    }

    private ActivityController<SeasonsActivity> seasonsScreen() {
        Intent i = new Intent(context, SeasonsActivity.class);
        i.putExtra("extra.seasons", 2);
        i.putExtra("extra.slug", "podil-hospital");
        return Robolectric.buildActivity(SeasonsActivity.class, i).setup();
    }

    /** The episode list of a season tab (0 the first). */
    private static RecyclerView season(SeasonsActivity a, int tab) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only EpisodeListFragments are counted, in the manager's order, which is taken to
            // match the tab order; n is compared before it is incremented.
            if (f instanceof EpisodeListFragment && n++ == tab) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    private static CheckBox episode(SeasonsActivity a, int position) {
        // Always reads rows of the first season.
        return Ui.row(season(a, 0), position).findViewById(R.id.checkbox);
    }

    private String watched() {
        // Keeps what is inside the brackets, so [2311,2312] gives "2311,2312"; if the key is
        // missing, replaceAll finds no match and returns the whole state string.
        return server.userState(3).replaceAll(".*\"watched_episodes\":\\[([^]]*)].*", "$1");
    }

    @Test
    public void checkingAnEpisodeMarksItWatched_theDialogAsksAboutTheEarlierOnes() {
        logIn(3, "olha@example.com");
        SeasonsActivity a = seasons();
        // Season 2's list exists only once its fragment is created, so both counts are awaited
        // before any click.
        await(() -> season(a, 1) != null && season(a, 0).getAdapter().getItemCount() == 4 && season(a, 1).getAdapter().getItemCount() == 3);

        // Asked, and yes: this episode and the ones before it.
        episode(a, 2).performClick();
        Ui.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Yes on position 2 stores three ids, the checked episode and the two before it, and saves
        // the mark-previous preference as true.
        await(() -> watched().matches("(231[123],?){3}"));
        await(() -> episode(a, 0).isChecked() && episode(a, 1).isChecked());
        assertTrue(Prefs.getBoolean(context, context.getString(R.string.pref_mark_previous_episodes_seen), false));

        // Unchecking unwatches it.
        episode(a, 1).performClick();
        await(() -> !watched().contains("2312"));

        // No, and don't ask again: only this episode; the next check asks nothing and marks only it.
        episode(a, 3).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox)).setChecked(true);
        Ui.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        await(() -> watched().contains("2314"));
        assertFalse(watched().contains("2312"));
        assertFalse(Prefs.getBoolean(context, context.getString(R.string.pref_show_dialog_previous_episodes_seen), true));
        episode(a, 1).performClick();
        await(() -> watched().contains("2312"));
        // The dialog showing last is still the one already answered and no longer showing, so the
        // later check opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Preferences that say: mark the earlier ones, without asking.
        Prefs.putBoolean(context, context.getString(R.string.pref_mark_previous_episodes_seen), true);
        // With that preference on, checking season 2's second episode marks it and the first, but
        // not the third.
        Ui.row(season(a, 1), 1).findViewById(R.id.checkbox).performClick();
        await(() -> watched().contains("2321") && watched().contains("2322"));
        assertFalse(watched().contains("2323"));
    }

    @Test
    public void theSeasonMenuWatchesAndUnwatchesTheSeason_shareAndOpen() {
        logIn(3, "olha@example.com");
        SeasonsActivity a = seasons();
        await(() -> season(a, 0) != null && season(a, 0).getAdapter().getItemCount() == 4);
        // Watch marks the 4 episodes of the season shown and none from season 2; unwatch then
        // empties the list.
        shadowOf(a).clickMenuItem(R.id.watch);
        await(() -> watched().split(",").length == 4);
        assertFalse(watched().contains("232"));
        await(() -> episode(a, 3).isChecked());
        shadowOf(a).clickMenuItem(R.id.unwatch);
        await(() -> watched().isEmpty());
        await(() -> !episode(a, 0).isChecked());

        shadowOf(a).clickMenuItem(R.id.share);
        Intent share = Ui.started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared link points at the anchor of the season shown, season 1.
        assertEquals("https://catalog.example/titles/podil-hospital/episodes#season_1", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.open);
        assertEquals("https://catalog.example/titles/podil-hospital/episodes#season_1", Ui.started().getDataString());
    }

    @Test
    public void leavingBeforeTheAnswerComesIsQuiet() throws InterruptedException {
        logIn(3, "olha@example.com");
        Prefs.putBoolean(context, context.getString(R.string.pref_show_dialog_previous_episodes_seen), false);
        ActivityController<SeasonsActivity> c = seasonsScreen();
        SeasonsActivity a = c.get();
        await(() -> season(a, 0) != null && season(a, 0).getAdapter().getItemCount() == 4);
        synchronized (server) {
            episode(a, 0).performClick();
            c.pause().stop().destroy();
        }
        // The vote still reaches the server after the screen is gone.
        await(() -> watched().contains("2311"));
        // 25 rounds of 20 ms give the late answer about 500 ms to be delivered; the test passes as
        // long as nothing throws.
        for (int n = 0; n < 25; n++) { // the answer comes to the left screen
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void loggedOutCheckingAnEpisodeOpensTheLogin() {
        SeasonsActivity a = seasons();
        await(() -> season(a, 0) != null && season(a, 0).getAdapter().getItemCount() == 4);
        episode(a, 0).performClick();
        // Logged out, the click starts LoginActivity at once, with no wait.
        assertEquals(LoginActivity.class.getName(), Ui.started().getComponent().getClassName());
    }
}
