/*
 * Base for title-page tests. It starts TitleDetailActivity under Robolectric, from a given intent
 * or from a slug, and returns once the page has loaded. It also turns the visible view tree into
 * one bracketed string, which assertShows then searches for expected texts.
 */
package ua.com.valvilix.title;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ua.com.valvilix.R;
import ua.com.valvilix.StubServerTest;
import ua.com.valvilix.ui.TitleDetailActivity;

/** Opens the title page as its callers do and reads what it shows. */
abstract class TitleScreenTest extends StubServerTest {

    protected TitleDetailActivity open(Intent intent) {
        TitleDetailActivity activity = Robolectric.buildActivity(TitleDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.textview_movie_title);
        // The title view is filled only after loading, so the wait ends on that text or on the
        // activity finishing, whichever comes first.
        await(() -> title.getText().length() > 0 || activity.isFinishing());
        return activity;
    }

    protected TitleDetailActivity open(String slug) {
        return open(new Intent(RuntimeEnvironment.getApplication(), TitleDetailActivity.class).putExtra("extra.slug", slug));
    }

    /** The texts of the visible views, each trimmed in [brackets], in layout order. */
    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // A hidden view hides its whole subtree, so neither its own text nor its children's text
        // is collected.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText().toString().trim()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    protected static void assertShows(Activity activity, String... texts) {
        String screen = screen(activity);
        // The brackets are part of the match, so an expected "8" does not match a view that shows
        // "18".
        for (String t : texts) assertTrue(t + " not in " + screen, screen.contains("[" + t + "]"));
    }
}
