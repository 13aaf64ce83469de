/*
 * Checks what the title screen shows once its data has loaded. It covers a film's full details
 * together with the user's own state, a screen opened from a web link with its collection and
 * review preview, and the app bar's title on collapsing. It also covers a series' progress, the
 * screen recreated with its title kept, and an unknown slug. open takes either a slug or an
 * intent, so link handling runs through the same helpers as a normal opening, and assertShows
 * checks the texts on the loaded screen.
 */
package ua.com.valvilix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ua.com.valvilix.R;
import ua.com.valvilix.ui.TitleDetailActivity;

public class TitlePageTest extends TitleScreenTest {

    @Test
    public void showsTheTitlesDataWithTheUsersOwnState() {
        logIn(1, "anna@example.com");
        TitleDetailActivity a = open("quiet-harbor");
        // 15400 is formatted with the French locale's grouping, so the expected text uses that
        // locale's separator instead of a fixed one.
        assertShows(a, "Тиха гавань", "Quiet Harbor", "«Кожен шторм колись минає.»", "2019, 1 h 44 min, Ukrainian audio",
                "Рибалка повертається до рідного селища на узбережжі, щоб помиритися з донькою.",
                "драма, сімейний", "12+", "PG-13 - Parents Strongly Cautioned",
                // the site's rating with its votes, IMDb, Rotten Tomatoes, Metacritic, and the votes for 7, 8 and 9
                "8.1", "422", "7.8", String.format(Locale.FRANCE, "%,d", 15400), "88%", "85%", "74", "83", "192", "101",
                "Release in Ukraine", "September 5, 2019", "Ірина Савчук", "Надія Гриценко", "море",
                "Олена Коваль", "Марія", "Трейлер", "Бджоляр (2022)", "10 фільмів для осіннього вечора",
                "Богдан Іваненко", "Знімання тривали 33 днів.", "Найкращі українські фільми",
                "Тепло і чесно", "Фільм про те, як важко повертатися додому, і як це потрібно.",
                // Анна's own rating
                "9");
        assertEquals(View.VISIBLE, a.findViewById(R.id.images_block).getVisibility());
        // Watchlist off and favorite on follow the state stored for user 1.
        assertFalse(a.findViewById(R.id.watchlist).isSelected());
        assertTrue(a.findViewById(R.id.favorite).isSelected());
        // She has reviewed it: no second review
        assertEquals(View.GONE, a.findViewById(R.id.btnCreateReview).getVisibility());
        // no series block for a film
        assertEquals(View.GONE, a.findViewById(R.id.btn_all_episodes).getVisibility());
    }

    @Test
    public void aLinkOpensTheTitleWithItsCollection() {
        TitleDetailActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://films.example/titles/northern-lights")));
        // The expected year is computed from today minus 27 days, so a run on January 10 expects
        // the previous year.
        assertShows(a, "Північне сяйво", "Північне сяйво 2 (2017)", "Північне сяйво 3 (" + java.time.LocalDate.now().minusDays(27).getYear() + ")");
        assertEquals(View.VISIBLE, a.findViewById(R.id.collection_movies_block).getVisibility());
        // The preview is the best voted review, which tells of spoilers
        assertShows(a, "Найкраща фантастика десятиліття");
        // The spoiler mark shows on the preview itself, not only in the full reviews list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.hasSpoilers).getVisibility());
        // Logged out: no own state
        assertEquals(View.VISIBLE, a.findViewById(R.id.rate).getVisibility());
        assertFalse(a.findViewById(R.id.favorite).isSelected());
    }

    @Test
    public void theAppBarShowsTheTitleOnlyWhenCollapsed() {
        TitleDetailActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://films.example/titles/quiet-harbor")));
        CollapsingToolbarLayout bar = a.findViewById(R.id.toolbar_layout);
        // While expanded, the collapsing layout has no title and the action bar's title is empty;
        // collapsing without animation and idling makes the action bar show the title's name.
        assertNull(bar.getTitle());
        assertEquals("", a.getSupportActionBar().getTitle().toString());
        ((AppBarLayout) a.findViewById(R.id.appbar)).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Тиха гавань", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aSeriesShowsItsSeasonsAndProgress() {
        logIn(1, "anna@example.com");
        TitleDetailActivity a = open("podil-hospital");
        // A logged-in user's series page shows a watched share, a season and episode summary, and
        // the follow button.
        assertShows(a, "Лікарня на Подолі", "2018—2021, 45 min, Ukrainian audio", "71% watched",
                "All episodes: 2 seasons, 7 episodes", "Follow", "Серіал, що лікує");
    }

    @Test
    public void turnedItKeepsTheTitleAndHidesTheLinkItLacks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TitleDetailActivity.class).putExtra("extra.slug", "seven-keys");
        ActivityController<TitleDetailActivity> c = Robolectric.buildActivity(TitleDetailActivity.class, intent).setup();
        await(() -> screen(c.get()).contains("[Сім ключів]"));
        c.recreate(); // the kept loader hands the title over as the new screen starts, before its menu
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(c.get(), "Сім ключів", "Seven Keys");
        Menu menu = ((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu();
        // This title has no IMDb link, so that menu item stays hidden after recreation while the
        // TMDb item shows.
        assertFalse(menu.findItem(R.id.open_imdb).isVisible());
        assertTrue(menu.findItem(R.id.open_tmdb).isVisible());
    }

    @Test
    public void anUnknownTitleShowsTheErrorAndCloses() {
        TitleDetailActivity a = open("no-such-title");
        // An unknown slug makes the screen show the HTTP 500 error toast and finish.
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.error_http_500), ShadowToast.getTextOfLatestToast());
    }
}
