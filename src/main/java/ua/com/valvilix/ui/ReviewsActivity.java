/*
 * Shows the reviews of one title inside a frame. onCreate reads the title id, the screen title and
 * a rating from the intent, then places a ReviewsFragment for that id and rating.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import ua.com.valvilix.R;

public class ReviewsActivity extends AppCompatActivity {

    /**
     * Replacing the frame's content means only one reviews list is ever attached to it.
     */
    private void showReviews(int titleId, int rating) {
        ReviewsFragment fragment = ReviewsFragment.newInstance(titleId, rating);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent i = getIntent();
        int id = 0;
        if(i.hasExtra("extra.id")) id = i.getIntExtra("extra.id", 0);
        if(i.hasExtra("extra.title")) setTitle(i.getStringExtra("extra.title"));
        // The subtitle is set even when no id was given.
        getSupportActionBar().setSubtitle(R.string.title_reviews);

        // Without an id, the frame is left empty.
        if(id == 0) return;
        // A missing rating extra falls back to 0.
        showReviews(id, i.getIntExtra("extra.rating", 0));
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
