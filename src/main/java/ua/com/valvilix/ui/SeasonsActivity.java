/*
 * Shows a title's episodes on a scrollable tab strip with one pager page per season. The slug and
 * season count come from the intent into fields before the adapter is attached. The adapter turns
 * a page position into a season number, and the tabs are labelled with the same numbers.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ua.com.valvilix.R;
import ua.com.valvilix.util.ThemeHelper;

/**
 * A title's episodes, one tab per season. extra.slug is the title's slug and extra.seasons the
 * number of seasons; seasons are numbered from 1.
 */
public class SeasonsActivity extends AppCompatActivity {

    private String slug;
    /**
     * 0 when extra.seasons is missing, which gives no pages and no tabs.
     */
    private int seasons;

    public class SeasonsPagerAdapter extends FragmentPagerAdapter {

        public SeasonsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment's second argument is the season number it loads,
            // watches, unwatches and links to.
            return EpisodeListFragment.newInstance(slug, position + 1);
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate so that tab i and page i stay
            // matched.
            return seasons;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_seasons);

        Intent intent = getIntent();
        slug = intent.getStringExtra("extra.slug");
        // Set before setAdapter, since the pager reads getCount as soon as it gets the adapter.
        seasons = intent.getIntExtra("extra.seasons", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(new SeasonsPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Scrollable so that a long run of seasons fits.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Example: 3 seasons gives tabs for 1, 2 and 3 over pages 0, 1 and 2, each page loading
        // position + 1.
        for (int season = 1; season <= seasons; season++) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.season_number, season)));
        }
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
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
