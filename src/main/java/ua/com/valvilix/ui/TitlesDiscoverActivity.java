/*
 * Shows a list of titles for one genre or one keyword, chosen by which id extra the starting
 * intent carries, by placing a TitleListFragment into the frame. The up button returns to the
 * previous screen.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

public class TitlesDiscoverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever ThemeHelper sets is already in effect when the
        // layout is inflated.
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(R.string.discover_title);

        // Recreated (e.g. after a rotation), the frame already holds the restored list.
        if (savedInstanceState != null) return;

        Intent intent = getIntent();

        // Only the id key is tested. If "genres.name" is missing, getStringExtra yields null and
        // that null is passed to the fragment as the name.
        if (intent.hasExtra("genres.id")) {
            int genreId = intent.getIntExtra("genres.id", 0);
            String genreName = intent.getStringExtra("genres.name");

            TitleListFragment fragment = TitleListFragment.createGenreList(genreId, genreName);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, fragment)
                    .commit();

        }

        // The keyword case follows the same pattern: the id decides the branch, and the name is
        // passed along as read, possibly null.
        if (intent.hasExtra("keywords.id")) {
            int keywordId = intent.getIntExtra("keywords.id", 0);
            String keywordName = intent.getStringExtra("keywords.name");

            TitleListFragment fragment = TitleListFragment.createKeywordList(keywordId, keywordName);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, fragment)
                    .commit();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // The up arrow behaves like the back key, closing this screen the same way.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
