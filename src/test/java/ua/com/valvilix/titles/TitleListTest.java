/*
 * Robolectric tests of the title-list screens: the tabbed drawer screens, paging and
 * pull-to-refresh, the offline error view, the row-layout toggle, sorting, the filter dialog,
 * poster size by network, and search. Most tests open a drawer screen, wait for it to settle and
 * act on its controls. They then check the parameters the server last received for titles, or the
 * request text the list shows through assertShows, with expected strings built from type(n).
 * Dialogs are driven through choose and dialog, with idle after each click so that queued work
 * runs before the next step.
 */
package ua.com.valvilix.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ua.com.valvilix.R;
import ua.com.valvilix.dialog.TitleListHelper;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.SearchActivity;
import ua.com.valvilix.util.ColumnCalculator;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Prefs;

public class TitleListTest extends TitlesBase {

    /**
     * Opens a tab screen from the drawer: the tab marked first is the pager's page; each tab given a
     * query shows, once tapped, the server's answer to it.
     */
    private void assertTabs(MainActivity main, int navId, String... queries) {
        View root = open(main, navId);
        TabLayout tabs = root.findViewById(R.id.tabs);
        ViewPager pager = root.findViewById(R.id.container);
        // Both the tab count and the pager's page count must equal the number of queries passed,
        // so every tab needs an entry, even an unchecked one.
        assertEquals(queries.length, tabs.getTabCount());
        assertEquals(queries.length, pager.getAdapter().getCount());
        // This runs before any tab is tapped, so it checks that the tab selected on opening
        // matches the pager's starting page.
        assertEquals(pager.getCurrentItem(), tabs.getSelectedTabPosition());
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        for (int i = 0; i < queries.length; i++) {
            // A null entry leaves that tab untapped and unloaded.
            if (queries[i] == null) continue;
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // Pager pages are found in the screen's child fragment manager by the
            // android:switcher:<pager id>:<position> tag.
            View list = screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
            settle(list);
            assertShows(queries[i], list);
        }
    }

    @Test
    public void tabScreensShowEachTabsList() {
        logIn(1, "anna@example.com");
        MainActivity main = main();
        // Queries are listed in tab order, so moving a tab in the screen shifts which query each
        // index is checked against.
        assertTabs(main, R.id.nav_movies, type(1), type(2), type(5), type(3), type(8), type(6), type(7));
        assertTabs(main, R.id.nav_series, type(4), type(19), type(29));
        assertTabs(main, R.id.nav_user_recommendations, type(12), type(20), type(21), type(22), type(23));
        // The profile screen has eleven tabs. Only the second to seventh are loaded and checked.
        assertTabs(main, R.id.nav_user_profile, null, type(11), type(9), type(30), type(10), type(27), type(28),
                null, null, null, null);
        // Premieres: the current month (year), marked on opening, and the ends of the row.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
        String[] months = new String[12];
        // Only January, the current month and December are loaded. Calendar months start at 0, so
        // tab m asks for premiere_month m + 1; tab 0, for example, sends 1.
        for (int m : new int[]{0, month, 11}) months[m] = type(17) + "&premiere_year=" + year + "&premiere_month=" + (m + 1);
        assertTabs(main, R.id.nav_calendar, months);
        // With Y the current year there are Y - 2002 year tabs. Tab i asks for Y + 1 - i, so tab 0
        // is next year, tab 1 the current year, and the last tab, index Y - 2003, is 2004.
        String[] years = new String[year + 1 - 2003];
        for (int i : new int[]{1, 0, years.length - 1}) years[i] = type(17) + "&premiere_year=" + (year + 1 - i);
        assertTabs(main, R.id.nav_calendar_year, years);
    }

