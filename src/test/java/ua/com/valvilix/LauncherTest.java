/*
 * Checks the launcher path end to end. The manifest's launcher intent for this package must
 * resolve to MainActivity. The activity built from that intent must show the movies title and the
 * in-cinema tab first. Its first list row, once loaded from the stub server, must carry a title
 * the server stores for that row's item id.
 */
package ua.com.valvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ua.com.valvilix.ui.MainActivity;

public class LauncherTest extends StubServerTest {

    @Test
    public void launcherOpensMovieTabsWithTheServersTitles() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.movies_title), toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.title_in_cinema), tabs.getTabAt(0).getText().toString());

        RecyclerView list = activity.findViewById(R.id.post_list_recycler_view);
        // Rows appear only after the server's answer is delivered on the main looper, so await
        // idles it until at least one row is laid out.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TextView first = list.getChildAt(0).findViewById(R.id.title);
        String stored = server.stored("title", (int) list.getAdapter().getItemId(0));
        // A trailing year such as " (2019)" is dropped first, so a row reading "Dune (2019)" is
        // looked for as "Dune" inside the stored text.
        assertTrue(first.getText() + " not in " + stored,
                stored.contains(first.getText().toString().replaceAll(" \\(\\d{4}\\)$", "")));
    }
}
