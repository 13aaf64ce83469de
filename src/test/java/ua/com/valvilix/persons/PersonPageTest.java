/*
 * Robolectric tests check the person page, PersonDetailActivity: its info fields, entry from a
 * view link, copy on long press, errors, favourites, add to list, the poster and backdrop viewers,
 * the posts list, the titles and lists tabs, and the menu links. open builds the activity, waits
 * until its personData field is set and the name view exists, then idles the looper. text reports
 * hidden fields as null, so tests can check that a field is absent. started takes intents from the
 * current page in the order they were started. tab selects a pager page, finds its fragment by the
 * FragmentPagerAdapter tag and waits for rows, reusing PersonListTest's idle and names.
 */
package ua.com.valvilix.persons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.LoginActivity;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PersonDetailActivity;
import ua.com.valvilix.ui.PostDetailActivity;
import ua.com.valvilix.ui.ViewPagerActivity;

public class PersonPageTest extends StubServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced each time open is called, so later checks always read the latest page.
     */
    private PersonDetailActivity page;

    /** The person page as the list opens it (extra.slug), loaded. */
    private void open(String slug) {
        open(new Intent(context, PersonDetailActivity.class).putExtra("extra.slug", slug));
    }

    private void open(Intent intent) {
        page = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup().get();
        // personData is read straight from the activity; waiting for name_local as well ensures
        // the info layout is in place before fields are read.
        await(() -> page.personData != null && page.findViewById(R.id.name_local) != null);
        PersonListTest.idle();
    }

    /** The text of a field, or null while it is hidden. */
    private String text(int id) {
        View v = page.findViewById(id);
        // A field that is not VISIBLE gives null, as deathday does for a living person.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private Intent started() {
        // Each call takes the next recorded intent, so calls must follow the order of the clicks.
        return shadowOf(page).getNextStartedActivity();
    }

    /** The rows of a tab's list, once its first page has come. */
    private List<String> tab(int position) {
        ((ViewPager) page.findViewById(R.id.container)).setCurrentItem(position);
        PersonListTest.idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
        // fragments it adds.
        View tab = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
        RecyclerView rv = tab.findViewById(R.id.post_list_recycler_view);
        await(() -> !PersonListTest.names(rv).isEmpty());
        return PersonListTest.names(rv);
    }

    @Test
    public void infoTabShowsDatesPlacesHeightAndBiography() {
        open("oleh-kravets");
        assertEquals("Олег Кравець", text(R.id.name_local));
        assertEquals("Oleh Kravets", text(R.id.name));
        // The age in brackets is counted up to the death day, not up to today, so this label does
        // not change over time.
        assertEquals("July 22, 1955 (65 years)", text(R.id.birthday));   // his age at death
        assertEquals("February 10, 2021", text(R.id.deathday));
        assertEquals("Житомир, Україна", text(R.id.birthplace));
        assertEquals("Рак", text(R.id.zodiac));
        assertEquals("175 см", text(R.id.height));
        assertEquals("Олег Кравець — актор і режисер, народжений у місті Житомир.", text(R.id.biography));
        assertFalse(page.findViewById(R.id.favorite).isSelected());
    }

    @Test
    public void viewLinkOpensThePageAndNamesCopyOnALongPress() {
        // A view intent with the site's person URL, and no extra.slug, also loads the page.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://films.example/persons/olena-koval")));
        assertEquals("Олена Коваль", text(R.id.name_local));
        assertNull(text(R.id.deathday));
        // A long press on the Latin name copies it, then a long press on the local name overwrites
        // the clip, and the copied toast follows.
        page.findViewById(R.id.name).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Olena Koval", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.findViewById(R.id.name_local).performLongClick();
        assertEquals("Олена Коваль", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPersonShowsTheError() {
        page = Robolectric.buildActivity(PersonDetailActivity.class,
                new Intent(context, PersonDetailActivity.class).putExtra("extra.slug", "nobody")).setup().get();
        // An unknown slug gives the generic error_internet toast, and personData stays null.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertNull(page.personData);
    }

    @Test
    public void favouriteAndUnfavouriteOnThePage() {
        open("oleh-kravets");
        View fav = page.findViewById(R.id.favorite);
        // Signed out, the favourite button starts LoginActivity.
        fav.performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        logIn(3, "olha@example.com");
        // After logging in, a new page is opened so the signed-in state is used.
        open("oleh-kravets");
        View fav2 = page.findViewById(R.id.favorite);
        fav2.performClick();
        await(fav2::isSelected);
        // This person's id is 8, which is stored in the user's favourites and then removed.
        assertTrue(server.userState(3).contains("\"favorite_persons\":[8]"));
        fav2.performClick();
        await(() -> !fav2.isSelected());
        assertTrue(server.userState(3).contains("\"favorite_persons\":[]"));

        // A fresh page reads the cleared state from the server, so the button is not selected.
        open("oleh-kravets");
        assertFalse(page.findViewById(R.id.favorite).isSelected());
    }

    @Test
    public void aFavouriteAnsweredAfterThePageClosedChangesItQuietly() {
        logIn(3, "olha@example.com");
        ActivityController<PersonDetailActivity> c = Robolectric.buildActivity(PersonDetailActivity.class,
                new Intent(context, PersonDetailActivity.class).putExtra("extra.slug", "oleh-kravets")).setup();
        page = c.get();
        await(() -> page.personData != null && page.findViewById(R.id.name_local) != null);
        View fav = page.findViewById(R.id.favorite);
        fav.performClick();
        // The activity is paused, stopped and destroyed before the favourite answer comes; the
        // answer still selects the view and the server keeps id 8, with nothing thrown.
        c.pause().stop().destroy();
        await(fav::isSelected);
        assertTrue(server.userState(3).contains("\"favorite_persons\":[8]"));
    }

    @Test
    public void theMenuWaitsForThePerson_aRotatedPageHidesTheMissingLink_aLocalPosterOpensTheGallery() {
        Intent intent = new Intent(context, PersonDetailActivity.class).putExtra("extra.slug", "kateryna-moroz");
        // Only create() runs at first, so the menu can be used before the person has loaded.
        ActivityController<PersonDetailActivity> c = Robolectric.buildActivity(PersonDetailActivity.class, intent).create();
        page = c.get();
        shadowOf(page).clickMenuItem(R.id.share);   // the loader starts with the screen
        shadowOf(page).clickMenuItem(R.id.open_imdb);
        // Before the person is known, neither menu item starts anything.
        assertNull(started());
        // The rest of the lifecycle is run so the load completes before the rotation.
        c.start().postCreate(null).resume().visible();
        await(() -> page.personData != null);
        // recreate() builds a new instance, which must load the person again before its menu is
        // set.
        page = c.recreate().get();
        await(() -> page.personData != null && page.findViewById(R.id.name_local) != null);
        PersonListTest.idle();
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // This person has no TMDb link, so that item is hidden while IMDb stays visible.
        assertFalse(menu.findItem(R.id.open_tmdb).isVisible());
        assertTrue(menu.findItem(R.id.open_imdb).isVisible());

        page.findViewById(R.id.poster).performClick();
        Intent images = started();
        // The poster opens the gallery with both of the person's images, starting at index 0.
        assertEquals(Arrays.asList("person24.jpg", "person24-b.jpg"), images.getStringArrayListExtra("KEY_IMAGES"));
        assertEquals(0, images.getIntExtra("KEY_POSITION", -1));
    }

    @Test
    public void addToListFromThePage() {
        logIn(1, "anna@example.com");
        open("oleh-kravets");
        page.findViewById(R.id.list).performClick();
        PersonListTest.idle();
        // Found by its tag once idle() has committed the dialog fragment.
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PERSON_ADD_TO_LIST_DIALOG_TAG");
        RecyclerView lists = dialog.getDialog().findViewById(R.id.lists);
        await(() -> lists.getChildCount() == 1);
        lists.getChildAt(0).findViewById(R.id.checkbox).performClick();
        // Ticking the only list appends person 8 to list 3's items.
        await(() -> server.stored("list", 3).contains("\"items\":[1,2,5,9,8]"));
    }

    @Test
    public void postsOpenThePostAndImagesTheViewer() {
        open("olena-koval");
        assertEquals(context.getString(R.string.person_posts), text(R.id.posts_label));
        RecyclerView posts = page.findViewById(R.id.postsRecyclerView);
        // Two posts about this person are bound; the first opens PostDetailActivity by its slug.
        assertEquals(Arrays.asList("Перший трейлер «Семи ключів»", "Рецензія: «Тиха гавань» — кіно про повернення"), PersonListTest.names(posts));
        posts.getChildAt(0).performClick();
        Intent post = started();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("post-4", post.getStringExtra("extra.slug"));

        page.findViewById(R.id.poster).performClick();
        Intent images = started();
        assertEquals(Arrays.asList("person1.jpg", "person1-b.jpg"), images.getStringArrayListExtra("KEY_IMAGES"));
        // The poster sends KEY_TYPE 2 and both images; the viewer's counter then reads 1/2 for the
        // first of two.
        assertEquals(2, images.getIntExtra("KEY_TYPE", 0));
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, images).setup().get();
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.images_count)).getText().toString());

        page.findViewById(R.id.backdrop).performClick();
        images = started();
        assertEquals(Arrays.asList("/backdrop-person1.jpg"), images.getStringArrayListExtra("KEY_IMAGES"));
        // The backdrop sends KEY_TYPE 1 and a single path.
        assertEquals(1, images.getIntExtra("KEY_TYPE", 0));
    }

    @Test
    public void moviesAndInListsTabs() {
        open("olena-koval");
        // Tab 1 lists the person's titles with years; the request carries list_type 16.
        assertEquals(Arrays.asList("Сім ключів (2027)", "Тиха гавань (2019)", "Лікарня на Подолі (2018)", "Кавовий дім (2016)"), tab(1));
        assertEquals("16", server.lastParams("titles").get("list_type").get(0));
        // Tab 2 lists the lists that contain the person, with their counts; the request carries
        // by_type 3.
        assertEquals(Arrays.asList("Мої улюблені актори (4)"), tab(2));
        assertEquals("3", server.lastParams("lists").get("by_type").get(0));
    }

    @Test
    public void menuOpensTheLinks() {
        open("olena-koval");
        shadowOf(page).clickMenuItem(R.id.open);
        assertEquals("https://films.example/persons/olena-koval", started().getDataString());
        shadowOf(page).clickMenuItem(R.id.google_search);
        // The search query joins the encoded words of the local name with a plus sign and adds an
        // lr parameter.
        assertEquals("https://www.google.com.ua/search?q=" + Uri.encode("Олена") + "+" + Uri.encode("Коваль") + "&lr=-lang_ru", started().getDataString());
        shadowOf(page).clickMenuItem(R.id.open_tmdb);
        assertEquals("https://www.themoviedb.org/person/5001", started().getDataString());
        shadowOf(page).clickMenuItem(R.id.open_imdb);
        assertEquals("https://www.imdb.com/name/nm0001001/", started().getDataString());
        shadowOf(page).clickMenuItem(R.id.share);
        // Share starts a chooser; its EXTRA_INTENT holds the send intent with the page URL as
        // text.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://films.example/persons/olena-koval", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(page).clickMenuItem(R.id.home_action);
        // Home starts MainActivity.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