    private static TextView footer(RecyclerView rv) {
        // The last laid-out child is the loader row. Its error_message view carries either the
        // end-of-list text or the error text.
        return rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.error_message);
    }

    @Test
    public void listPagesAsItScrollsCountsAndEndsAndRefreshReloads() {
        View list = open(main(), R.id.nav_discover);
        RecyclerView rv = recycler(list);
        TextView position = list.findViewById(R.id.current_item_position);
        settle(list);
        assertShows(type(0), list);
        assertEquals(21, rv.getAdapter().getItemCount()); // the first 20 of 28 and the loader row
        rv.scrollBy(0, 100000);
        // The large scroll reaches the loader row, which loads the next page: 20 titles plus 8
        // more plus the loader row gives 29 items.
        await(() -> rv.getAdapter().getItemCount() == 29);
        // lastParams maps each parameter to its list of values, so get(0) is the single page value
        // sent.
        assertEquals("2", server.lastParams("titles").get("page").get(0));
        idle();
        rv.scrollBy(0, 100000);
        idle();
        // With all 28 titles loaded, a further scroll requests nothing. The position label reads
        // the last row over the total, and the loader row shows the end message.
        assertEquals("28 / 28", position.getText().toString());
        assertEquals(context.getString(R.string.no_more_items), footer(rv).getText().toString());
        assertEquals(View.VISIBLE, footer(rv).getVisibility());
        // Pull-to-refresh starts again from the first page.
        rv.scrollToPosition(0);
        refresh(list);
        settle(list);
        // The refresh asks for page 1 again and drops the second page, leaving 20 titles and the
        // loader row.
        assertEquals("1", server.lastParams("titles").get("page").get(0));
        assertEquals(21, rv.getAdapter().getItemCount());
        assertShows(type(0), list);
    }

    /** What the swipe gesture calls. */
    private static void refresh(View list) {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        MainActivity host = (MainActivity) list.getContext();
        // Finds the fragment that owns this list by comparing root views and calls its onRefresh
        // directly. Only the activity's own fragment manager is searched, so the fragment must
        // live there and implement OnRefreshListener.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.getView() == list) ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryLoads() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The current info is kept so it
        // can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        View list = open(main(), R.id.nav_discover);
        View error = list.findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Opening while offline shows the full error view and loads no items, not even the loader
        // row.
        assertEquals(0, recycler(list).getAdapter().getItemCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, Retry loads the first page and hides the error view.
        list.findViewById(R.id.retry_button).performClick();
        settle(list);
        assertEquals(View.GONE, error.getVisibility());
        assertShows(type(0), list);

        // Offline again, scrolling on shows the error in the loader row and keeps the rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView rv = recycler(list);
        // With rows already shown, a failed next page is reported in the loader row instead of the
        // full error view. The 20 titles and the loader row stay.
        rv.scrollBy(0, 100000);
        idle();
        assertEquals(context.getString(R.string.no_internet_connection_extended), footer(rv).getText().toString());
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    /**
     * A view mode is recognised from the first row: whether it has the poster image, the action
     * buttons (checked by the rate button) or the overflow menu, plus the grid's span count.
     */
    private static void assertRows(View list, boolean poster, boolean buttons, boolean menu, int columns) {
        RecyclerView rv = recycler(list);
        View row = rv.getChildAt(0);
        assertEquals(poster, row.findViewById(R.id.image) != null);
        assertEquals(buttons, row.findViewById(R.id.rate) != null);
        assertEquals(menu, row.findViewById(R.id.more) != null);
        assertEquals(columns, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    @Test
    public void viewToggleCyclesItsModesAndIsRemembered() {
        MainActivity main = main();
        View list = open(main, R.id.nav_discover);
        settle(list);
        // The grid's column count comes from ColumnCalculator for the current configuration, so it
        // is read rather than written as a number.
        int grid = ColumnCalculator.getGridColumns(context);
        // The toggle cycles through three modes: poster with buttons, then buttons without a
        // poster, then a multi-column poster grid with a menu.
        assertRows(list, true, true, false, 1);
        list.findViewById(R.id.toggleView).performClick();
        idle();
        assertRows(list, false, true, false, 1);
        list.findViewById(R.id.toggleView).performClick();
        idle();
        assertRows(list, true, false, true, grid);

        // Reopening the screen keeps the last mode, and the next click wraps from the grid back to
        // the first mode.
        View again = open(main, R.id.nav_discover);
        settle(again);
        assertRows(again, true, false, true, grid);
        again.findViewById(R.id.toggleView).performClick();
        idle();
        assertRows(again, true, true, false, 1);
    }

    @Test
    public void sortReordersByTheChosenOrder() {
        View list = open(main(), R.id.nav_discover);
        settle(list);
        // Keys are looked up by value, so the test does not depend on their place in the sort
        // list. Dialog positions follow that same list.
        List<String> keys = Arrays.asList(TitleListHelper.getSortValues(0, context));
        for (String key : new String[]{"title", "year"}) {
            list.findViewById(R.id.showOrder).performClick();
            idle();
            choose(keys.indexOf(key));
            settle(list);
            // The chosen order must reach the request: assertShows looks for this query text in
            // the list.
            assertShows("list_type=0&order_by=" + key, list);
        }
        // The dialog marks the order in force.
        list.findViewById(R.id.showOrder).performClick();
        idle();
        // Reopening the dialog marks the last order chosen, year.
        assertEquals(keys.indexOf("year"), dialog().getListView().getCheckedItemPosition());
    }

    private static View filterForm(View list) {
        list.findViewById(R.id.showFilter).performClick();
        idle();
        // The filter form is the view of the dialog fragment shown under this tag in the
        // activity's fragment manager.
        return ((MainActivity) list.getContext()).getSupportFragmentManager().findFragmentByTag("TITLES_FILTER_DIALOG_TAG").getView();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void tick(View form, int... ids) {
        for (int id : ids) ((CompoundButton) form.findViewById(id)).setChecked(true);
    }

    /** Ticks genres (positions in R.array.genres) in the picker the label opens. */
    private static void pickGenres(View form, int label, int... positions) {
        form.findViewById(label).performClick();
        idle();
        // Each choose ticks one item of the multi-choice list. Confirming with the positive button
        // stores the ticks and updates the label.
        for (int p : positions) choose(p);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void filterSendsEveryControlsValue() {
        logIn(1, "anna@example.com");
        View list = open(main(), R.id.nav_discover);
        settle(list);
        View form = filterForm(list);
        pickGenres(form, R.id.showGenresInclude, 17, 1); // Sci-Fi, Adventure
        pickGenres(form, R.id.showGenresExclude, 7); // Drama
        // The genres are picked as 17 and then 1, but the label lists them in list order,
        // Adventure before Sci-Fi.
        assertEquals("Adventure, Sci-Fi", text(form, R.id.showGenresIncludeValue));
        ((Spinner) form.findViewById(R.id.countries_spinner)).setSelection(2); // Ukraine
        idle();
        // The fields follow the same order as the first 18 pairs of expected, so field i is filled
        // from pair i.
        int[] fields = {R.id.query, R.id.fromYear, R.id.toYear, R.id.rating, R.id.max_rating, R.id.votes, R.id.imdbRating,
                R.id.max_imdbRating, R.id.imdbVotes, R.id.friends_rating, R.id.friends_max_rating, R.id.friend_votes,
                R.id.metacritic_min, R.id.metacritic_max, R.id.tomato_min, R.id.tomato_max, R.id.min_age, R.id.max_age};
        String expected = "q=світ ys=2010 ye=2020 rating=6 rating_max=9 votes=100 imdb_rating=5 imdb_rating_max=8 "
                + "imdb_votes=1000 friends_rating=4 friends_rating_max=10 friends_votes=2 metacritic_min=40 metacritic_max=90 "
                + "tomato_min=50 tomato_max=99 age_min=12 age_max=16 type=1 country=2 genres[]=2 genres[]=18 exclude_genres[]=8 "
                + "genres_exact=true exclude_genres_exact=true dont_show_my=false show_my=true dont_show_my_watchlist=true "
                + "with_my_actors=true only_translated=true show_blacklisted=true";
        // Splitting on spaces works only because no expected value contains a space.
        String[] pairs = expected.split(" ");
        // Each field gets the text after the first '='. For example, q=світ puts світ into query,
        // and ys=2010 puts 2010 into fromYear.
        for (int i = 0; i < fields.length; i++) type(form, fields[i], pairs[i].substring(pairs[i].indexOf('=') + 1));
        tick(form, R.id.typeMovie, R.id.genres_exact, R.id.exclude_genres_exact, R.id.hideWatched, R.id.onlyWatched, R.id.hideWatchlisted,
                R.id.onlyWithFavoriteActors, R.id.onlyTranslated, R.id.showBlacklisted);
        form.findViewById(R.id.btnOk).performClick();
        settle(list);

        Map<String, List<String>> sent = server.lastParams("titles");
        StringBuilder got = new StringBuilder();
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('='));
            // All of a key's values are written at the key's first pair. For the second genres[]
            // pair the key is already present, so nothing is added, and both values must come back
            // from the server in the expected order. The leading space stops genres[] from
            // matching inside exclude_genres[].
            if (got.indexOf(" " + key + "=") < 0) for (String v : sent.get(key)) got.append(' ').append(key).append('=').append(v);
        }
        // substring(1) drops the space written before the first pair.
        assertEquals(expected, got.substring(1));
        // The list shows the whole request rebuilt by query, so the values sent are also the ones
        // the list was loaded with.
        assertShows(query(sent), list);
    }

    /**
     * Rebuilds a query string in the map's iteration order, encoding each value as UTF-8 form
     * data, then drops the first '&'. An empty map leaves an empty builder, and substring(1) then
     * throws.
     */
    private static String query(Map<String, List<String>> params) {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) q.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8));
        }
        return q.substring(1);
    }

    @Test
    public void filterClearEmptiesTheFormAndCancelKeepsTheFilters() {
        View list = open(main(), R.id.nav_discover);
        settle(list);
        View form = filterForm(list);
        tick(form, R.id.typeTv);
        type(form, R.id.fromYear, "2015");
        form.findViewById(R.id.btnOk).performClick();
        settle(list);
        // Ticking TV sends type=2, and the from-year field sends ys.
        assertShows(type(0) + "&type=2&ys=2015", list);

        // Cancel: nothing is sent, and a reload keeps the filters.
        Map<String, List<String>> before = server.lastParams("titles");
        form = filterForm(list);
        type(form, R.id.toYear, "2016");
        form.findViewById(R.id.btnCancel).performClick();
        idle();
        // assertSame shows that the stored parameter object was not replaced, so Cancel sent no
        // request.
        assertSame(before, server.lastParams("titles"));
        // A reload uses the filters applied before, not the discarded to-year.
        refresh(list);
        settle(list);
        assertShows(type(0) + "&type=2&ys=2015", list);

        // Clear empties every control; OK then lists everything again.
        form = filterForm(list);
        // Every kind of control is set before Clear: two boxes, four text fields and both genre
        // pickers.
        tick(form, R.id.typeMovie, R.id.showBlacklisted);
        type(form, R.id.query, "abc");
        type(form, R.id.max_age, "16");
        type(form, R.id.metacritic_min, "40");
        type(form, R.id.tomato_max, "90");
        pickGenres(form, R.id.showGenresInclude, 0, 30);
        pickGenres(form, R.id.showGenresExclude, 3);
        form.findViewById(R.id.clear).performClick();
        idle();
        // Clear leaves each text field empty, unticks the boxes, and resets the genre labels to
        // the all-genres and no-genres captions.
        assertEquals("", text(form, R.id.query) + text(form, R.id.max_age) + text(form, R.id.metacritic_min) + text(form, R.id.tomato_max));
        assertFalse(((CompoundButton) form.findViewById(R.id.showBlacklisted)).isChecked());
        assertFalse(((CompoundButton) form.findViewById(R.id.typeMovie)).isChecked());
        assertEquals(context.getString(R.string.all_genres_label), text(form, R.id.showGenresIncludeValue));
        assertEquals(context.getString(R.string.no_genres_label), text(form, R.id.showGenresExcludeValue));
        form.findViewById(R.id.btnOk).performClick();
        settle(list);
        // After Clear no genres[] parameter is sent at all, while metacritic_min is still sent
        // with an empty value.
        assertNull(server.lastParams("titles").get("genres[]"));
        assertEquals(Arrays.asList(""), server.lastParams("titles").get("metacritic_min"));
        assertShows(type(0), list);
        // The cleared picker still holds every genre, the last one too.
        form = filterForm(list);
        pickGenres(form, R.id.showGenresInclude, 30);
        // Only position 30 is ticked this time, and the label names a single genre. This shows
        // Clear also unticked positions 0 and 30 chosen before.
        assertEquals("Superhero", text(form, R.id.showGenresIncludeValue));
    }

    @Test
    public void rangeFieldsCheckTheTextAsEditedInPlace() {
        View list = open(main(), R.id.nav_discover);
        settle(list);
        EditText year = filterForm(list).findViewById(R.id.fromYear);
        year.setText("2015");
        year.getText().replace(0, 4, "1999"); // the whole text selected and typed over
        assertEquals("1999", year.getText().toString());
        year.getText().insert(0, "9"); // 91999 is past 2050
        // The refused insert leaves the earlier text unchanged instead of clipping it.
        assertEquals("1999", year.getText().toString());
    }

    @Test
    public void imageSizesFollowTheNetworkInUse() {
        Prefs.putString(context, context.getString(R.string.pref_poster_list_wifi_key), "very_big");
        // Each network type reads its own poster preference, so the same call returns different
        // sizes on mobile and on wifi.
        Prefs.putString(context, context.getString(R.string.pref_poster_list_mobile_key), "small");
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Both network infos are connected and differ only in type. This isolates the choice of
        // size by network type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("w154", ImageUrls.getPosterSize(context, 1));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("w500", ImageUrls.getPosterSize(context, 1));
    }

    @Test
    public void searchListsTheTitlesMatchingTheQuery() {
        MainActivity main = main();
        open(main, R.id.nav_discover);
        // The search menu item only records a started intent, so the test builds SearchActivity
        // from it to use the search screen.
        shadowOf(main).clickMenuItem(R.id.search_action);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        View list = search.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        idle();
        // An empty search field loads nothing, so the adapter has no items, not even a loader row.
        assertEquals(0, recycler(list).getAdapter().getItemCount()); // nothing before a query
        EditText field = search.findViewById(R.id.search_field);
        field.setText("Північне");
        settle(list);
        // The query reaches the server URL-encoded as UTF-8, which is how it appears in the shown
        // request text.
        assertShows(type(0) + "&q=" + URLEncoder.encode("Північне", StandardCharsets.UTF_8), list);
        assertEquals(3, rows(list).size());
        field.setText("");
        idle();
        // Emptying the field clears the list again. The filter label then shows its plain
        // label_filters caption.
        assertEquals(0, recycler(list).getAdapter().getItemCount());
        assertEquals(context.getString(R.string.label_filters), text(list, R.id.showFilterText));
    }
}
