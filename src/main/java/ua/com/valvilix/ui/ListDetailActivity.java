/*
 * Shows one user list on two swipeable pages, its items and its comments, with tabs kept in step
 * with the pager. onCreate reads the id and type from the intent into fields before attaching the
 * adapter, and the adapter reads those fields whenever it builds a page. Navigator.openList sends
 * no extra.type, so lists opened through it show titles.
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
 * One user list: its items and its comments. extra.id is the list's id, extra.title its title
 * and extra.type its type (1 titles, 2 persons; titles when absent).
 */
public class ListDetailActivity extends AppCompatActivity {

    /**
     * 0 when extra.id is missing; it is passed unchanged to both pages.
     */
    private int listId;
    private int type;

    /**
     * Position 0 is the items, through the list-by-id factory of the type's list fragment;
     * position 1 is the comments of the list (comment type 3).
     */
    public class ListPagerAdapter extends FragmentPagerAdapter {

        public ListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return CommentsFragment.newInstance(listId, 3);
            }
            // Any type but 2, including the default 1, shows the title list.
            if (type == 2) {
                return PersonListFragment.newByListId(listId);
            }
            return TitleListFragment.createListById(listId);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any view creation.
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // These fields must be set before setAdapter below, because the pager may ask the adapter
        // for pages as soon as it has one.
        listId = intent.getIntExtra("extra.id", 0);
        type = intent.getIntExtra("extra.type", 1);
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }

        ViewPager pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(new ListPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are added in the adapter's position order, items then comments; the two listeners
        // below keep swipes and tab taps in step both ways.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.list_items)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_comments)));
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
