/*
 * Opens the history screen from the main drawer for a logged-in user and waits until its list
 * holds three rows. It then checks that the newest entry comes first and that each row opens the
 * screen for its kind of entry. A title row starts the title detail screen with the title's slug.
 * A person row starts the person screen with the person's slug and with the row's shown name as
 * the title extra.
 */
package ua.com.valvilix.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PersonDetailActivity;
import ua.com.valvilix.ui.TitleDetailActivity;

public class HistoryTest extends StubServerTest {

    @Test
    public void historyLoadsNewestFirst_aTitleRowOpensTheTitleAPersonRowThePerson() {
        logIn(1, "anna@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_user_history));
        // The history list only exists once the drawer has swapped its screen in, so the wait
        // checks that the view is there before reading its adapter's count.
        await(() -> main.findViewById(R.id.history_list_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.history_list_recycler_view)).getAdapter().getItemCount() == 3);
        RecyclerView list = main.findViewById(R.id.history_list_recycler_view);
        assertEquals("Північне сяйво", ((TextView) Ui.row(list, 0).findViewById(R.id.title)).getText().toString());

        Ui.row(list, 0).performClick();
        // Ui.started removes the intent it returns, so each click is followed by exactly one read,
        // and the person row's intent is not mistaken for the title row's.
        Intent title = Ui.started();
        assertEquals(TitleDetailActivity.class.getName(), title.getComponent().getClassName());
        assertEquals("northern-lights", title.getStringExtra("extra.slug"));

        Ui.row(list, 1).performClick();
        Intent person = Ui.started();
        assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
        // The expected extra is read from the row itself, so the check is that the row's own label
        // is passed on, whatever text it shows.
        assertEquals(((TextView) Ui.row(list, 1).findViewById(R.id.title)).getText().toString(), person.getStringExtra("extra.title"));
        assertEquals("olena-koval", person.getStringExtra("extra.slug"));
    }
}
