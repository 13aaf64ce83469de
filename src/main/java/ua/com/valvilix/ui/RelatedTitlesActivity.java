/*
 * Shows a list of titles related to one title inside a frame, chosen by a type code from the
 * intent. onCreate reads the title id, the screen title and the type, and with a nonzero id it
 * places the matching list fragment and sets a subtitle.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

public class RelatedTitlesActivity extends AppCompatActivity {

    /**
     * Type 24 shows recommendations via createRelatedList, and type 25 shows a collection via
     * createCollectionList. Any other type leaves fragment null.
     */
    private void showRelatedFragment(int titleId, int type) {
        // Stays null unless type is 24 or 25.
        TitleListFragment fragment = null;
        if(type == 24){
            getSupportActionBar().setSubtitle(R.string.recommendations_title);

            fragment = TitleListFragment.createRelatedList(titleId);
        } else if(type == 25){
            getSupportActionBar().setSubtitle(R.string.title_collection);

            fragment = TitleListFragment.createCollectionList(titleId);
        }
        FragmentManager fm = getSupportFragmentManager();
        assert fragment != null;
        fm.beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so its effect is in place before the
        // layout is inflated.
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        int id = 0;
        // Missing extras leave id and type at 0.
        if(intent.hasExtra("extra.id")) id = intent.getIntExtra("extra.id", 0);
        if(intent.hasExtra("extra.title")) setTitle(intent.getStringExtra("extra.title"));
        int type = 0;
        if(intent.hasExtra("extra.type")) type = intent.getIntExtra("extra.type", 0);

        // With no id, the frame is left empty and no subtitle is set.
        if(id == 0) return;

        showRelatedFragment(id, type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This item is consumed with no action.
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
