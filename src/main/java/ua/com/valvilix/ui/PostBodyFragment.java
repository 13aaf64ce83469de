/*
 * Shows a post body in a WebView, either by loading a URL or, when displayMode is 1, by rendering
 * inline HTML. setContent stores the URL, the HTML and the mode, and loads at once if the view
 * exists; otherwise pendingLoad defers loading to onCreateView. loadContent picks the JavaScript
 * setting, installs a WebViewClient whose link handling depends on the same mode, and then loads
 * the content. The WebView is paused and resumed together with the fragment.
 */
package ua.com.valvilix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ua.com.valvilix.R;
import ua.com.valvilix.util.Navigator;
import ua.com.valvilix.util.Prefs;

public class PostBodyFragment extends android.support.v4.app.Fragment {
    private String htmlBody;
    private String url;
    private int displayMode;
    private WebView webView;
    private boolean pendingLoad = false;

    /**
     * JavaScript is on for inline HTML, when the javascript_in_posts preference is set, or when
     * the URL contains a YouTube, Facebook or Instagram host. The checks short-circuit, so url is
     * read only in URL mode with the preference off, and it must be non-null there.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadContent() {
        if (displayMode != 1
                && !Prefs.getBoolean(getContext(), getString(R.string.javascript_in_posts), false)
                && !isEmbedHost()) {
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In URL mode, every link opens inside the same WebView.
                if (displayMode != 1) {
                    view.loadUrl(url);
                } else {
                    Uri uri = Uri.parse(url);
                    if ("films.example".equals(uri.getAuthority())
                            && uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("posts")) {
                        String slug = uri.getLastPathSegment();

                        Intent intent = new Intent(getContext(), PostDetailActivity.class);
                        intent.putExtra("extra.slug", slug);

                        startActivity(intent);
                    } else if ("www.youtube.com".equals(uri.getAuthority())
                            && uri.getPathSegments().size() == 1 && uri.getPathSegments().get(0).equals("watch")) {
                        // A watch link without a v value returns false, which lets the WebView
                        // load it itself.
                        String videoId = uri.getQueryParameter("v");
                        if (videoId == null || videoId.isEmpty()) {
                            return false;
                        }

                        Navigator.openYoutube(videoId, getContext());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // A scheme that no installed app handles leaves the page as it is.
                        try {
                        startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                        }
                    }
                }

                // Returning true tells the WebView that the link was handled here.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        if (displayMode != 1) {
            webView.loadUrl(url);
            webView.requestFocus();
        } else {
            webView.loadData(htmlBody,"text/html; charset=utf-8", "UTF-8");
        }
    }

    private boolean isEmbedHost() {
        return url.contains(".youtube.com/")
                || url.contains(".facebook.com/")
                || url.contains(".instagram.com/");
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_post, container, false);
        webView = (WebView) rootView.findViewById(R.id.post_body);

        // pendingLoad stays true, so a view built again later also reloads the stored content into
        // its new WebView.
        if (pendingLoad) {
            loadContent();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Can be called before or after the view exists; inlineMode 1 renders htmlBody, and any other
     * value loads url.
     */
    public void setContent(String url, String htmlBody, int inlineMode) {
        this.url = url;
        this.htmlBody = htmlBody;
        this.displayMode = inlineMode;

        if (webView == null) {
            this.pendingLoad = true;
        } else {
            loadContent();
        }
    }
}
