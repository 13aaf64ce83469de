/*
 * Shows the search version of the title, person or post list chosen by extra.type and forwards
 * every edit of the search field to it as a query. The hosted fragment must implement
 * QueryListener, the interface through which it receives the text; the activity keeps it in a
 * field for the text watcher.
 */
package ua.com.valvilix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

/**
 * The search screen Navigator.openSearch starts: hosts the search instance of the title (1),
 * person (2) or post (3) list and hands it each change of the typed query.
 */
public class SearchActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "extra.type";

    private QueryListener queryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // On recreation the fragment manager has restored the list already.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Only a first creation adds a fragment; a missing or unknown type, anything but 2 or 3,
        // gets the title search.
        if (fragment == null) {
            switch (getIntent().getIntExtra(EXTRA_TYPE, 1)) {
                case 2:
                    fragment = PersonListFragment.newSearch(true);
                    break;
                case 3:
                    fragment = PostListFragment.newInstance(true);
                    break;
                default:
                    fragment = TitleListFragment.createSearchList(true);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        }
        // A fragment that does not implement QueryListener fails here with ClassCastException.
        queryListener = (QueryListener) fragment;

        EditText searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the whole current text, including an empty string when the
                // field is cleared; nothing here delays or merges queries.
                queryListener.onQueryChanged(s.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen directly instead of going through onBackPressed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
