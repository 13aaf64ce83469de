/*
 * Checks that screens opening a title list from elsewhere (discover for a genre or keyword,
 * related titles, a person's page, a post, a list) show the server's answer to the matching query.
 * Each case starts the activity with extras, finds its visible TitleListFragment view, waits for
 * the load and passes it to assertShows. The genre and keyword cases also open the filter dialog
 * to check that the preset reached its form.
 */
package ua.com.valvilix.titles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ua.com.valvilix.R;
import ua.com.valvilix.ui.ListDetailActivity;
import ua.com.valvilix.ui.PersonDetailActivity;
import ua.com.valvilix.ui.PostDetailActivity;
import ua.com.valvilix.ui.RelatedTitlesActivity;
import ua.com.valvilix.ui.TitleListFragment;
import ua.com.valvilix.ui.TitlesDiscoverActivity;

/** The title lists other screens open: a genre's, a keyword's, related titles, a person's, a post's, a list's. */
public class TitleSourcesTest extends TitlesBase {

    /**
     * Extras are name/value pairs in turn, so the array must have an even length; an Integer value
     * becomes an int extra, and any other value is cast to String.
     */
    private <T extends AppCompatActivity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent(context, screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first fragments exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The title list the screen shows (in a pager, the one at that page, which is then tapped). */
    private View titles(AppCompatActivity screen, int page) {
        idle();
        // Pass -1 for screens without tabs. Otherwise the tab must already exist, since getTabAt
        // gives null past the last one, which is why callers await the tab count.
        if (page >= 0) {
            ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(page).select();
            idle();
        }
        // Returns the first TitleListFragment, in the fragment manager's order, whose view exists
        // and isShown, meaning it and all its ancestors are visible and attached.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TitleListFragment && f.getView() != null && f.getView().isShown()) return f.getView();
        }
        throw new AssertionError("no title list shown");
    }

    @Test
    public void genreAndKeywordListsShowTheirTitlesAndPresetTheFilter() {
        View genre = titles(start(TitlesDiscoverActivity.class, "genres.id", 18, "genres.name", "Sci-Fi"), -1);
        settle(genre);
        // The expected query is type(0), the discover type with its default order, plus the genre
        // id extra: list_type=0&order_by=…&genres[]=18.
        assertShows(type(0) + "&genres[]=18", genre);
        genre.findViewById(R.id.showFilter).performClick();
        // Lets the dialog fragment's transaction commit so that findFragmentByTag finds it.
        idle();
        View form = ((AppCompatActivity) genre.getContext()).getSupportFragmentManager().findFragmentByTag("TITLES_FILTER_DIALOG_TAG").getView();
        assertEquals("Sci-Fi", ((TextView) form.findViewById(R.id.showGenresIncludeValue)).getText().toString());

        // Turned, the screen keeps its one list.
        ActivityController<TitlesDiscoverActivity> turned = Robolectric.buildActivity(TitlesDiscoverActivity.class, new Intent(context, TitlesDiscoverActivity.class).putExtra("genres.id", 18)).setup().recreate();
        idle();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TitleListFragment).count());

        View keyword = titles(start(TitlesDiscoverActivity.class, "keywords.id", 1, "keywords.name", "space"), -1);
        settle(keyword);
        assertShows(type(0) + "&keyword=1", keyword);
        keyword.findViewById(R.id.showFilter).performClick();
        idle();
        form = ((AppCompatActivity) keyword.getContext()).getSupportFragmentManager().findFragmentByTag("TITLES_FILTER_DIALOG_TAG").getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.keywordTextView).getVisibility());
    }

    @Test
    public void relatedTitlesShowRecommendationsAndTheCollection() {
        AppCompatActivity screen = start(RelatedTitlesActivity.class, "extra.id", 2, "extra.title", "Північне сяйво", "extra.type", 24);
        View recs = titles(screen, -1);
        settle(recs);
        assertShows(type(24) + "&related_id=2", recs);
        assertEquals(context.getString(R.string.recommendations_title), screen.getSupportActionBar().getSubtitle());
        View collection = titles(start(RelatedTitlesActivity.class, "extra.id", 2, "extra.title", "Північне сяйво", "extra.type", 25), -1);
        settle(collection);
        assertShows(type(25) + "&related_id=2", collection);
        // rows reads only laid-out rows, so this holds while both collection titles fit on screen.
        assertEquals(2, rows(collection).size()); // the sequels
    }

    @Test
    public void aPersonsAPostsAndAListsTitles() {
        AppCompatActivity person = start(PersonDetailActivity.class, "extra.slug", "olena-koval", "extra.title", "Olena Koval");
        // The tabs appear only once the person has loaded; selecting tab 1 before then would hit a
        // null tab.
        await(() -> ((TabLayout) person.findViewById(R.id.tabs)).getTabCount() == 3);
        View films = titles(person, 1);
        settle(films);
        assertShows(type(16) + "&person_id=1", films);

        AppCompatActivity post = start(PostDetailActivity.class, "extra.slug", "post-2");
        await(() -> ((TabLayout) post.findViewById(R.id.tabs)).getTabCount() > 2);
        View about = titles(post, 2);
        settle(about);
        assertShows(type(26) + "&related_id=2", about);

        // The list screen's first tab; extra.id becomes list_id in the expected query.
        View items = titles(start(ListDetailActivity.class, "extra.id", 1, "extra.title", "Найкращі українські фільми"), 0);
        settle(items);
        assertShows(type(13) + "&list_id=1", items);
    }
}
