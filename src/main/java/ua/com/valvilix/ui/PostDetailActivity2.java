/*
 * Shows a post as a web page in a WebView and, once the page becomes visible, adds a comments
 * fragment below it. onCreate reads the slug, id and title from the intent, picks a dark or light
 * page variant from the night-mode configuration, and loads the post page for the slug. A
 * WebViewClient keeps every link out of the WebView: links to the site's own posts, titles and
 * persons open matching activities, and links to other hosts go to an ACTION_VIEW intent. The
 * options menu shares or opens the post address, and pause and resume are forwarded to the
 * WebView.
 */
package ua.com.valvilix.ui;

import helpers.ActivityHelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import appcompat.AppCompatActivity;

import fragments.CommentsFragment;

import ua.com.valvilix.R;

public class PostDetailActivity2 extends AppCompatActivity {
    /**
     * postId stays 0 when no id extra is given, and the comments fragment is then built from the
     * slug instead.
     */
    public int postId;
    public String slug;
    public WebView webView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_post_detail2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        if (intent.hasExtra("extra.slug")) {
            this.slug = intent.getStringExtra("extra.slug");
        }
        if (intent.hasExtra("extra.title")) {
            setTitle(intent.getStringExtra("extra.title"));
        }
        int theme = 0;
        if (intent.hasExtra("extra.id")) {
            this.postId = intent.getIntExtra("extra.id", 0);
        }
        if (intent.hasExtra("extra.type")) {
            intent.getIntExtra("extra.type", 0);
        }
        this.webView = (WebView) findViewById(R.id.web);
        // Masking uiMode keeps only the night bits: night yes gives theme 2, night no gives 1, and
        // an undefined mode leaves 0; only theme 2 adds the dark query flag to the page address.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode != Configuration.UI_MODE_NIGHT_NO) {
            if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                theme = 2;
            }
        } else {
            theme = 1;
        }
        this.webView.loadUrl("https://films.example/posts/" + this.slug + "/android" + (theme == 2 ? "?dark=1" : ""));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Intent linkIntent;
                Uri uri = Uri.parse(url);
                // links to the site itself open in the app, everything else outside
                if ("films.example".equals(uri.getHost())) {
                    // Only own-host links with exactly two path segments are routed, for example
                    // "/titles/abc" opens TitleDetailActivity with slug "abc"; a first segment
                    // other than posts, titles or persons is swallowed, and other shapes fall
                    // through without opening anything.
                    if (uri.getPathSegments().size() == 2) {
                        if (uri.getPathSegments().get(0).equals("posts")) {
                            linkIntent = new Intent(PostDetailActivity2.this.getApplicationContext(), PostDetailActivity2.class);
                        } else if (uri.getPathSegments().get(0).equals("titles")) {
                            linkIntent = new Intent(PostDetailActivity2.this.getApplicationContext(), TitleDetailActivity.class);
                        } else if (!uri.getPathSegments().get(0).equals("persons")) {
                            return true;
                        } else {
                            linkIntent = new Intent(PostDetailActivity2.this.getApplicationContext(), PersonDetailActivity.class);
                        }
                        linkIntent.putExtra("extra.slug", uri.getPathSegments().get(1));
                        PostDetailActivity2.this.startActivity(linkIntent);
                    }
                } else {
                    // Links to other hosts are handed to an ACTION_VIEW intent.
                    // A scheme that no installed app handles leaves the page as it is.
                    try {
                    PostDetailActivity2.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (android.content.ActivityNotFoundException e) {
                    }
                }
                // Every path returns true, so the WebView never navigates itself and the loaded
                // post page stays on screen.
                return true;
            }

            @Override
            public final void onPageCommitVisible(WebView webView, String url) {
                Fragment fragment;
                FragmentManager fragmentManager = PostDetailActivity2.this.getSupportFragmentManager();
                BackStackRecord transaction = new BackStackRecord(fragmentManager);
                // The fragment gets type 4 either way, keyed by the numeric id when one was passed
                // and otherwise by the slug.
                if (PostDetailActivity2.this.postId != 0) {
                    fragment = CommentsFragment.newInstance(PostDetailActivity2.this.postId, 4);
                } else {
                    String postSlug = PostDetailActivity2.this.slug;
                    Bundle args = new Bundle();
                    args.putString("extra.slug", postSlug);
                    args.putInt("extra.type", 4);
                    fragment = new CommentsFragment();
                    fragment.setArguments(args);
                }
                transaction.e(R.id.flContent, fragment);
                transaction.g();
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_resource_activity_post, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.share) {
            // Share and open fall through to the superclass result, while up returns true
            // directly; home_action also goes home before falling through.
            ActivityHelper.share(this, String.format("https://films.example/posts/%s", this.slug));
        } else if (itemId == R.id.open) {
            ActivityHelper.openInBrowser(this, String.format("https://films.example/posts/%s", this.slug));
        } else if (itemId == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (itemId == R.id.home_action) {
            ActivityHelper.goHome(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the WebView pause and resume its own processing together
        // with the activity.
        this.webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.webView.onResume();
    }
}
