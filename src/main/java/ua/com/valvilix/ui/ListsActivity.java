/*
 * Shows, under the title's name and a fixed subtitle, the fragment that lists the user lists
 * containing one title. The title id from the intent is handed to ListsFragment.forTitle and
 * placed in R.id.frame; the Up button behaves like Back.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

/**
 * The lists that hold one title, opened from the title page. extra.id is the title's id and
 * extra.title its name.
 */
public class ListsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra.id reads as 0, the value checked below.
        int titleId = intent.getIntExtra("extra.id", 0);
        // The title is set only when the extra is present; otherwise the activity keeps its
        // default label.
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        getSupportActionBar().setSubtitle(R.string.in_lists);

        // Without a title id the frame stays empty.
        if (titleId == 0) {
            return;
        }
        // by_type 2: the lists that hold the title given as "by".
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, ListsFragment.forTitle(titleId))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
