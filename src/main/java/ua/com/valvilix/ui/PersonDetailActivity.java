/*
 * Shows one person in three tabs, looked up by a slug taken from the launching intent's extra or
 * from the last segment of its data URI. The slug goes to a PersonLoader. When the person arrives,
 * onPersonLoaded stores it, fills in the id if no id extra gave one, builds the pager and binds
 * the info tab. The menu and the loaded person can arrive in either order, so onCreateOptionsMenu
 * and onPersonLoaded both hide links whose ids are 0. Menu actions that need the person do nothing
 * until it is set.
 */
package ua.com.valvilix.ui;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ua.com.valvilix.R;
import ua.com.valvilix.loaders.PersonLoader;
import ua.com.valvilix.model.Person;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.ThemeHelper;

public class PersonDetailActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks {

    /**
     * Null until the loader delivers a person.
     */
    public Person personData;
    private ViewPager pager;
    private Menu menu;
    private PersonInfoFragment infoFragment = new PersonInfoFragment();
    /**
     * Created by createDataFragments once personId is known; the pager reads them only after the
     * load, when both have been set.
     */
    private TitleListFragment moviesFragment = null;
    private ListsFragment listsFragment = null;

    /**
     * 0 means unknown: neither the id extra nor the loaded person has supplied one yet.
     */
    private int personId = 0;
    /**
     * Set on the first non-null delivery so later deliveries do not build the pager a second time.
     */
    private boolean loaded = false;

    /**
     * Positions 0 to 2 must match the tab order added in setupTabs; any other position yields
     * null.
     */
    public class PersonPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public PersonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return infoFragment;
                case 1:
                    return moviesFragment;
                case 2:
                    return listsFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Runs only after the person is loaded; the two listeners keep the selected tab and the
     * visible page in step in both directions.
     */
    private void setupTabs() {
        PersonPagerAdapter mSectionsPagerAdapter = new PersonPagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_info)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.movies_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.in_lists)));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
    }

    /**
     * Skips any fragment already made, so repeated calls keep the first instances instead of
     * replacing them.
     */
    private void createDataFragments() {
        if (moviesFragment == null) {
            moviesFragment = TitleListFragment.createPersonList(personId);
        }
        if (listsFragment == null) {
            listsFragment = ListsFragment.forPerson(personId);
        }
    }

    /**
     * The slug extra takes precedence over the data URI. Without either, the method returns before
     * starting the loader, so nothing is loaded. A non-zero id extra lets the list tabs be created
     * now rather than after the load.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String slug = null;

        if (intent.hasExtra("extra.slug")) {
            slug = intent.getStringExtra("extra.slug");
        }
        else {
            Uri data = intent.getData();
            if (data != null) {
                slug = data.getLastPathSegment();
            }
        }
        if (slug == null) {
            return;
        }

        if (intent.hasExtra("extra.id")) {
            personId = intent.getIntExtra("extra.id", 0);
            if (personId != 0) {
                createDataFragments();
            }
        }

        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }

        LoaderManager loaderManager = getLoaderManager();
        Bundle loaderBundle = new Bundle();
        loaderBundle.putString("slug", slug);

        // initLoader with id 151 reuses an existing loader of that id and its result instead of
        // starting a new load.
        loaderManager.initLoader(151, loaderBundle, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        readIntentExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.popup_resource_activity, menu);
        this.menu = menu;
        // A person delivered before the menu existed hides its missing links here.
        if (personData != null) {
            menu.findItem(R.id.open_imdb).setVisible(personData.getImdbId() != 0);
            menu.findItem(R.id.open_tmdb).setVisible(personData.getTmdbId() != 0);
        }
        return true;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The links and the share need the person, which the loader may not have delivered yet.
        if (personData == null && (id == R.id.open || id == R.id.google_search || id == R.id.open_tmdb
                || id == R.id.open_imdb || id == R.id.share)) {
            return true;
        }

        if (id == R.id.open) {
            Navigator.openUrl(personData.getPersonUrl(), this);
            return true;
        }
        if (id == R.id.google_search) {
            try {
                // The name is URL-encoded as UTF-8 so spaces and non-Latin letters survive in the
                // query string.
                Navigator.openUrl("https://www.google.com.ua/search?q=" +
                            URLEncoder.encode(Formatter.preferNonEmpty(
                                    personData.getNameEn(), personData.getNameUk()), "UTF-8") +
                                "&lr=-lang_ru", this);
            } catch (UnsupportedEncodingException e) {
                ErrorHandler.showLongToast(this, e.getMessage());
            }
            return true;
        }
        if (id == R.id.open_tmdb) {
            Navigator.openUrl(String.format("https://www.themoviedb.org/person/%s",
                    personData.getTmdbId()), this);
            return true;
        }
        if (id == R.id.open_imdb) {
            // %07d pads the IMDb number to seven digits, so an id of 1234 opens nm0001234; longer
            // numbers print in full.
            Navigator.openUrl(String.format("https://www.imdb.com/name/nm%07d/",
                    personData.getImdbId()), this);
            return true;
        }
        if (id == R.id.share) {
            Navigator.share(personData.getPersonUrl(), this);
            return true;
        }
        // The up arrow acts as back.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        if (id == R.id.home_action) {
            Navigator.openHome(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Person> onCreateLoader(int id, Bundle args) {
        String slug = args.getString("slug");
        return new PersonLoader(this, slug);
    }

    /**
     * A null result shows an internet error and leaves loaded false, so a later non-null delivery
     * is still handled. personData is set before setupTabs and bindPerson are called.
     */
    public void onPersonLoaded(Loader<Person> loader, Person data) {

        if (data == null) {
            ErrorHandler.showInternetError(this);
            return;
        }
        if (loaded) {
            return;
        }
        loaded = true;

        if (personId == 0) {
            personId = data.getId();
            createDataFragments();
        }

        personData = data;
        setupTabs();
        // instantiateItem returns the fragment for position 0, reusing the one the FragmentManager
        // already holds or taking it from getItem.
        PersonInfoFragment infoFragment = (PersonInfoFragment)
                pager.getAdapter().instantiateItem(pager, 0);
        // Commits the fragment added above, so the pager finds it instead of adding it again.
        pager.getAdapter().finishUpdate(pager);
        infoFragment.bindPerson();

        // An id of 0 means there is no such link, so its menu entry is hidden.
        // Without a menu yet, onCreateOptionsMenu hides them.
        if (menu == null) return;
        if (personData.getImdbId() == 0) {
            menu.findItem(R.id.open_imdb).setVisible(false);
        }
        if (personData.getTmdbId() == 0) {
            menu.findItem(R.id.open_tmdb).setVisible(false);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onPersonLoaded(loader, (Person) data);
    }

    @Override
    public void onLoaderReset(Loader instance) {
    }
}
