/*
 * Follows each way the title screen leads to another screen and checks where it lands. The click
 * helpers return the next intent the title screen started. startShowing builds the activity that
 * the intent names and waits until every expected text is on it, and url requires a view intent
 * and returns its link. Expected texts are looked for wrapped in square brackets inside the string
 * that screen returns. Every screen is built from the intent the title screen really started, so
 * the extras it passes are tested along with the screen they open.
 */
package ua.com.valvilix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import ua.com.valvilix.R;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.ui.EditReviewActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.TitleDetailActivity;
import ua.com.valvilix.ui.ViewPagerActivity;

public class TitleOpeningsTest extends TitleScreenTest {

    private static Intent opened(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent openedItem(Activity a, int listId, int position) {
        ((RecyclerView) a.findViewById(listId)).getChildAt(position).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the screen the intent names and waits until it shows every text. */
    @SuppressWarnings("unchecked")
    private Activity startShowing(Intent intent, String... texts) throws ClassNotFoundException {
        // The activity class is resolved from the intent's component name, so one helper can start
        // any target; the unchecked cast relies on that class being an activity.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(c, intent).setup().get();
        try {
            // All texts must show at once; on timeout the error is replaced by one listing the
            // wanted texts and the screen's whole text, so the missing one can be spotted.
            await(() -> Arrays.stream(texts).allMatch(t -> screen(s).contains("[" + t + "]")));
        } catch (AssertionError e) {
            throw new AssertionError(Arrays.toString(texts) + " not all in " + screen(s));
        }
        return s;
    }

    private static String url(Intent intent) {
        // Outside links must be view intents; anything else fails here before the link is
        // compared.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void seasonsReviewsAndWritingAReview() throws Exception {
        logIn(2, "bohdan@example.com");
        TitleDetailActivity a = open("podil-hospital");
        // The episode row's text is matched exactly, including the two spaces between the date and
        // the numbered episode name.
        startShowing(opened(a, R.id.btn_all_episodes), "Season 1", "Season 2", "Feb 5, 2018  1. Перша зміна");
        startShowing(opened(a, R.id.reviews_all), "Серіал, що лікує", "Перший сезон чудовий, другий слабший.");
        a.findViewById(R.id.btnCreateReview).performClick();
        // Writing a review is started for a result, so its intent comes from the for-result queue,
        // with request code 4 and the title id 23 under titles.id.
        ShadowActivity.IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditReviewActivity.class.getName(), write.intent.getComponent().getClassName());
        assertEquals(23, write.intent.getIntExtra("titles.id", 0));
        assertEquals(4, write.requestCode);
        startShowing(write.intent, "Add review");
    }

    @Test
    public void castRecommendationsAndCollectionListTheirTitles() throws Exception {
        TitleDetailActivity a = open("northern-lights");
        startShowing(opened(a, R.id.cast_all), "Cast", "Dr. Ada Wren", "Captain Hale", "Ingrid");
        startShowing(opened(a, R.id.recommendations_all), "Recommendations", "3 / 3", "Північне сяйво 2 (2017)");
        startShowing(opened(a, R.id.collection_all), "Collection", "Північне сяйво 2 (2017)");
    }

    @Test
    public void aGenreOrKeywordListsItsTitles() throws Exception {
        TitleDetailActivity a = open("quiet-harbor");
        Intent genre = openedItem(a, R.id.genresRecyclerView, 0);
        // The first genre row carries genre id 8; below, the second keyword row carries keyword id
        // 10, and each opens a listing with the titles shown.
        assertEquals(8, genre.getIntExtra("genres.id", 0));
        startShowing(genre, "Discover", "Сад каміння (2008)", "Тиха гавань (2019)");
        Intent keyword = openedItem(a, R.id.keywordsRecyclerView, 1);
        assertEquals(10, keyword.getIntExtra("keywords.id", 0));
        startShowing(keyword, "Паперові крила (2018)", "Тиха гавань (2019)");
    }

    @Test
    public void theListsHoldingItAndEachShownList() throws Exception {
        logIn(2, "bohdan@example.com");
        // Title 1 is put into list 2 before the screen opens, so the screen's lists section
        // already includes that list.
        ApiClient.createAuthenticatedApi(RuntimeEnvironment.getApplication()).addToList(2, "title", 1).execute();
        TitleDetailActivity a = open("quiet-harbor");
        // Each list is shown with its count in parentheses.
        startShowing(opened(a, R.id.lists_all), "In lists", "Найкращі українські фільми (5)", "Фантастика на вечір (7)");
        startShowing(opened(a, R.id.listTextView1), "Найкращі українські фільми", "Бджоляр (2022)", "Останній потяг до Одеси (2021)");
        Intent second = opened(a, R.id.listTextView2);
        // The second list link passes the list's id, 2, under extra.id.
        assertEquals(2, second.getIntExtra("extra.id", 0));
        startShowing(second, "Фантастика на вечір", "Північне сяйво (2014)");
        // The title is in two lists, so the third list link stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.listTextView3).getVisibility());
    }

    @Test
    public void aPersonARecommendedTitleAndAPost() throws Exception {
        TitleDetailActivity a = open("quiet-harbor");
        startShowing(openedItem(a, R.id.castRecyclerView, 0), "Олена Коваль", "Olena Koval");
        startShowing(openedItem(a, R.id.directorsRecyclerView, 0), "Ірина Савчук", "Iryna Savchuk");
        startShowing(openedItem(a, R.id.recommendedMoviesRecyclerView, 0), "Бджоляр", "The Beekeeper's Son");
        Intent post = openedItem(a, R.id.postsRecyclerView, 0);
        // A post row passes the post's slug to the next screen.
        assertEquals("post-17", post.getStringExtra("extra.slug"));
        startShowing(post, "Фестиваль українського кіно оголосив програму");
    }

    @Test
    public void theImagesPageInTheViewer() throws Exception {
        TitleDetailActivity a = open("northern-lights");
        // The second image opens the viewer on page 2 of 3, and moving the pager to index 2 shows
        // 3/3.
        Activity images = startShowing(openedItem(a, R.id.imagesRecyclerView, 1), "2/3");
        ((ViewPager) images.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(screen(images).contains("[3/3]"));
        Intent poster = opened(a, R.id.poster);
        // The poster opens the viewer with type 3 and a single image whose address ends with the
        // poster file, hence 1/1; the backdrop opens a three-image set at its first page.
        assertEquals(3, poster.getIntExtra(ViewPagerActivity.KEY_TYPE, 0));
        assertTrue(poster.getStringArrayListExtra(ViewPagerActivity.KEY_IMAGES).get(0).endsWith("/title2.jpg"));
        startShowing(poster, "1/1");
        startShowing(opened(a, R.id.backdrop), "1/3");
    }

    @Test
    public void trailerVideosAndOutsideLinks() {
        TitleDetailActivity a = open("northern-lights");
        // The trailer button and the first video row open the same link.
        assertEquals("https://www.youtube.com/watch?v=vv00074", url(opened(a, R.id.trailer_button)));
        assertEquals("https://www.youtube.com/watch?v=vv00074", url(openedItem(a, R.id.videosRecyclerView, 0)));
        assertEquals("https://www.imdb.com/title/tt7000002/", url(opened(a, R.id.ratings_imdb_rating)));
        assertEquals("http://www.metacritic.com/movie/northern-lights", url(opened(a, R.id.ratings_metacritic_rating)));
        assertEquals("https://www.rottentomatoes.com/m/northern-lights", url(opened(a, R.id.ratings_tomato_critic_rating)));
        assertEquals("https://films.example/titles/northern-lights", url(opened(a, R.id.icon_valvilix)));
    }

    @Test
    public void theMenuSharesAndOpens() {
        synchronized (server) { // the title is still on its way: its items wait for it
            // The screen is built and its menu pressed while this block holds the server's
            // monitor, so open and share act before the title has loaded and must start nothing.
            TitleDetailActivity loading = Robolectric.buildActivity(TitleDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TitleDetailActivity.class).putExtra("extra.slug", "northern-lights")).setup().get();
            shadowOf(loading).clickMenuItem(R.id.open);
            shadowOf(loading).clickMenuItem(R.id.share);
            assertEquals(null, shadowOf(loading).getNextStartedActivity());
        }
        // Once the block has ended, a fresh screen loads the title normally.
        TitleDetailActivity a = open("northern-lights");
        shadowOf(a).clickMenuItem(R.id.share);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://films.example/titles/northern-lights", share.getStringExtra(Intent.EXTRA_TEXT));
        // urls gives, at the same index, the link each menu item must open as a view intent.
        int[] items = {R.id.open, R.id.open_tmdb, R.id.open_imdb, R.id.google_search};
        String[] urls = {"https://films.example/titles/northern-lights", "https://www.themoviedb.org/movie/90002",
                "https://www.imdb.com/title/tt7000002/", "https://www.google.com.ua/search?q=%D0%9F%D1%96%D0%B2%D0%BD%D1%96%D1%87%D0%BD%D0%B5+%D1%81%D1%8F%D0%B9%D0%B2%D0%BE+%282014%29&lr=-lang_ru"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(urls[i], url(shadowOf(a).getNextStartedActivity()));
        }
        // The home item starts the main screen.
        shadowOf(a).clickMenuItem(R.id.home_action);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TitleDetailActivity series = open("podil-hospital");
        // For a series the TMDb link uses the tv path, where the film above used the movie path.
        shadowOf(series).clickMenuItem(R.id.open_tmdb);
        assertEquals("https://www.themoviedb.org/tv/90023", url(shadowOf(series).getNextStartedActivity()));
    }

    @Test
    public void aLongPressCopiesTheNameWithTheYear() {
        TitleDetailActivity a = open("stone-garden");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press copies the name followed by the year in parentheses; the original name gets
        // the same year.
        a.findViewById(R.id.textview_movie_title).performLongClick();
        assertEquals("Сад каміння (2008)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.original_title).performLongClick();
        assertEquals("Ishi no Niwa (2008)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
