/*
 * Shows the cast for one title: onCreate reads the title id and display title from the launching
 * intent, sets the action bar subtitle, and hands the id to a PersonListFragment placed in the
 * frame container. Up navigation acts as back.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

public class CastActivity extends AppCompatActivity {
    private void showFragment(int titleId) {
        PersonListFragment fragment = PersonListFragment.newTitleList(titleId, 1);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.frame, fragment)
            .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView, so whatever it sets is in place before
        // the layout is inflated.
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cast);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        int titleId = 0;

        if (intent.hasExtra("extra.id")) {
            titleId = intent.getIntExtra("extra.id", 0);
        }

        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }

        getSupportActionBar().setSubtitle(R.string.title_cast);

        // An absent or zero id leaves the frame empty, though the title and subtitle are still
        // set.
        if (titleId == 0) {
            return;
        }
        showFragment(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
