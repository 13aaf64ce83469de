/*
 * Shows one post in four pager tabs: the post body, its comments, its related titles and its
 * related persons. onCreate reads the intent, which gives either a post id or a slug taken from an
 * extra or from the last path segment of the intent data. A loader with id 2 then fetches the post
 * by slug, and onPostLoaded fills the remaining state, sets the titles and builds the tabs once.
 * The comments, titles and persons fragments are created early when an id is known, or only after
 * the load when just a slug was given.
 */
package ua.com.valvilix.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ua.com.valvilix.R;
import ua.com.valvilix.loaders.PostLoader;
import ua.com.valvilix.model.Article;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.ThemeHelper;

/**
 * The loader callbacks are raw, so onLoadFinished casts its data to Article.
 */
public class PostDetailActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {


    /**
     * Positions follow the order of tabs added in setupTabs: 0 body, 1 comments, 2 titles, 3
     * persons.
     */
    public class PostPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the held fragment fields, so a field still null at that moment yields null
            // for its page.
            switch (position){
                case 0:
                    return overviewFragment;
                case 1:
                    return commentsFragment;
                case 2:
                    return titleFragment;
                case 3:
                    return personFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at four to match the four tabs.
            return 4;
        }
    }

    /**
     * The one body fragment that receives the content; it may be swapped for the instance restored
     * after a rotation.
     */
    private PostBodyFragment overviewFragment = new PostBodyFragment();
    private Fragment commentsFragment = null;
    private Fragment titleFragment = null;
    private Fragment personFragment = null;
    private String description = "";
    private int postId;
    private int userId;
    private int postType;
    /**
     * Guards onPostLoaded so the tabs are built and content is set only for the first delivered
     * post.
     */
    private boolean loaded = false;
    private ActionBar actionBar;
    private String source;
    private String slug;
    private String postTitle;

    /**
     * Called only from onPostLoaded, after the load has created the fragments the adapter returns.
     */
    private void setupTabs() {

        // Set up the ViewPager with the sections adapter.
        PostPagerAdapter postPagerAdapter = new PostPagerAdapter(getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(postPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.post)));

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.comments)));

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_type)));

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.person_type)));

        // The two listeners keep pager page and selected tab in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void readIntentExtras() {
        Intent i = getIntent();

        // Each value is read only when present, so missing extras leave the field at its default
        // of 0 or null.
        if(i.hasExtra("extra.user_id"))
            userId = i.getIntExtra("extra.user_id", 0);

        if(i.hasExtra("extra.id"))
            postId = i.getIntExtra("extra.id", 0);

        if(i.hasExtra("extra.type"))
            postType = i.getIntExtra("extra.type", 0);

        // A slug extra wins over the intent data; with neither, slug stays null and the loader
        // gets a null slug.
        if(i.hasExtra("extra.slug")){
            slug = i.getStringExtra("extra.slug");
        } else {
            Uri uri = i.getData();
            if(uri != null){
                slug = uri.getLastPathSegment();
            }
        }
        if(i.hasExtra("extra.source")) source = i.getStringExtra("extra.source");

        if(i.hasExtra("extra.title")) postTitle = i.getStringExtra("extra.title");

        // Without an id, the comments page is built from the slug until the load supplies the id.
        if(postId != 0) commentsFragment = CommentsFragment.newInstance(postId, 4);
        else commentsFragment = CommentsFragment.newInstanceBySlug(slug, 4);

        // Known ids let the titles and persons fragments be made now instead of after the load.
        if(postId != 0) initFragments();

        // Loader id 2 carries the slug in the bundle under "slug", the key onCreateLoader reads
        // back.
        LoaderManager lm = getLoaderManager();
        Bundle b = new Bundle();
        b.putString("slug", slug);
        lm.initLoader(2, b, this);
    }

    /**
     * Each fragment is created once; later calls keep an existing one.
     */
    private void initFragments(){
        if(titleFragment == null) titleFragment = TitleListFragment.createPostTitlesList(postId);
        if(personFragment == null) personFragment = PersonListFragment.newByRelatedId(postId);
    }

    /**
     * A null post means the load failed: an internet error is shown and the loaded flag stays
     * false.
     */
    public void onPostLoaded(Loader<Article> loader, Article post){
        if(post == null){
            ErrorHandler.showInternetError(PostDetailActivity.this);
            return;
        }

        if(loaded) return;
        loaded = true;

        // Only a post opened by slug alone reaches this branch; its id is first known here.
        if(postId == 0){
            postId = post.getId();
            initFragments();
            // A comment is added by the post's id, so the comments tab, not shown yet, takes it.
            commentsFragment = CommentsFragment.newInstance(postId, 4);
        }
        // The loaded post overrides every value taken from the intent, including a slug read from
        // a link.
        postId = post.getId();
        description = post.getBody();
        postType = post.getType();
        source = post.getSource();
        slug = post.getSlug();
        postTitle = post.getTitle();
        setTitle(postTitle);
        if(actionBar != null)
            actionBar.setSubtitle(post.getUser().getName()+" - "+Formatter.formatRelativeTime(post.getCreatedAt()));

        // After a rotation the pager shows the overview page the fragment manager restored.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        if (restored != null) overviewFragment = (PostBodyFragment) restored;
        // The body gets the post's source, body text and type in one call.
        overviewFragment.setContent(source, description, postType);

        // Tabs are added only here, so the pager stays empty until the first post arrives.
        setupTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so whatever it sets is already in place
        // when the layout is inflated.
        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        readIntentExtras();
    }

    @Override
    public Loader<Article> onCreateLoader(int id, Bundle args) {
        // The slug comes from the bundle built in readIntentExtras.
        return new PostLoader(this, args.getString("slug"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        int menuRes = R.menu.popup_resource_activity;
        // The user menu is chosen only when the intent named a nonzero owner id that equals the
        // logged-in user's id.
        if(userId != 0 && AuthUtils.getUserId(this) == userId)
            menuRes = R.menu.popup_resource_activity_user;
        getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Every finished load is handed on; onPostLoaded itself skips nulls and repeats.
        onPostLoaded(loader, (Article)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.home_action:
                Navigator.openHome(this);
                return true;
            case R.id.share:
                // Share and open both build the post URL from the current slug, which becomes the
                // loaded post's slug after the load.
                Navigator.share(Formatter.postUrl(slug), this);
                return true;
            case R.id.open:
                Navigator.openUrl(Formatter.postUrl(slug), this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
