/*
 * Robolectric tests check PostDetailActivity when it is opened from the post list, from a site
 * link or with a slug alone. They cover the article in the WebView and its link handling, survival
 * through a rotation, the comments, titles and persons tabs, the menu, and the error for a missing
 * post. open waits until the ViewPager has an adapter and then idles through PostScreens.idle.
 * started reads the application's queue, so it catches intents started by the activity and by its
 * WebViewClient alike. tab selects a tab through TabLayout and waits until that page's list has
 * items.
 */
package ua.com.valvilix.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.com.valvilix.posts.PostScreens.idle;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.MainActivity;
import ua.com.valvilix.ui.PostDetailActivity;
import ua.com.valvilix.util.Formatter;

public class PostDetailTest extends StubServerTest {

    private PostDetailActivity open(Intent intent) {
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // The pager has no adapter until then; idle() afterwards lets the posted work that fills
        // the views finish.
        await(() -> ((ViewPager) activity.findViewById(R.id.container)).getAdapter() != null);
        idle();
        return activity;
    }

    /** The intent the post list builds for a row. */
    private static Intent fromList(String slug, int id) {
        // The same extras the post list puts on a row: slug, id and type 1.
        return new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("extra.slug", slug).putExtra("extra.id", id).putExtra("extra.type", 1);
    }

    private static WebView body(PostDetailActivity activity) {
        return activity.findViewById(R.id.post_body);
    }

    private static Intent started() {
        // Reading from the application rather than one activity also catches starts made by the
        // WebViewClient.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Shows a tab and waits until its list has rows. */
    private static RecyclerView tab(PostDetailActivity activity, int position, int listId) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
        ViewPager pager = activity.findViewById(R.id.container);
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        RecyclerView list = page.getView().findViewById(listId);
        // The list counts as ready only when it has an adapter with at least one item.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void postFromTheListShowsItsArticleAuthorAndTabs() {
        PostDetailActivity activity = open(fromList("post-2", 2));
        assertEquals("«Північне сяйво 3» зібрало понад 200 мільйонів", activity.getTitle().toString());
        String subtitle = activity.getSupportActionBar().getSubtitle().toString();
        // The subtitle is the author, a dash, then text with a digit, which is the date.
        assertTrue(subtitle, subtitle.matches("Богдан Іваненко - .*\\d.*")); // author and date
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        // Robolectric keeps the last loadData call, so the article HTML can be inspected.
        ShadowWebView.LoadData data = shadowOf(body(activity)).getLastLoadData();
        assertTrue(data.data, data.data.contains("<p>«Північне сяйво 3» зібрало понад 200 мільйонів.</p>"));

        // A link in the article to another post opens that post in the app.
        String link = data.data.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1");
        // The greedy leading .* in the pattern keeps the href of the last anchor in the HTML, here
        // another post on the site.
        assertEquals("https://films.example/posts/post-1", link);
        // A link to a post returns true and starts PostDetailActivity with the slug taken from the
        // path.
        assertTrue(shadowOf(body(activity)).getWebViewClient().shouldOverrideUrlLoading(body(activity), link));
        Intent next = started();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("post-1", next.getStringExtra("extra.slug"));
        // Other links go to the browser.
        shadowOf(body(activity)).getWebViewClient().shouldOverrideUrlLoading(body(activity), "https://news.example.org/kino/7");
        next = started();
        // Any other link is sent out as an ACTION_VIEW intent with the same URL.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://news.example.org/kino/7", next.getDataString());
    }

    @Test
    public void aRotatedPostStillShowsItsArticle_aLinkNoAppOpensLeavesThePage() {
        ActivityController<PostDetailActivity> c = Robolectric.buildActivity(PostDetailActivity.class, fromList("post-2", 2)).setup();
        await(() -> ((ViewPager) c.get().findViewById(R.id.container)).getAdapter() != null);
        // After recreate() the new instance loads the post again and still puts the article into
        // its WebView.
        PostDetailActivity activity = c.recreate().get();
        await(() -> ((ViewPager) activity.findViewById(R.id.container)).getAdapter() != null);
        idle();
        ShadowWebView.LoadData data = shadowOf(body(activity)).getLastLoadData();
        assertTrue(data != null && data.data.contains("<p>«Північне сяйво 3» зібрало понад 200 мільйонів.</p>"));

        // With activity checking on, starting an intent that no activity resolves throws; the tg
        // link still returns true, so the WebView does not load it itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(body(activity)).getWebViewClient().shouldOverrideUrlLoading(body(activity), "tg://resolve?domain=films"));
    }

    @Test
    public void siteLinkOpensASourcedPostWithItsSourcePage() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://films.example/posts/post-7"));
        PostDetailActivity activity = open(view);
        assertEquals("Ірина Савчук знімає новий фільм", activity.getTitle().toString());
        // A post opened from a site link that has a source loads the source URL, not the HTML
        // data.
        assertEquals("https://news.example.org/kino/7", shadowOf(body(activity)).getLastLoadedUrl());
    }

    @Test
    public void tabsShowTheCommentsTitlesAndPersonsOfThePost() {
        // Only the slug is given, so the post's id comes from the loaded post.
        PostDetailActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("extra.slug", "post-2"));
        assertEquals(1, tab(activity, 1, R.id.comment_list_recycler_view).getAdapter().getItemCount());
        assertEquals(4, tab(activity, 2, R.id.post_list_recycler_view).getAdapter().getItemCount());
        assertEquals("26", server.lastParams("titles").get("list_type").get(0));
        // related_id 2 is that loaded id, sent with list_type 26 for the titles tab.
        assertEquals("2", server.lastParams("titles").get("related_id").get(0));
        assertEquals(4, tab(activity, 3, R.id.post_list_recycler_view).getAdapter().getItemCount());
        // The persons tab sends the same related_id.
        assertEquals("2", server.lastParams("persons").get("related_id").get(0));
    }

    @Test
    public void menuSharesOpensOrGoesHome() {
        PostDetailActivity activity = open(fromList("post-2", 2));
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent intent = started();
        // Share wraps a send intent, holding the post URL, in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(Formatter.postUrl("post-2"),
                ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.open);
        assertEquals(Formatter.postUrl("post-2"), started().getDataString());
        shadowOf(activity).clickMenuItem(R.id.home_action);
        intent = started();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void unknownOrMissingPostShowsTheErrorAndNoTabs() {
        // Both an unknown slug and an intent with no extras end in the error toast with no tabs.
        for (Intent intent : new Intent[] {fromList("no-such-post", 0),
                new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)}) {
            // The toast is reset on each pass so the first pass's toast cannot end the second
            // pass's wait.
            ShadowToast.reset();
            PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        }
    }
}
