package ua.com.valvilix.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;

import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.model.Article;
import ua.com.valvilix.util.ThemeHelper;

/**
 * Loads a movie as an Article for the given slug and the region that was current when the loader
 * was built.
 */
public class MovieLoader extends AsyncTaskLoader {

    private String slug;
    private int regionId;

    public MovieLoader(Context context, String slug) {
        super(context);
        // The region is read once here, so a region change after construction does not affect this
        // loader's request.
        regionId = ThemeHelper.getCurrentNightMode(context);
        this.slug = slug;
    }

    public Article loadMovie() {
        // A null or empty slug returns null without any request.
        if (slug != null && !slug.equals("")) {
            try {
                // This blocking request is only valid off the main thread, which the loader's
                // worker provides.
                return ApiClient.createAuthenticatedApi(getContext()).getPost(slug, regionId).execute().body();
            } catch (IOException e) {
                // A failed request is logged and returns null, the same as an absent slug.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadMovie();
    }

    @Override
    protected void onStartLoading() {
        // Each start triggers a new load instead of reusing the last result.
        forceLoad();
    }
}
