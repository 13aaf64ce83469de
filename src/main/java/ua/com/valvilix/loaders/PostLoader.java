/*
 * Fetches a post by slug, rendered for the night mode captured in the constructor, through the
 * authenticated API on the loader's background thread. loadInBackground delegates to loadPost, and
 * onStartLoading makes every start request again; the result is the response body or null.
 */
package ua.com.valvilix.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.Article;
import ua.com.valvilix.util.ThemeHelper;

/**
 * Loads a post as an Article for the given slug and the night mode that was current when the loader
 * was built.
 */
public class PostLoader extends AsyncTaskLoader {

    private String slug;
    /**
     * Sent with the slug as getPost's second argument, holding whatever
     * ThemeHelper.getCurrentNightMode returned at construction.
     */
    private int nightMode;

    public PostLoader(Context context, String slug) {
        super(context);
        // The night mode is read once here, so a later change of it does not affect this
        // loader's request.
        nightMode = ThemeHelper.getCurrentNightMode(context);
        this.slug = slug;
    }

    public Article loadPost() {
        // A null or empty slug returns null without any request.
        if (slug != null && !slug.equals("")) {
            // A response with an error status also ends as null, because Retrofit's body() is null
            // for it.
            try {
                // This blocking request is only valid off the main thread, which the loader's
                // worker provides.
                return ApiClient.createAuthenticatedApi(getContext()).getPost(slug, nightMode).execute().body();
            } catch (IOException e) {
                // A failed request is logged and returns null, the same as an absent slug.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadPost();
    }

    @Override
    protected void onStartLoading() {
        // Each start triggers a new load instead of reusing the last result.
        forceLoad();
    }
}
