/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments into flContent, a
 * header that reflects the login state, and an app-bar profile icon. onCreate wires the drawer,
 * then the header, then registers for shared-preference changes and, on a fresh start, puts the
 * start fragment chosen in preferences into flContent. Most drawer items, the header and the
 * app-bar profile entry replace the fragment and push the change onto the back stack, so
 * onBackPressed treats a stack of one entry as the root and asks for a second press to exit.
 * Preference changes re-apply the theme, the profile icon or the user items' visibility while the
 * activity lives.
 */
package ua.com.valvilix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import ua.com.valvilix.R;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ImageUrls;
import ua.com.valvilix.util.Prefs;
import ua.com.valvilix.util.ThemeHelper;

public class MainActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set by the first back press at the root and cleared by a delayed task 3000 ms later; a
     * second press while it is true finishes the activity.
     */
    private boolean exitPending = false;

    /**
     * The drawer's menu, stored by setupNavDrawer so the header and preference handlers can toggle
     * the user group and its items.
     */
    private Menu navMenu;
    private NavigationView navView;
    /**
     * The app-bar menu, null until onCreateOptionsMenu runs; the avatar callback sets its icon on
     * this menu.
     */
    private Menu optionsMenu;

    /**
     * Returns a new bitmap holding input with everything outside a centred circle made
     * transparent. The canvas is cleared to transparent and an opaque circle is drawn. SRC_IN then
     * keeps the bitmap's pixels only where that circle has alpha, so only the paint colour's alpha
     * matters, not its shade. For a 96x96 input the circle sits at (48, 48) with radius 48 and
     * touches all four edges.
     */
    private Bitmap makeCircular(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(input.getWidth() / 2, input.getHeight() / 2,
                input.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);
        return output;
    }

    /**
     * Maps the stored start-screen value to its fragment, checks the matching drawer item and sets
     * the title, because onCreate adds this fragment directly rather than through a drawer
     * selection. A value matching none of the six known values falls back to the movies tabs, as
     * the first branch does. navView must already be set by setupNavDrawer, and startPref must not
     * be null because equals is called on it.
     */
    private Fragment fragmentForStartPref(String startPref) {
        if (startPref.equals(getString(R.string.pref_start_fragment_movies_value))) {
            navView.setCheckedItem(R.id.nav_movies);
            setTitle(R.string.movies_title);
            return new TabsFragment();
        } else if (startPref.equals(getString(R.string.pref_start_fragment_series_value))) {
            navView.setCheckedItem(R.id.nav_series);
            setTitle(R.string.series_title);
            return new SeriesTabsFragment();
        } else if (startPref.equals(getString(R.string.pref_start_fragment_posts_value))) {
            navView.setCheckedItem(R.id.nav_posts);
            setTitle(R.string.posts_title);
            return new PostListFragment();
        } else if (startPref.equals(getString(R.string.pref_start_fragment_lists_value))) {
            navView.setCheckedItem(R.id.nav_lists);
            setTitle(R.string.lists_title);
            return new ListsFragment();
        } else if (startPref.equals(getString(R.string.pref_start_fragment_persons_value))) {
            navView.setCheckedItem(R.id.nav_persons);
            setTitle(R.string.persons_title);
            return new PersonListFragment();
        } else if (startPref.equals(getString(R.string.pref_start_fragment_forum_value))) {
            navView.setCheckedItem(R.id.nav_forum);
            setTitle(R.string.forum_title);
            return new ThreadListFragment();
        } else {
            navView.setCheckedItem(R.id.nav_movies);
            setTitle(R.string.movies_title);
            return new TabsFragment();
        }
    }

    /**
     * Must run before setupNavHeader and fragmentForStartPref, which both use navView and navMenu
     * set here. syncState puts the toggle icon in step with whether the drawer is open.
     */
    private void setupNavDrawer(Toolbar toolbar) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) ;
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        navMenu = navView.getMenu();
    }

    /**
     * Fills the first header view from the session state read once here. When logged in, it shows
     * the name and avatar, hides the login prompt, makes a tap open the profile tabs, and shows
     * the loginnned_user_nav group, whose items updateNavMenuItems then filters. When logged out,
     * the group is hidden and a tap opens LoginActivity. The header is not rebuilt here after a
     * login; onRestart recreates the activity for that.
     */
    private void setupNavHeader() {
        View headerLayout = navView.getHeaderView(0);

        ImageView avatar = (ImageView) headerLayout.findViewById(R.id.avatar);
        TextView userName = (TextView) headerLayout.findViewById(R.id.user_name);
        TextView login = (TextView) headerLayout.findViewById(R.id.login);

        if (AuthUtils.isLoggedIn(getApplicationContext())) {
            userName.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);

            userName.setText(AuthUtils.getUserName(getApplicationContext()));
            Picasso.with(getApplicationContext())
                    .load(ImageUrls.getAvatarUrl(AuthUtils.getAvatar(getApplicationContext())))
                    .into(avatar);

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same result as the drawer's profile item, added to the back stack so back
                    // returns to the previous screen.
                    getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new UserListTabsFragment()).addToBackStack(null).commit();
                    navView.setCheckedItem(R.id.nav_user_profile);
                    setTitle(R.string.profile_title);
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                }
            });
            navMenu.setGroupVisible(R.id.loginnned_user_nav, true);
            updateNavMenuItems();
        } else {
            navMenu.setGroupVisible(R.id.loginnned_user_nav, false);

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Sets each user drawer item's visibility from its boolean preference. When a preference has
     * never been stored, the default comes from a string resource that counts as true only when it
     * is exactly "true", so any other text, such as "True", hides the item.
     */
    private void updateNavMenuItems() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        navMenu.findItem(R.id.nav_user_profile).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_profile),
                getString(R.string.pref_show_nav_user_profile_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_history).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_history),
                getString(R.string.pref_show_nav_user_history_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_recommendations).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_recommendations),
                getString(R.string.pref_show_nav_user_recommendations_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_not_watched_episodes).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_not_watched_episodes),
                getString(R.string.pref_show_nav_user_not_watched_episodes_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_watchlist).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_watchlist),
                getString(R.string.pref_show_nav_user_watchlist_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_rated_titles).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_rated_titles),
                getString(R.string.pref_show_nav_user_rated_titles_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_favorite_titles).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_favorite_titles),
                getString(R.string.pref_show_nav_user_favorite_titles_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_seenlist).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_favorite_titles),
                getString(R.string.pref_show_nav_user_favorite_titles_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_blacklist).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_favorite_titles),
                getString(R.string.pref_show_nav_user_favorite_titles_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_favorite_persons).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_favorite_persons),
                getString(R.string.pref_show_nav_user_favorite_persons_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_lists).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_lists),
                getString(R.string.pref_show_nav_user_lists_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_comments).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_comments),
                getString(R.string.pref_show_nav_user_comments_default).equals("true"))
        );
        navMenu.findItem(R.id.nav_user_reviews).setVisible(
            prefs.getBoolean(getString(R.string.pref_show_nav_user_reviews),
                getString(R.string.pref_show_nav_user_reviews_default).equals("true"))
        );
    }

    /**
     * Loads the avatar asynchronously and, when the bitmap arrives, sets its circular form as the
     * icon of the app-bar profile entry. Nothing happens when logged out or when the app-bar icon
     * preference is off (default on). onCreateOptionsMenu assigns optionsMenu before calling here,
     * so the callback has a menu to write to.
     */
    private void loadProfileIcon() {
        if (!AuthUtils.isLoggedIn(this)) {
            return;
        }
        if (!Prefs.getBoolean(this, getString(R.string.show_profile_icon_in_app_bar), true)) {
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(),
                        makeCircular(bitmap));
                optionsMenu.findItem(R.id.nav_user_profile).
                        setIcon(drawable);
            }

            // A failed load leaves the current icon in place.
            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };
        Picasso.with(this)
                .load(ImageUrls.getAvatarUrl(AuthUtils.getAvatar(this)))
                .into(target);
    }

    /**
     * Applies a change of the app-bar icon preference: off restores the stock account icon, on
     * loads the avatar again. When logged out with the preference on, loadProfileIcon returns
     * early and the icon is left as it is.
     */
    private void refreshProfileIcon() {
        if (!Prefs.getBoolean(this, getString(R.string.show_profile_icon_in_app_bar), true)) {
            optionsMenu.findItem(R.id.nav_user_profile).
                    setIcon(R.drawable.ic_account_circle_24dp);
            return;
        }
        loadProfileIcon();
    }

    /**
     * Plain screens name a class that is built later through its no-argument constructor. Screens
     * that need arguments are built directly by a factory, such as
     * TitleListFragment.forListType(11) for the watchlist item. Settings and logout start another
     * activity and return early. Otherwise the fragment replaces flContent on the back stack, the
     * item is checked and the title follows the item's text.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Class fragmentClass = null;
        Fragment fragment = null;
        Intent intent;

        switch(id) {
            case R.id.nav_movies:
                fragmentClass = TabsFragment.class;
                break;
            case R.id.nav_series:
                fragmentClass = SeriesTabsFragment.class;
                break;
            case R.id.nav_discover:
                fragment = TitleListFragment.forListType(0);
                break;
            case R.id.nav_posts:
                fragmentClass = PostListFragment.class;
                break;
            case R.id.nav_lists:
                fragmentClass = ListsFragment.class;
                break;
            case R.id.nav_calendar:
                fragmentClass = MonthTabsFragment.class;
                break;
            case R.id.nav_calendar_year:
                fragmentClass = YearTabsFragment.class;
                break;
            case R.id.nav_persons:
                fragmentClass = PersonListFragment.class;
                break;
            case R.id.nav_forum:
                fragmentClass = ThreadListFragment.class;
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingsActivityNew.class);
                startActivity(intent);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_logout:
                AuthUtils.logout(getApplicationContext());
                // A fresh MainActivity is started so the header and drawer are built for the
                // logged-out state.
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // The logged-in screen is left for good, so back does not return to it.
                finish();
                drawer.closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_user_profile:
                fragmentClass = UserListTabsFragment.class;
                break;
            case R.id.nav_user_history:
                fragmentClass = HistoryFragment.class;
                break;
            case R.id.nav_user_recommendations:
                fragmentClass = RatingTabsFragment.class;
                break;
            case R.id.nav_user_watchlist:
                fragment = TitleListFragment.forListType(11);
                break;
            case R.id.nav_user_not_watched_episodes:
                fragment = TitleListFragment.forListType(30);
                break;
            case R.id.nav_user_rated_titles:
                fragment = TitleListFragment.forListType(9);
                break;
            case R.id.nav_user_favorite_titles:
                fragment = TitleListFragment.forListType(10);
                break;
            case R.id.nav_user_seenlist:
                fragment = TitleListFragment.forListType(27);
                break;
            case R.id.nav_user_blacklist:
                fragment = TitleListFragment.forListType(28);
                break;
            case R.id.nav_user_favorite_persons:
                fragment = PersonListFragment.forListType(1);
                break;
            case R.id.nav_user_lists:
                fragment = ListsFragment.forUser(AuthUtils.getUserId(this));
                break;
            case R.id.nav_user_reviews:
                fragment = ReviewsFragment.forUser(AuthUtils.getUserId(this));
                break;
            case R.id.nav_user_comments:
                fragment = CommentsFragment.forUser(AuthUtils.getUserId(this));
                break;
            // An id not listed above shows the posts list.
            default:
                fragmentClass = PostListFragment.class;
        }

        // If reflection fails, false is returned before the item is checked or the drawer is
        // closed, so the selection does not move.
        if (fragmentClass != null) {
            try {
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, fragment).addToBackStack(null)
                    .commit();
        }

        item.setChecked(true);
        setTitle(item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes an open drawer first. With one back-stack entry, only the start fragment from
     * onCreate remains. Instead of popping it, the first press shows a hint and arms exitPending
     * for 3 seconds, and a second press within that time finishes the activity. With more entries,
     * back pops the last fragment change.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (exitPending) {
                finish();
            } else {
                Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT).show();
                exitPending = true;

                // The handler is bound to the main thread's looper, since onBackPressed runs
                // there, so the reset runs on the same thread that reads the flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000);
            }
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * The drawer is built before the header because setupNavHeader reads navView and navMenu. The
     * preference registration is undone in onDestroy. On a fresh start, the start fragment is
     * added with addToBackStack, which gives the single entry onBackPressed treats as the root. If
     * building it throws, the error is printed and no start fragment is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.setNightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupNavDrawer(toolbar);
        setupNavHeader();

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        if (savedInstanceState != null) {
            // Activity is restarted and doesn't have to restore the fragment
            return;
        }

        // Set a Fragment to be shown first
        try {
            Fragment fragment = fragmentForStartPref(
                    Prefs.getString(this,
                            getString(R.string.pref_start_fragment_key),
                            getString(R.string.pref_start_fragment_default)));

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, fragment)
                    .addToBackStack(null)
                    .commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A destroyed activity (e.g. one replaced by the night-mode recreate) stops listening.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from LoginActivity, the header, the drawer
        // groups and the app bar are rebuilt by onCreate when the session changed meanwhile.
        if (AuthUtils.isLoggedIn(this) != navMenu.findItem(R.id.nav_logout).isVisible()) {
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Stored before loadProfileIcon, whose callback sets the icon on this menu.
        optionsMenu = menu;
        loadProfileIcon();
        return true;
    }

    /**
     * The app-bar profile entry shares its id with the drawer's profile item. When logged in, it
     * opens the profile tabs and checks that drawer item; when logged out, it opens LoginActivity.
     * Either way the tap is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_user_profile) {
            if (AuthUtils.isLoggedIn(this)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.flContent, new UserListTabsFragment()).addToBackStack(null)
                        .commit();
                navView.setCheckedItem(R.id.nav_user_profile);
                setTitle(R.string.profile_title);
            }
            else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called for changes to the default shared preferences while this activity is registered.
     * Night mode is toggled through ThemeHelper and the app-bar icon preference is re-applied. A
     * change to any listed drawer-item key re-reads every item's visibility at once, not only the
     * changed one.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.pref_night_mode_key))) {
            ThemeHelper.toggleNightMode(this);
        }
        else if (key.equals(getString(R.string.show_profile_icon_in_app_bar))) {
            refreshProfileIcon();
        }
        else if (key.equals(getString(R.string.pref_show_nav_user_profile)) ||
                key.equals(getString(R.string.pref_show_nav_user_history)) ||
                key.equals(getString(R.string.pref_show_nav_user_recommendations)) ||
                key.equals(getString(R.string.pref_show_nav_user_not_watched_episodes)) ||
                key.equals(getString(R.string.pref_show_nav_user_watchlist)) ||
                key.equals(getString(R.string.pref_show_nav_user_rated_titles)) ||
                key.equals(getString(R.string.pref_show_nav_user_favorite_titles)) ||
                key.equals(getString(R.string.pref_show_nav_user_favorite_persons)) ||
                key.equals(getString(R.string.pref_show_nav_user_lists)) ||
                key.equals(getString(R.string.pref_show_nav_user_comments)) ||
                key.equals(getString(R.string.pref_show_nav_user_reviews))) {
            // Logged out, the user group stays hidden as a whole.
            if (AuthUtils.isLoggedIn(this)) updateNavMenuItems();
        }
    }
}
